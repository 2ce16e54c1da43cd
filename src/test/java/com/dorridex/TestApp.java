/*
 * Gives tests a shared start that brings up StubServers and then drives AppActivity through
 * create, start and resume. runUntil advances the paused main looper in 100 ms steps, with short
 * real sleeps, until a condition holds. withAssets builds a context whose assets come only from a
 * temporary zip. networkOff clears the active network so the app sees no connection.
 */
package com.dorridex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorridex.finalcs.AppActivity;
import com.dorridex.stubs.StubServers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, and runs the main looper while the app works. */
public final class TestApp {

    private TestApp() {
    }

    /**
     * StubServers comes up before the activity is built, so the servers are running before the
     * activity's lifecycle starts. Each call builds a new activity.
     */
    public static AppActivity start() throws Exception {
        StubServers.start();
        return Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
    }

    /** Runs the main looper until done holds; fails after 30 s. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The 30 s deadline is wall-clock time, not looper time; a condition that is already true
        // returns after one final idle.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper's clock forward and runs tasks that fall due; the real
            // sleep lets background threads make progress between steps.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Runs any task posted while the condition became true, so callers see a settled main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's context, with assets holding only the given files (name, text, name, text...). */
    public static Context withAssets(String... namesAndTexts) throws Exception {
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException. For
        // example, withAssets("a.txt", "hi") writes one entry "assets/a.txt" holding the UTF-8
        // bytes of "hi".
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry("assets/" + namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // ApkAssets and AssetManager.setApkAssets are hidden framework API, so they are reached by
        // reflection. The zip is loaded as one ApkAssets and handed over as a one-element array.
        Class<?> apkAssets = Class.forName("android.content.res.ApkAssets");
        Object loaded = apkAssets.getMethod("loadFromPath", String.class).invoke(null, apk.getPath());
        Object array = Array.newInstance(apkAssets, 1);
        Array.set(array, 0, loaded);
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        Method setApkAssets = AssetManager.class.getMethod("setApkAssets", array.getClass(), boolean.class);
        setApkAssets.invoke(assets, array, false);
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // Reuses the application's display metrics and configuration, so only the assets differ
        // from the real app.
        final Resources resources = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
        // Only getResources and getAssets are overridden; every other call goes to the
        // application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return resources;
            }

            @Override
            public AssetManager getAssets() {
                return resources.getAssets();
            }
        };
    }

    public static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network info, ConnectivityManager reports no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
