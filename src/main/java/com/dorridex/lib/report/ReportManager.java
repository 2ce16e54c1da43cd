/*
 * Passes each analytics call to every registered HQIReporter, in the order they were added. init
 * registers a Flurry reporter when the FlurryAgent class can be loaded, then an EventReporter,
 * each in its own try, so one failing does not stop the other; addReporter appends more. The list
 * is static and the singleton holds no state, so a report reaches only reporters registered before
 * it. Most item and coin methods first replace any string that Reporter.isBlank flags with "",
 * while event, pay and level-begin or level-pass calls forward their arguments unchanged.
 */
package com.dorridex.lib.report;

import android.content.Context;

import com.dorridex.lib.interfaces.HQIReporter;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.recorder.Reporter;

import java.util.ArrayList;
import java.util.List;

public final class ReportManager {

  private static ReportManager  instance;
  /**
   * Loaded by name so the Flurry SDK stays optional; if the class is missing, Class.forName throws
   * and only "flurry reporter init fail" is logged.
   */
  private static String         flurryClassName = "com.flurry.android.FlurryAgent";
  private static List<HQIReporter> reporters = new ArrayList<HQIReporter>();

  private ReportManager() {
  }

  public static ReportManager getInstance() {
    if (instance == null)
      instance = new ReportManager();
    return instance;
  }

  public static void init(Context context){
    try {
      Class<?> c =  Class.forName(flurryClassName);
      // Class.forName either returns a class or throws, so this test passes whenever it is
      // reached.
      if (c!= null) {
        HQIReporter reporter = new FlurryReporter(); 
        reporter.init(context);
        // The reporter is added only after its init returns; if init throws, it is not registered.
        reporters.add(reporter);
      }
    } catch (Exception e) {
      Logger.e("base", "flurry reporter init fail");
    }
    
    // This is tried even when the Flurry setup failed. Calling init a second time registers each
    // reporter again, so every event would then be sent twice.
    try {
      HQIReporter reporter = new  EventReporter();
      reporter.init(context);
      reporters.add(reporter);
    } catch (Exception e) {
      Logger.e("base", "HQ reporter init fail");
    }
  }
  
