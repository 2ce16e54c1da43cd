/*
 * Turns each analytics call into a Flurry event whose name is fixed per method and whose
 * parameters are a string map, with numbers written as decimal strings. init must run before any
 * event is sent, and sessions are opened and closed through onResume and onPause. The Context
 * passed to the report methods is not used; Flurry is reached only through static FlurryAgent
 * calls.
 */
package com.dorridex.lib.report;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dorridex.lib.interfaces.HQIReporter;

import java.util.HashMap;
import java.util.Map;

public class FlurryReporter implements HQIReporter {

  @Override
  public void init(Context context) {
    // ReportManager.init calls this only after the FlurryAgent class has loaded, and registers the
    // reporter only if this returns normally.
    FlurryAgent.init(context,"YOUR_FLURRY_API_KEY");
  }

  @Override
  public void onPause(Context context) {
    // Paired with onResume; ReportManager.onPause and onResume forward these calls to every
    // registered reporter.
    FlurryAgent.onEndSession(context);
  }

  @Override
  public void onResume(Context context) {
      FlurryAgent.onStartSession(context);
  }

  @Override
  public void reportBuyItem(Context context, String itemName, String itemType, int buyCount,
      String coinType, int coinCount, String atLevelCaller) {
    
    Map<String,String> params = new HashMap<String, String>();
    // The item type becomes the parameter key and the item name its value, so name "sword" with
    // type "weapon" gives {"weapon": "sword"}. If the type equals a fixed key such as "itemCount",
    // the later put replaces the item name.
    params.put(itemType, itemName);
    params.put("itemCount", String.valueOf(buyCount));
    params.put("coin", String.valueOf(coinCount));
    params.put("type", coinType);
    // The caller's level text goes under "levelName"; the InLevel variant also adds the numeric
    // level under "level".
    params.put("levelName", atLevelCaller);
    FlurryAgent.onEvent("BuyItem",params);
  }

  @Override
  public void reportGetItem(Context context, String itemName, String itemType, int getCount,
      String from) {
    HashMap<String, String> params = new HashMap<String, String>();
    // Same type-as-key mapping as reportBuyItem; "reason" holds where the item came from.
    params.put(itemType, itemName);
    params.put("itemCount", String.valueOf(getCount));
    params.put("reason", from);
    FlurryAgent.onEvent("GetItem",params);
  }

