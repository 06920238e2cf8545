/*
 * Parses a bulletin sync payload from JSON into a key, a popup version, an update time and a list
 * of per-bulletin entries. The outer parse reads its fields with strict getters and passes
 * "onlineList" to OpenBulletinItem.parseList, which reads each entry with lenient opt getters.
 * Failures are logged, not thrown.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSyncInfoData {
    public String key;
    public int popupVersion;
    public long updateAt;
    public List<OpenBulletinItem> onlineList;

    public static class OpenBulletinItem{
        public String cid;

        public int version;

        public boolean needRedDot;//是否需要展示红点

        public boolean needPopup;//是否需要自动弹框


        /**
         * Missing fields take the opt defaults (empty cid, version 0, flags false), and entries
         * without a cid are dropped. A null array throws on length() and is caught, giving an
         * empty list; an exception partway through the loop keeps the entries added so far.
         */
        public static List<OpenBulletinItem> parseList(JSONArray jsonArray) {

            List<OpenBulletinItem> itemList = new ArrayList<>();
            try {
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if(jsonObject != null){
                        OpenBulletinItem openBulletinItem = new OpenBulletinItem();
                        openBulletinItem.cid = jsonObject.optString("cid");
                        openBulletinItem.version = jsonObject.optInt("version");
                        openBulletinItem.needRedDot = jsonObject.optBoolean("needRedDot");
                        openBulletinItem.needPopup = jsonObject.optBoolean("needPopup");
                        if(!openBulletinItem.cid.isEmpty()) {
                            itemList.add(openBulletinItem);
                        }
                    }
                }
            }catch (Exception e){
                ULog.e("parseList OpenBulletinItem exception: "+ ThrowableExt.stackTraceToString(e));
            }
            return itemList;
        }

        /**
         * Unlike parseList, this keeps an entry even when its cid is empty, and it returns null
         * when the string is not valid JSON.
         */
        public static OpenBulletinItem parse(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                OpenBulletinItem openBulletinItem = new OpenBulletinItem();
                openBulletinItem.cid = jsonObject.optString("cid");
                openBulletinItem.version = jsonObject.optInt("version");
                openBulletinItem.needRedDot = jsonObject.optBoolean("needRedDot");
                openBulletinItem.needPopup = jsonObject.optBoolean("needPopup");
                return openBulletinItem;
            }catch (Exception e){
                ULog.e("parse OpenBulletinItem exception: "+ ThrowableExt.stackTraceToString(e));
                return null;
            }
        }
    }

    public static WebSyncInfoData parse(String jsonString){
        // Stays null for invalid JSON. Once the object is created, it is returned even if a later
        // getter throws: for example, a missing "popupVersion" leaves key set, popupVersion at 0
        // and onlineList null.
        WebSyncInfoData webSyncInfoData = null;
        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            webSyncInfoData = new WebSyncInfoData();
            webSyncInfoData.key = jsonObject.getString("key");
            webSyncInfoData.popupVersion = jsonObject.getInt("popupVersion");
            // The JSON name read here is "updatedAt".
            webSyncInfoData.updateAt = jsonObject.getLong("updatedAt");
            webSyncInfoData.onlineList = OpenBulletinItem.parseList(jsonObject.getJSONArray("onlineList"));
        }catch (Exception e){
            ULog.e("parseList WebSyncInfoData exception: "+ThrowableExt.stackTraceToString(e));
        }
        return webSyncInfoData;
    }

}
