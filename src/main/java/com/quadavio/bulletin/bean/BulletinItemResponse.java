/*
 * Parses a response's online bulletin items into objects holding cid, version, and the red-dot and
 * popup flags. Entries that are not objects, or that lack a non-empty cid, are skipped, and a
 * missing version or flag defaults to 0 or false.
 */
package com.quadavio.bulletin.bean;

import android.text.TextUtils;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulletinItemResponse {
    public String cid;

    public int version;

    /// 是否需要展示小红点
    public  boolean isNeedRedDot;

    public boolean isNeedPopup;



    /**
     * Always returns a list, never null; items parsed before any exception are kept. For example,
     * [{"cid":"a"},{"cid":""},5] yields one item with cid a, version 0 and both flags false.
     */
    public static List<BulletinItemResponse> parseList(JSONArray itemList){
        List<BulletinItemResponse> list = new ArrayList<>();

        try {
            for (int i = 0; i < itemList.length(); i++) {
                JSONObject item = itemList.optJSONObject(i);
                if (item != null) {
                    BulletinItemResponse bulletinItem = new BulletinItemResponse();

                    bulletinItem.cid = item.optString("cid");
                    bulletinItem.version = item.optInt("version");
                    bulletinItem.isNeedRedDot = item.optBoolean("needRedDot");
                    bulletinItem.isNeedPopup = item.optBoolean("needPopup");

                    if(!TextUtils.isEmpty(bulletinItem.cid)){
                        list.add(bulletinItem);
                    }
                }
            }

        } catch (Exception e) {
            ULog.e("parseList BulletinItemResponse exception: " + ThrowableExt.stackTraceToString(e));
        }

        return list;
    }

}
