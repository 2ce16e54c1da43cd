package com.dorridex.lib.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorridex.TestApp;
import com.dorridex.lib.interfaces.HQGameLib;
import com.dorridex.lib.interfaces.HQJniGameLib;
import com.dorridex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A game that starts the SDK with netSync true gets NTP time (this JVM's only SDK start). */
@RunWith(RobolectricTestRunner.class)
public class NtpTest {

    @Test
    public void failedSyncAnswersMinusOnceThenTheServersTimeArrives() throws Exception {
        StubServers.start();
        StubServers.ntpAnswering = false;
        assertTrue(HQGameLib.getInstance().init(RuntimeEnvironment.getApplication(), false, true));
        assertEquals(0, HQJniGameLib.getNtpVerifyTime());

        // no server answers: the three servers time out and the sync fails
        TestApp.runUntil(() -> TimeSync.getInstance().m_currectNtpTime == -1);
        StubServers.ntpAnswering = true;
        assertEquals(-1, HQJniGameLib.getNtpVerifyTime());
        assertEquals(0, TimeSync.getInstance().m_currectNtpTime);

        // the reset wakes the sync, which now gets the stand-in's time, an hour ahead
        TestApp.runUntil(() -> TimeSync.getInstance().m_currectNtpTime > 0);
        long expected = (System.currentTimeMillis() + StubServers.ntpOffsetMillis) / 1000L;
        assertTrue(Math.abs(HQJniGameLib.getNtpVerifyTime() - expected) <= 5);
    }
}
