/*
 * Keeps a running NTP-based time in m_currectNtpTime. SyncThread loops forever: when no time is
 * held, or after maxRetries local steps, it fetches the time; otherwise it advances the held value
 * by syncInterval. It then sleeps for that interval. fetchNtpTime tries the servers in order and
 * stops at the first that answers.
 */
package com.dorridex.lib.time;

import com.dorridex.lib.log.Logger;

import java.util.Date;

public final class TimeSync {

  public SyncThread       m_syncThread;
  public long             m_currectNtpTime = 0;

  private static TimeSync instance;

  private TimeSync() {
  }

  public static TimeSync getInstance() {
    if (instance == null)
      instance = new TimeSync();
    return instance;
  }

  private static String[] servers    = { "ntp.sjtu.edu.cn", "0.cn.pool.ntp.org",
      "1.cn.pool.ntp.org" };
  private static int      syncInterval = 60000;
  private static int      maxRetries   = 10;

  private static long fetchNtpTime() {
    // -1 is returned when every server fails, which makes the thread fetch again on its next pass.
    long ntpTime = -1;
    for (int i = 0; i < servers.length; i++) {
      try {
        Logger.d("time", "get time from " + servers[i]);
        NtpClient ntpClient = new NtpClient();
        boolean ret = ntpClient.requestTime(servers[i]);
        if (ret) {
          ntpTime = ntpClient.ntpTime;
          Logger.d("time", "get ntp time: " + ntpTime + ", time str:" + new Date(ntpTime));
          break;
        }
      } catch (Exception e) {
        Logger.e("base", e);
      }
    }
    return ntpTime;
  }

  public final class SyncThread extends Thread {

    private int retryCount = 0;

    @Override
    public final void run() {
      while (true) {
        // Tracing it: a fetch sets the count to 0, then ten passes each add 60000 ms, and the
        // eleventh pass fetches again, so a fetch happens roughly every 11 minutes.
        if (m_currectNtpTime <= 0 || retryCount >= maxRetries) {
          m_currectNtpTime = fetchNtpTime();
          retryCount = 0;
        } else {
          m_currectNtpTime += syncInterval;
          retryCount++;
        }
        try {
          Thread.sleep(syncInterval);
        } catch (Exception e) {
          Logger.e("base", e);
        }
      }
    }
  }

}
