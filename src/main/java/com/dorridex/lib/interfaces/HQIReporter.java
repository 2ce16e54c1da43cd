/*
 * Declares the analytics hooks a reporter implements: lifecycle calls, payment begin, success and
 * fail, level begin, pass and fail, custom events, and coin and item flows. Every method takes a
 * Context first. Each InLevel variant repeats its base method's parameters and adds the level
 * number as the last argument.
 */
package com.dorridex.lib.interfaces;

import android.content.Context;

public interface HQIReporter {

    public void onPause(Context context);

    public void onResume(Context context);
    
    public void init(Context context);
    
    /**
     * Payment start is keyed by a String pay code, while the success and fail reports below take
     * int channel and code ids.
     */
    public void reportPayBegin(Context context,String payCode,int payAmount);
    
    public void reportPaySuccess(Context context,int payChannelId,int hqPayCode,int payAmount,int triggerId);

    public void reportPayFail(Context context,int payChannelId,int hqPayCode,int payAmount,int triggerId,String reason);
    
    public void reportEvent(Context context,String eventName, String parm);
    
    void reportLevelBegin(Context context,int level);
    
    void reportPassLevel(Context context,int level);
    
    void reportFailLevel(Context context,int level, String reason);
    
    /**
     * The item and coin methods all pass a type, a source and a totalBalance, followed by the item
     * name or the amount spent or gained.
     */
    void reportComsumeItem(Context context,String itemType,String source,int totalBalance,String itemName);

    void reportComsumeCoin(Context context,String coinType,String source,int totalBalance,int cost);

    void reportGetItem(Context context,String itemType,String source,int totalBalance,String itemName);

    void reportGainCoin(Context context,String coinType,String source,int totalBalance,int gain);

    void reportBuyItem(Context context,String itemType,String source,int totalBalance,String itemName,int itemCost,String coinType);
    
    public void reportPaySuccessInLevel(Context context,int payChannelId,int hqPayCode,int payAmount,int triggerId);
    
    void reportComsumeItemInLevel(Context context,String itemType,String source,int totalBalance,String itemName,int level);

    void reportComsumeCoinInLevel(Context context,String coinType,String source,int totalBalance,int cost,int level);

    void reportGetItemInLevel(Context context,String itemType,String source,int totalBalance,String itemName,int level);

    void reportGainCoinInLevel(Context context,String coinType,String source,int totalBalance,int gain,int level);

    void reportBuyItemInLevel(Context context,String itemType,String source,int totalBalance,String itemName,int itemCost,String coinType,int level);

}
