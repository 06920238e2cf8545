/*
 * Parses one type's bulletin info object from a server response into descriptive strings, popup
 * version data and the list of online items. type, key, popupVersion, updatedAt and onlineList are
 * required, and a missing one makes parse log the error and return null. The other string fields
 * fall back to empty strings.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulletinInfoResponse {

    public String topicCid;  //topicCid
    public int type;   ////公告品类
    public String platform;  ////平台信息
    public String channel;  ////渠道

    public String region;  ////大区
    public String version;  ////版本号

    public String language; ////当前语言
    /**
     * Filled by every successful parse, so toString can read it for parsed instances.
     */
    public PopupVersionInfo popupVerisonInfo;

    public List<BulletinItemResponse> onlineList;   ////公告列表


    public static BulletinInfoResponse parse(JSONObject obj) {
        try {
            BulletinInfoResponse response = new BulletinInfoResponse();

            response.topicCid = obj.optString("topicCid");
            response.type = obj.getInt("type");
            response.platform = obj.optString("platform");
            response.channel = obj.optString("channel");
            response.region = obj.optString("region");
            // Read from the lang key.
            response.language = obj.optString("lang");
            response.version = obj.optString("version");


            // Popup data is not nested in the JSON; its three fields are read from this same
            // top-level object.
            response.popupVerisonInfo = new PopupVersionInfo();
            response.popupVerisonInfo.key = obj.getString("key");
            response.popupVerisonInfo.popupVersion = obj.getLong("popupVersion");
            response.popupVerisonInfo.updatedTime = obj.getLong("updatedAt");

            // getJSONArray throws when onlineList is absent, so any non-null response has a list,
            // which may be empty after item filtering.
            JSONArray array = obj.getJSONArray("onlineList");

            if (array != null) {
                response.onlineList = BulletinItemResponse.parseList(array);
            }

            return response;

        } catch (Exception e) {
            ULog.e(e.toString());
            return null;
        }
    }

    @Override
    public String toString() {

        return "BulletinVersionInfo{" +
                "topicCid='" + topicCid +
                ", type=" + type +
                ", platform='" + platform +
                ", channel='" + channel +
                ", region='" + region +
                ", version='" + version +
                ", language='" + language +

                ", key='" + popupVerisonInfo.key +
                ", popupVersion='" + popupVerisonInfo.popupVersion +
                ", updatedTime='" + popupVerisonInfo.updatedTime +
                "}";
    }
}
