/*
 * Tests AppConfig.loadConfig as it reads hqdebug.txt from external storage and hqconfig.dat from
 * the assets. It also checks what HQGameLib answers before init. Each config is handed over
 * through a context whose assets hold only that one file.
 */
package com.dorridex.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dorridex.TestApp;
import com.dorridex.lib.interfaces.HQGameLib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** hqdebug.txt and hqconfig.dat as AppConfig reads them, and the SDK before its init. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * %s is filled with the channel, so one template covers both a valid channel and a blank one.
     */
    private static final String CONFIG = "<config><HQ_APP_ID>7</HQ_APP_ID><HQ_CHANNEL>%s</HQ_CHANNEL>"
            + "<HQ_RES_VER>1</HQ_RES_VER></config>";

    /** The app's context, with assets holding only the given hqconfig.dat. */
    private static Context withConfig(String xml) throws Exception {
        // hqconfig.dat is given as lowercase hex text of the XML's UTF-8 bytes; for example, "<"
        // is byte 0x3c and is written as "3c".
        StringBuilder hex = new StringBuilder();
        for (byte b : xml.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return TestApp.withAssets("hqconfig.dat", hex.toString());
    }

    @Test
    public void sdkAnswersDefaultsBeforeInit() {
        // Logging must be on before the calls, because the "SDK not init" line checked below has
        // to reach ShadowLog under HQGamelib.
        AppConfig.getInstance().logEnabled = true;
        assertNull(HQGameLib.getInstance().getAppid());
        assertFalse(HQGameLib.getInstance().isDevBuild());
        assertTrue(HQGameLib.getInstance().isSoundEnable(RuntimeEnvironment.getApplication()));
        // Before init, getResourcePath gives "" and not null.
        assertEquals("", HQGameLib.getInstance().getResourcePath(RuntimeEnvironment.getApplication()));
        assertEquals("[game] SDK not init", ShadowLog.getLogsForTag("HQGamelib").get(0).msg);
    }

    @Test
    public void debugFileSwitchesDebugModeAndLoggingAndBlankChannelFails() throws Exception {
        // debug mode names a fixed IP address: the network stays off
        TestApp.networkOff();
        // The native library "future" is loaded before loadConfig runs.
        System.loadLibrary("future");
        File debug = new File(Environment.getExternalStorageDirectory(), "hqdebug.txt");
        // With "dl" in hqdebug.txt, both debugMode and logEnabled come out true, as the assertions
        // below check.
        Files.write(debug.toPath(), "dl".getBytes(StandardCharsets.UTF_8));
        AppConfig config = AppConfig.getInstance();

        assertTrue(config.loadConfig(withConfig(String.format(CONFIG, "c1"))));
        assertTrue(config.debugMode);
        assertTrue(config.logEnabled);
        assertEquals("c1", config.channelId);

        // A channel of a single space counts as blank, so loadConfig returns false.
        assertFalse(config.loadConfig(withConfig(String.format(CONFIG, " "))));
    }
}
