/*
 * Carries device, network and app details as public fields and serializes them to a JSON object
 * keyed by the field names. Each field carries a FieldOrder annotation, numbered 1 to 19.
 */
package com.dorridex.lib.interfaces;

import com.dorridex.lib.protocol.FieldOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class HQTerminalInfo {
    @FieldOrder(order = 1)
    public String imsi;
    @FieldOrder(order = 2)
    public String imei;
    @FieldOrder(order = 3)
    public String mac;
    @FieldOrder(order = 4)
    public String uuid;
    @FieldOrder(order = 5)
    public String product;
    @FieldOrder(order = 6)
    public String model;
    @FieldOrder(order = 7)
    public String osVer;
    @FieldOrder(order = 8)
    public int sdkVer;
    @FieldOrder(order = 9)
    public int screenWidth;
    @FieldOrder(order = 10)
    public int screenHeight;
    @FieldOrder(order = 11)
    public int ramSize;
    @FieldOrder(order = 12)
    public String phoneNumber;
    @FieldOrder(order = 13)
    public String ip;
    @FieldOrder(order = 14)
    public int networkType;
    
    @FieldOrder(order = 15)
    public String appId;
    @FieldOrder(order = 16)
    public int versionCode;
    @FieldOrder(order = 17)
    public String versionName;
    @FieldOrder(order = 18)
    public String packageName;
    @FieldOrder(order = 19)
    public String channelId;
    
    /**
     * Passes on any JSONException from toJsonObject; HQJniGameLib.getTerminalInfoStr turns that
     * into an empty string.
     */
    public String toJson() throws JSONException {
        return this.toJsonObject().toString();
    }

    /**
     * Int fields are always written, as 0 when unset. A null String field is left out, because
     * JSONObject.put with a null value removes the key instead of storing it, so readers must
     * treat a missing key as unknown.
     */
    public JSONObject toJsonObject()
            throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("imsi", this.imsi);
        obj.put("imei", this.imei);
        obj.put("mac", this.mac);
        obj.put("uuid", this.uuid);
        obj.put("product", this.product);
        obj.put("model", this.model);
        obj.put("osVer", this.osVer);
        obj.put("sdkVer", this.sdkVer);
        obj.put("screenWidth", this.screenWidth);
        obj.put("screenHeight", this.screenHeight);
        obj.put("ramSize", this.ramSize);
        obj.put("phoneNumber", this.phoneNumber);
        obj.put("ip", this.ip);
        obj.put("networkType", this.networkType);

        // Keys are the plain field names with no prefix, so renaming a field must keep its key
        // string if readers depend on it.
        obj.put("appId", this.appId);
        obj.put("versionCode", this.versionCode);
        obj.put("versionName", this.versionName);
        obj.put("channelId", this.channelId);
        obj.put("packageName", this.packageName);
        return obj;
    }
}
