/*
 * Answers device queries for the total RAM, the first IPv4 address that is not loopback, the Wi-Fi
 * MAC address and the app's package version. It also holds one lazily created instance that
 * carries the terminal info. Every query except getMacAddress catches its own exceptions, logs
 * them under "base" and returns 0, "" or null. getVersionCode and getVersionName share one package
 * lookup in getPackageInfo and fall back to 0 or "" when that lookup fails.
 */
package com.dorridex.lib.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;

import com.dorridex.lib.interfaces.HQTerminalInfo;
import com.dorridex.lib.log.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息: the terminal info filled at init, and the device queries it is filled from.
 */
public final class DeviceInfo {

  /**
   * Null until some caller assigns it; nothing in this class fills it.
   */
  public HQTerminalInfo terminalInfo;

  private static DeviceInfo instance;

  private DeviceInfo() {
  }

  /**
   * Created on the first call; every later call returns that same object, so terminalInfo set once
   * is seen by all callers.
   */
  public static DeviceInfo getInstance() {
    if (instance == null)
      instance = new DeviceInfo();
    return instance;
  }

  public static String getMacAddress(Context context) {
    // Unlike the other queries, this one catches nothing: a missing Wi-Fi service or missing
    // connection info throws to the caller.
    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    return wm.getConnectionInfo().getMacAddress();
  }

  /**
   * Total memory in MB, from the MemTotal line (in kB) of /proc/meminfo; 0 when it can't be read.
   */
  public static int getRamSize() {
    // Returns 0 when the file is missing, a read or parse fails, or no line starts with
    // "MemTotal:".
    try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
      for (String line; (line = reader.readLine()) != null; ) {
        if (line.startsWith("MemTotal:")) {
          // Every non-digit is stripped before parsing, so "MemTotal:   2048000 kB" becomes
          // 2048000, and 2048000 / 1024 gives 2000 MB.
          return (int) (Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024);
        }
      }
    } catch (Exception e) {
      Logger.errorException("base", e);
    }
    return 0;
  }

  /**
   * The first IPv4 address that is not a loopback one, "" when there is none.
   */
  public static String getIp() {
    try {
      // Interfaces and addresses are walked in the order the system lists them, and the first
      // match wins. If getNetworkInterfaces returns null, Collections.list throws, and the catch
      // below turns that into "".
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
          // IPv6 addresses are skipped even when they are the only ones, which also ends in "".
          if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
            return address.getHostAddress();
          }
        }
      }
    } catch (Exception e) {
      Logger.errorException("base", e);
    }
    return "";
  }

  public static int getVersionCode(Context context) {
    PackageInfo info = getPackageInfo(context);
    // A failed package lookup gives 0 rather than an exception.
    return info == null ? 0 : info.versionCode;
  }

  public static String getVersionName(Context context) {
    PackageInfo info = getPackageInfo(context);
    // A failed package lookup gives "" rather than an exception.
    return info == null ? "" : info.versionName;
  }

  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  private static PackageInfo getPackageInfo(Context context) {
    try {
      // Flags 0 ask for the package's basic info only, which is enough for versionCode and
      // versionName.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      // Any failure, such as the package not being found, is logged and reported as null; both
      // callers map null to a default.
      Logger.errorException("base", e);
      return null;
    }
  }
}
