/*
 * Serializable popup version record with a JSON round trip through parse and toJson; in both
 * directions the updatedTime field maps to the updatedAt key.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;

import java.io.Serializable;

import org.json.JSONObject;

public class PopupVersionInfo implements Serializable {

    public String key;
    public long popupVersion;
    public long updatedTime;

    /**
     * Every key is optional: absent ones give an empty key and zero numbers, so only an unparsable
     * string returns null.
     */
    public static PopupVersionInfo parse(String versionJsonStr) {
        try {
            JSONObject obj = new JSONObject(versionJsonStr);

            PopupVersionInfo info = new PopupVersionInfo();

            info.key = obj.optString("key");
            info.popupVersion = obj.optLong("popupVersion");
            info.updatedTime = obj.optLong("updatedAt");

            return info;
        } catch (Exception e) {
            ULog.e(e.toString());
            return null;
        }
    }

    /**
     * Writes the same three keys parse reads, so parse(toJson()) restores the record; it returns
     * null if building the JSON fails.
     */
    public String toJson(){
        try {
            JSONObject obj = new JSONObject();
            obj.put("key",key);
            obj.put("popupVersion",popupVersion);
            obj.put("updatedAt",updatedTime);

            return obj.toString();
        } catch (Exception e) {
            ULog.e(e.toString());
            return null;
        }
    }

    @Override
    public String toString() {
        return "PopupVersionInfo{" +
                "key=" + key +
                ", popupVersion=" + popupVersion +
                ", updatedTime=" + updatedTime +
                '}';
    }
}
