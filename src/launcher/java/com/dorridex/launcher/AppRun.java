package com.dorridex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.dorridex.finalcs.AppActivity;
import com.dorridex.lib.pay.PayManager;
import com.dorridex.stubs.StubServers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * One run of the app: logging on the way a user does it (hqdebug.txt holding "l"), the log on
 * standard output, AppActivity created, started and resumed, the main looper run until the pay
 * policy has arrived (10 s at most), then paused and destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        try (FileOutputStream out = new FileOutputStream(
                new File(Environment.getExternalStorageDirectory(), "hqdebug.txt"))) {
            out.write("l".getBytes("UTF-8"));
        }
        ShadowLog.stream = System.out;
        StubServers.start();

        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        long end = System.currentTimeMillis() + 10000;
        while (PayManager.getInstance().m_payInfo == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        app.pause().stop().destroy();
    }
}
