/*
 * Starts the app the way the launcher does, then checks what the SDK answers: app id, channel,
 * default pay channel and resource path. It also checks that a uuid already stored in shared
 * preferences is reused instead of replaced.
 */
package com.dorridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorridex.lib.interfaces.HQGameLib;
import com.dorridex.lib.interfaces.HQJniGameLib;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appActivityStartsTheSdk() throws Exception {
        // the uuid of an earlier start is kept
        RuntimeEnvironment.getApplication().getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).edit()
                .putString("__hq_user_id_", "kept-uuid").commit();

        // The uuid must be in the preferences before the start, because the start reads it from
        // there into the terminal info.
        TestApp.start();

        assertEquals("100861", HQGameLib.getInstance().getAppid());
        assertEquals("dorridex001", HQGameLib.getInstance().getChannelId());
        assertEquals(1000, HQJniGameLib.getDefaultPayChannelId());
        // Only checks that the directory exists at the reported path, not what it holds.
        assertTrue(new File(HQJniGameLib.getResourcePath()).isDirectory());
        // Proves the start took the stored uuid rather than generating a new one.
        assertEquals("kept-uuid", new JSONObject(HQJniGameLib.getTerminalInfoStr()).getString("uuid"));
    }
}