  @Override
  public void reportGetItemInLevel(Context context, String itemName, String itemType, int getCount,
      String from, int inLevelNo) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put(itemType, itemName);
    params.put("itemCount", String.valueOf(getCount));
    params.put("reason", from);
    // The level number is the only extra parameter compared with reportGetItem.
    params.put("level", String.valueOf(inLevelNo));
    FlurryAgent.onEvent("GetItemInLevel",params);
  }

  @Override
  public void reportBuyItemInLevel(Context context, String itemName, String itemType, int buyCount,
      String coinType, int coinCount, String atLevelCaller, int inLevelNo) {
    HashMap<String, String> params = new HashMap<String, String>();
    // Same map as reportBuyItem plus "level"; a type of "level" would be overwritten by the
    // number.
    params.put(itemType, itemName);
    params.put("itemCount", String.valueOf(buyCount));
    params.put("coin", String.valueOf(coinCount));
    params.put("type", coinType);
    params.put("levelName", atLevelCaller);
    params.put("level", String.valueOf(inLevelNo));
    FlurryAgent.onEvent("BuyItemInLevel",params);
  }

  @Override
  public void reportEvent(Context context, String key, String value) {
    Map<String,String> params = new HashMap<String, String>();
    // The key is used as the Flurry event name itself, with the value under "value", unlike the
    // other methods, whose event names are fixed.
    params.put("value", value);
    FlurryAgent.onEvent(key,params);
  }

  @Override
  public void reportComsumeCoin(Context context, String to, String coinChannel, int lostCoin,
      int nowCoin) {
    HashMap<String, String> params = new HashMap<String, String>();
    // "name" holds where the coins went, "type" the coin channel, "lostCoin" the amount spent and
    // "coin" the nowCoin figure.
    params.put("name", to);
    params.put("type", coinChannel);
    params.put("lostCoin", String.valueOf(lostCoin));
    params.put("coin", String.valueOf(nowCoin));
    FlurryAgent.onEvent("ComsumeCoin",params);
  }

  @Override
  public void reportComsumeCoinInLevel(Context context, String to, String coinChannel,
      int lostCoin, int nowCoin, int inLevelNo) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("name", to);
    params.put("type", coinChannel);
    params.put("lostCoin", String.valueOf(lostCoin));
    params.put("coin", String.valueOf(nowCoin));
    // The level number is the only addition over reportComsumeCoin.
    params.put("level", String.valueOf(inLevelNo));
    FlurryAgent.onEvent("ComsumeCoinInLevel",params);
  }

  @Override
  public void reportComsumeItem(Context context, String itemName, String itemType,
      int comsumeCount, String reason) {
    HashMap<String, String> params = new HashMap<String, String>();
    // Type-as-key again, with the count and the reason alongside.
    params.put(itemType, itemName);
    params.put("itemCount", String.valueOf(comsumeCount));
    params.put("reason", reason);
    FlurryAgent.onEvent("ComsumeItem",params);
  }

  @Override
  public void reportComsumeItemInLevel(Context context, String itemName, String itemType,
      int comsumeCount, String reason, int inLevelNo) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put(itemType, itemName);
    params.put("itemCount", String.valueOf(comsumeCount));
    params.put("reason", reason);
    params.put("level", String.valueOf(inLevelNo));
    FlurryAgent.onEvent("ComsumeItemInLevel",params);
  }

  @Override
  public void reportFailLevel(Context context, int levelNo, String reason) {
    HashMap<String, String> params = new HashMap<String, String>();
    // Level failures carry only the level number and the caller's reason text.
    params.put("level", String.valueOf(levelNo));
    params.put("reason", reason);
    FlurryAgent.onEvent("FailLevel",params);
  }

  @Override
  public void reportGainCoin(Context context, String from, String coinChannel, int gainCoin,
      int nowCoin) {
    HashMap<String, String> params = new HashMap<String, String>();
    // This mirrors the coin-consume event: "reason" holds the source and "gainCoin" the amount
    // received.
    params.put("reason", from);
    params.put("type", coinChannel);
    params.put("gainCoin", String.valueOf(gainCoin));
    params.put("coin", String.valueOf(nowCoin));
    FlurryAgent.onEvent("GainCoin",params);
  }

  @Override
  public void reportGainCoinInLevel(Context context, String from, String coinChannel, int gainCoin,
      int nowCoin, int inLevelNo) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("reason", from);
    params.put("type", coinChannel);
    params.put("gainCoin", String.valueOf(gainCoin));
    params.put("coin", String.valueOf(nowCoin));
    // The level number is added to the same fields as reportGainCoin.
    params.put("level", String.valueOf(inLevelNo));
    FlurryAgent.onEvent("GainCoinInLevel",params);
  }

  @Override
  public void reportLevelBegin(Context context, int levelNo) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("level", String.valueOf(levelNo));
    FlurryAgent.onEvent("LevelBegin",params);
  }

  @Override
  public void reportPassLevel(Context context, int levelNo) {
    HashMap<String, String> params = new HashMap<String, String>();
    // Begin and pass events carry only "level", so they can be matched by number.
    params.put("level", String.valueOf(levelNo));
    FlurryAgent.onEvent("PassLevel",params);
  }

  @Override
  public void reportPayBegin(Context context, String key, int value) {
    HashMap<String, String> params = new HashMap<String, String>();
    // The key and the value go through as given, with the value turned into a decimal string.
    params.put("key", key);
    params.put("value", String.valueOf(value));
    FlurryAgent.onEvent("PayBegin",params);
  }

  @Override
  public void reportPayFail(Context context, int payChannelId, int hqPayCode, int payAmount,
      int triggerId, String payFailReason) {
    HashMap<String, String> params = new HashMap<String, String>();
    // The failure reason goes under "key"; the amount and the channel id are not part of this
    // event.
    params.put("key", payFailReason);
    // The two numbers are joined with no separator. Pay code 12 with trigger 3 gives "123", and so
    // do 1 and 23.
    params.put("value", String.valueOf(hqPayCode)+ String.valueOf(triggerId));
    FlurryAgent.onEvent("PayFail",params);
  }

  @Override
  public void reportPaySuccess(Context context, int payChannelId, int hqPayCode, int payAmount,
      int triggerId) {
    HashMap<String, String> params = new HashMap<String, String>();
    // payAmount is divided by 100 with integer division, so 199 gives "1" and 99 gives "0". Only
    // this money figure and the trigger id are sent.
    params.put("money", String.valueOf(payAmount/100));
    params.put("value", String.valueOf(triggerId));
    FlurryAgent.onEvent("PaySuccess",params);
  }

  @Override
  public void reportPaySuccessInLevel(Context context, int payChannelId, int hqPayCode,
      int payAmount, int triggerId) {
    HashMap<String, String> params = new HashMap<String, String>();
    // Same scaling as reportPaySuccess, under a separate event name.
    params.put("money", String.valueOf(payAmount/100));
    params.put("value", String.valueOf(triggerId));
    FlurryAgent.onEvent("PaySuccessInLevel",params);
  }
}
