/*
 * Holds one payment request and converts it to and from JSON. fromJson fills the fields from named
 * keys, and toJson writes the same keys back, adding customParms only when it is not null.
 */
package com.dorridex.lib.interfaces;

import com.dorridex.lib.recorder.Reporter;
import com.dorridex.lib.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HQPaymentParm {

    /**
     * These defaults stay in place for any field that fromJson does not reach.
     */
    private int payChannelId = 0;
    private int hqPayCode = 0;
    private String payCode = "";
    private String itemName = "";
    private int payAmount = 0;
    private int triggerId= 0;
    private Map<String, String> customParms = null;
    
    /**
     * Reads the keys in order and stops at the first missing or mistyped one: getInt and getString
     * throw, the exception is logged, and later fields keep their previous values. For example, a
     * missing itemName leaves payAmount, customParms and triggerId unchanged, and a customParms
     * that is not valid JSON leaves triggerId at its old value.
     */
    public void fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            this.payChannelId = obj.getInt("payChannelId");
            this.hqPayCode = obj.getInt("hqPayCode");
            this.payCode = obj.getString("payCode");
            this.itemName = obj.getString("itemName");
            this.payAmount = obj.getInt("payAmount");
            if(!obj.isNull("customParms")){
                // The value is read as a string and parsed again as a JSON object, so an embedded
                // object arrives through its string form. An absent or null customParms leaves the
                // map untouched.
                String parmStr = obj.getString("customParms");
                this.customParms = Reporter.jsonToMap(new JSONObject(parmStr));               
            }
            this.triggerId = obj.getInt("triggerId");
        } catch (Exception e) {
            Logger.errorException("base", e);
        }
    }

    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("payChannelId", payChannelId);
        obj.put("hqPayCode", hqPayCode);
        obj.put("payCode", payCode);
        obj.put("itemName", itemName);
        obj.put("payAmount", payAmount);
        obj.put("triggerId", triggerId);
        if(this.customParms != null){
            obj.put("customParms", Reporter.mapToJson(this.customParms));
        }
        return obj.toString();
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public Map<String, String> getCustomParms() {
        return customParms;
    }

    public void setCustomParms(Map<String, String> customParms) {
        this.customParms = customParms;
    }

    public int getPayChannelId() {
        return payChannelId;
    }

    public void setPayChannelId(int payChannelId) {
        this.payChannelId = payChannelId;
    }

    public int getHqPayCode() {
        return hqPayCode;
    }

    public void setHqPayCode(int hqPayCode) {
        this.hqPayCode = hqPayCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public int getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(int triggerId) {
        this.triggerId = triggerId;
    }

    

}
