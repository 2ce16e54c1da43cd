package com.dorridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorridex.lib.interfaces.HQGameLib;
import com.dorridex.lib.interfaces.HQJniGameLib;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appActivityStartsTheSdk() throws Exception {
        TestApp.start();

        assertEquals("100861", HQGameLib.getInstance().getAppid());
        assertEquals("dorridex001", HQGameLib.getInstance().getChannelId());
        assertEquals(1000, HQJniGameLib.getDefaultPayChannelId());
        assertTrue(new File(HQJniGameLib.getResourcePath()).isDirectory());
    }
}