  public static void onPause(Context context){
    // There is no try inside the loop, so an exception from one reporter ends the loop and the
    // reporters after it miss the call; the same holds for every loop below.
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.onPause(context);
    }
  }
  
  public static void onResume(Context context){
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.onResume(context);
    }
  }
  
  public static void addReporter(HQIReporter reporter) {
    // A null reporter is ignored, but the same reporter added twice gets every call twice.
    if (reporter != null) {
      reporters.add(reporter);
    }
  }

  public static void reportEvent(Context context, String key, String value) {
    // The key and the value are forwarded with no blank check.
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportEvent(context, key, value);
    }
  }

  public static void reportPaySuccess(Context context, int payChannelId, int hqPayCode,
      int payAmount, int triggerId) {
    // Pay amounts go through as given; FlurryReporter does its own division by 100.
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportPaySuccess(context, payChannelId, hqPayCode, payAmount, triggerId);
    }
  }

  public static void reportPayFail(Context context, int payChannelId, int hqPayCode,
      int payAmount, int triggerId, String payFailReason) {
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportPayFail(context, payChannelId, hqPayCode, payAmount, triggerId,
          payFailReason);
    }
  }

  public static void reportLevelBegin(Context context, int levelNo) {
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportLevelBegin(context, levelNo);
    }
  }

  public static void reportPassLevel(Context context, int levelNo) {
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportPassLevel(context, levelNo);
    }
  }

  public static void reportFailLevel(Context context, int levelNo, String reason) {
    String failReason = reason;
    // A blank reason becomes ""; the level number is forwarded as it is.
    if (Reporter.isBlank(failReason)) {
      failReason = "";
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportFailLevel(context, levelNo, failReason);
    }
  }

  public static void reportGainCoin(Context context, String from, String coinChannel,
      int gainCoin, int nowCoin) {
    // Each string starts as "" and takes the caller's value only when isBlank says it is not
    // blank; the int amounts are forwarded unchanged.
    String gainCoined = "";
    String coinType = "";
    if (!Reporter.isBlank(from))
      gainCoined = from;
    if (!Reporter.isBlank(coinChannel))
      coinType = coinChannel;
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportGainCoin(context, gainCoined, coinType, gainCoin, nowCoin);
    }
  }

  public static void reportComsumeCoin(Context context, String to, String coinChannel,
      int lostCoin, int nowCoin) {
    // Same replacement for the target and the coin channel as in reportGainCoin.
    String comsumedTo = "";
    String coinType = "";
    if (!Reporter.isBlank(to)) {
      comsumedTo = to;
    }
    if (!Reporter.isBlank(coinChannel)) {
      coinType = coinChannel;
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportComsumeCoin(context, comsumedTo, coinType, lostCoin, nowCoin);
    }
  }

  public static void reportBuyItem(Context context, String itemName, String itemType, int buyCount,
      String coinType, int coinCount, String atLevelCaller) {
    // The same rule applies to all four strings, so a blank item type reaches FlurryReporter as an
    // empty parameter key.
    String itemName2 = "";
    String itemType2 = "";
    String coinType2 = "";
    String levelName = "";
    if (!Reporter.isBlank(itemName)) {
      itemName2 = itemName;
    }
    if (!Reporter.isBlank(itemType)) {
      itemType2 = itemType;
    }
    if (!Reporter.isBlank(coinType)) {
      coinType2 = coinType;
    }
    if (!Reporter.isBlank(atLevelCaller)) {
      levelName = atLevelCaller;
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportBuyItem(context, itemName2, itemType2, buyCount, coinType2, coinCount,
          levelName);
    }
  }

  public static void reportGetItem(Context context, String itemName, String itemType,
      int getCount, String from) {
    // Name, type and source each fall back to "" when blank.
    String itemName2 = "";
    String itemType2 = "";
    String from2 = "";
    if (!Reporter.isBlank(itemName)) {
      itemName2 = itemName;
    }
    if (!Reporter.isBlank(itemType)) {
      itemType2 = itemType;
    }
    if (!Reporter.isBlank(from)) {
      from2 = from;
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportGetItem(context, itemName2, itemType2, getCount, from2);
    }
  }

  public static void reportGetItemInLevel(Context context, String itemName, String itemType,
      int getCount, String from, int inLevelNo) {
    // As reportGetItem, with the level number passed through.
    String itemName2 = "";
    String itemType2 = "";
    String from2 = "";
    if (!Reporter.isBlank(itemName)) {
      itemName2 = itemName;
    }
    if (!Reporter.isBlank(itemType)) {
      itemType2 = itemType;
    }
    if (!Reporter.isBlank(from)) {
      from2 = from;
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportGetItemInLevel(context, itemName2, itemType2, getCount, from2, inLevelNo);
    }
  }

  public static void reportBuyItemInLevel(Context context, String itemName, String itemType,
      int buyCount, String coinType, int coinCount, String atLevelCaller, int inLevelNo) {
    // As reportBuyItem, with the level number passed through.
    String itemName2 = "";
    String itemType2 = "";
    String coinType2 = "";
    String atLevelCaller2 = "";
    if (!Reporter.isBlank(itemName)) {
      itemName2 = itemName;
    }
    if (!Reporter.isBlank(itemType)) {
      itemType2 = itemType;
    }
    if (!Reporter.isBlank(coinType)) {
      coinType2 = coinType;
    }
    if (!Reporter.isBlank(atLevelCaller)) {
      atLevelCaller2 = atLevelCaller;
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportBuyItemInLevel(context, itemName2, itemType2, buyCount, coinType2,
          coinCount, atLevelCaller2, inLevelNo);
    }
  }

  public static void reportGainCoinInLevel(Context context, String from, String coinChannel,
      int gainCoin, int nowCoin, int inLevelNo) {
    // As reportGainCoin, with the level number passed through.
    String from2 = "";
    String coinChannel2 = "";
    if (!Reporter.isBlank(from)) {
      from2 = from;
    }
    if (!Reporter.isBlank(coinChannel)) {
      coinChannel2 = coinChannel;
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportGainCoinInLevel(context, from2, coinChannel2, gainCoin, nowCoin, inLevelNo);
    }
  }

  public static void reportComsumeCoinInLevel(Context context, String to, String coinChannel,
      int lostCoin, int nowCoin, int inLevelNo) {
    // As reportComsumeCoin, with the level number passed through.
    String comsumedTo = "";
    String coinChannel2 = "";
    if (!Reporter.isBlank(to)) {
      comsumedTo = to;
    }
    if (!Reporter.isBlank(coinChannel)) {
      coinChannel2 = coinChannel;
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportComsumeCoinInLevel(context, comsumedTo, coinChannel2, lostCoin, nowCoin,
          inLevelNo);
    }
  }

  public static void reportComsumeItem(Context context, String itemName, String itemType,
      int comsumeCount, String reason) {
    // Name, type and reason each fall back to "" when blank.
    String itemName2 = "";
    String itemType2 = "";
    String reason2 = "";
    if (!Reporter.isBlank(itemName)) {
      itemName2 = itemName;
    }
    if (!Reporter.isBlank(itemType)) {
      itemType2 = itemType;
    }
    if (!Reporter.isBlank(reason)) {
      reason2 = reason;
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportComsumeItem(context, itemName2, itemType2, comsumeCount, reason2);
    }
  }

  public static void reportPaySuccessInLevel(Context context, int payChannelId,
      int hqPayCode, int payAmount, int triggerId) {
    // No blank check, since every argument after the context is a number.
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportPaySuccessInLevel(context, payChannelId, hqPayCode, payAmount, triggerId);
    }
  }

  public static void reportComsumeItemInLevel(Context context, String itemName, String itemType,
      int comsumeCount, String reason, int inLevelNo) {
    // As reportComsumeItem, with the level number passed through.
    String itemName2 = "";
    String itemType2 = "";
    String reason2 = "";
    if (!Reporter.isBlank(itemName)) {
      itemName2 = itemName;
    }
    if (!Reporter.isBlank(itemType)) {
      itemType2 = itemType;
    }
    if (!Reporter.isBlank(reason)) {
      reason2 = reason;
    }
    for (HQIReporter hqiReporter : reporters) {
      hqiReporter.reportComsumeItemInLevel(context, itemName2, itemType2, comsumeCount, reason2,
          inLevelNo);
    }
  }
}
