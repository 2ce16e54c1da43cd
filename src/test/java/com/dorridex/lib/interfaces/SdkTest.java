/*
 * Drives the static calls that native game code makes on HQJniGameLib after TestApp.start. It
 * covers config and terminal-info queries, how reports fan out to FlurryAgent and to added
 * HQIReporter instances, the persisted sound switch, a custom HQIRuntime, openUrl and GameBridge
 * messages. Many calls only take effect once the main looper runs, so their assertions follow
 * idle().
 */
package com.dorridex.lib.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.dorridex.TestApp;
import com.dorridex.finalcs.AppActivity;
import com.dorridex.lib.bridge.GameBridge;
import com.dorridex.lib.config.AppConfig;
import com.dorridex.lib.resource.ResourcePaths;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The calls the game's native code makes on HQJniGameLib after the start. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private static void idle() {
        // Runs every task already posted to the paused main looper, including work that the calls
        // below post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queriesAnswerTheConfigAndTerminalInfo() throws Exception {
        TestApp.start();

        // The expected values come from the config bundled with the app.
        assertFalse(HQJniGameLib.isDevBuild());
        assertFalse(HQJniGameLib.isPrintLog());
        HQGameLib sdk = HQGameLib.getInstance();
        assertEquals("100861", sdk.getAppid());
        assertEquals("dorridex001", sdk.getChannelId());
        assertEquals("sub01", sdk.getSubChannelId());
        assertEquals("ext1", sdk.getConfigExtend1());
        assertEquals("ext2", sdk.getConfigExtend2());
        assertEquals(ResourcePaths.getInstance().resDir, HQJniGameLib.getResourcePath());
        // Parsing the uuid and printing it back only matches when it is in canonical form; the
        // next call differing shows that getUUID gives a new value on every call.
        String uuid = HQJniGameLib.getUUID();
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, HQJniGameLib.getUUID());

        JSONObject info = new JSONObject(HQJniGameLib.getTerminalInfoStr());
        assertEquals(info.getString("uuid"), UUID.fromString(info.getString("uuid")).toString());
        assertEquals("com.dorridex.finalcs", info.getString("packageName"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(1, info.getInt("versionCode"));
        assertEquals("100861", info.getString("appId"));
        assertEquals("dorridex001", info.getString("channelId"));
        assertTrue(info.getInt("screenWidth") > 0);
        // The expected ramSize is computed the same way DeviceInfo.getRamSize does it, from the
        // host's /proc/meminfo, so the test needs a system that has that file.
        long memTotalKb = 0;
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal:")) {
                memTotalKb = Long.parseLong(line.replaceAll("[^0-9]", ""));
            }
        }
        assertEquals(memTotalKb / 1024, info.getInt("ramSize"));
        // a mobile network of unknown type
        assertEquals(4, info.getInt("networkType"));
    }

    @Test
    public void reportsFanOutToFlurryEventReporterAndAddedReporters() throws Exception {
        // This second activity is only built here; its create, start, resume and pause run later
        // so that session changes can be seen apart from the start.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        TestApp.start();
        final List<String> calls = new ArrayList<String>();
        // The proxy records the method name and all arguments after the first, so a call appears
        // as "reportEvent[shop_open, ]".
        HQGameLib.getInstance().addReporter((HQIReporter) Proxy.newProxyInstance(HQIReporter.class.getClassLoader(),
                new Class<?>[] { HQIReporter.class }, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.asList(args).subList(1, args.length));
                    return null;
                }));
        // The Flurry lists are static and may already hold events from the start; clearing them
        // makes the indexes below start at 0.
        FlurryAgent.eventNames.clear();
        FlurryAgent.eventParams.clear();

        // A blank value is passed on as "", while a blank event name drops the whole report:
        // neither list below contains it.
        HQJniGameLib.report("shop_open", " ");
        HQJniGameLib.report(" ", "dropped");
        HQJniGameLib.reportLevelBegin(1);
        HQJniGameLib.reportPassLevel(2);
        // A null reason reaches both Flurry and the reporters as "".
        HQJniGameLib.reportFailLevel(3, null);
        HQJniGameLib.reportGetCoin("gold", " ", 100, 5);
        HQJniGameLib.reportComsumeItemInLevel("potion", "shop", 9, "heal", 4);
        // This is the seventh Flurry event, index 6, where an amount of 600 appears as money "6",
        // that is 600 / 100.
        HQJniGameLib.getInstance().reportPaySuccessInLevel(1000, 7, 600, 3);
        idle();

        assertEquals(Arrays.asList("shop_open", "LevelBegin", "PassLevel", "FailLevel", "GainCoin",
                "ComsumeItemInLevel", "PaySuccessInLevel"), FlurryAgent.eventNames);
        assertEquals("", FlurryAgent.eventParams.get(0).get("value"));
        assertEquals("2", FlurryAgent.eventParams.get(2).get("level"));
        assertEquals("", FlurryAgent.eventParams.get(3).get("reason"));
        assertEquals("6", FlurryAgent.eventParams.get(6).get("money"));
        assertEquals(Arrays.asList("reportEvent[shop_open, ]", "reportLevelBegin[1]", "reportPassLevel[2]",
                "reportFailLevel[3, ]", "reportGainCoin[gold, , 100, 5]",
                "reportComsumeItemInLevel[potion, shop, 9, heal, 4]", "reportPaySuccessInLevel[1000, 7, 600, 3]"),
                calls);

        // Resuming opens the Flurry session and pausing closes it; the last reporter call is
        // onPause with no arguments after the first.
        controller.create().start().resume();
        assertTrue(FlurryAgent.sessionActive);
        controller.pause();
        assertFalse(FlurryAgent.sessionActive);
        assertEquals("onPause[]", calls.get(calls.size() - 1));
    }

    @Test
    public void soundSwitchPersistsAndCustomRuntimeIsReached() throws Exception {
        AppActivity app = TestApp.start();
        // Sound is on by default; the switch to off only shows after idle runs the posted work.
        assertTrue(HQJniGameLib.isSoundEnable());
        HQJniGameLib.setSoundEnable(false);
        idle();
        assertFalse(HQJniGameLib.isSoundEnable());
        // read again as after a restart
        assertFalse(new HQIRuntime().isSoundEnable(app));

        final List<String> calls = new ArrayList<String>();
        // The runtime replaces the default one; quitGame must reach onExit, moreGame must reach
        // moreGame, and hasQuitDeposit must give the override's true.
        HQGameLib.getInstance().setRuntime(new HQIRuntime() {
            @Override
            public void onExit(Context context) {
                calls.add("exit");
            }

            @Override
            public void moreGame(Context context) {
                calls.add("more");
            }

            @Override
            public boolean hasQuitDeposit() {
                return true;
            }
        });
        HQJniGameLib.quitGame();
        HQJniGameLib.moreGame();
        idle();
        // The order follows the calls, because both run as main-looper tasks in the order they
        // were posted.
        assertEquals(Arrays.asList("exit", "more"), calls);
        assertTrue(HQJniGameLib.hasQuitDeposit());
    }

    @Test
    public void openUrlStartsAViewIntentUnlessEmpty() throws Exception {
        AppActivity app = TestApp.start();
        // The URL must arrive as an ACTION_VIEW intent carrying that exact data string.
        HQJniGameLib.openUrl("http://example.org/more");
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.org/more", started.getDataString());

        // An empty URL starts nothing, so the next started activity is null.
        HQJniGameLib.openUrl("");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gameBridgeReachesTheNativeSideThroughTheGlQueue() throws Exception {
        TestApp.start();
        // Logging stays on only around postMessage and is switched off in finally, so later tests
        // see no extra log lines even if the call throws.
        AppConfig.getInstance().logEnabled = true;
        try {
            GameBridge.getInstance().postMessage("HELLO", "data");
        } finally {
            AppConfig.getInstance().logEnabled = false;
        }

        // Fails on any error-level line under HQGamelib and uses that line's text as the failure
        // message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HQGamelib")) {
            assertNotEquals(item.msg, Log.ERROR, item.type);
        }
    }
}
