/*
 * Parses one target object from the config JSON into public fields. The name comes from the key of
 * the enclosing object.
 */
package com.quadavio.webportal.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单个 target 配置
 */
public class WebPortalTarget {
    public String name;
    public String entry;
    public List<String> paramList;
    public boolean needPreload;

    public String redDotUrl;            // 红点url
    public boolean audioEnable;         // 音频允许
    public int cacheValidTime;          // 缓存有效时间

    public static WebPortalTarget parse(String name, JSONObject jObj) {
        try {
            WebPortalTarget target = new WebPortalTarget();
            target.name = name;
            // entry, params and need_preload are required. If one is missing, a get call throws,
            // parse returns null, and WebPortalConfig drops this target.
            target.entry = jObj.getString("entry");

            target.paramList = new ArrayList<>();
            JSONArray paramArr = jObj.getJSONArray("params");
            // Parameter names are kept in array order.
            for (int i = 0; i < paramArr.length(); i++) {
                target.paramList.add(paramArr.getString(i));
            }

            target.needPreload = jObj.getBoolean("need_preload");

            // 无red dot字段时为空串
            target.redDotUrl = jObj.optString("redDotURL");

            // The optional fields fall back to defaults: audioEnabled to false, and cacheValidTime
            // to 500 when it is missing or not numeric.
            target.audioEnable = jObj.optBoolean("audioEnabled", false);

            target.cacheValidTime = jObj.optInt("cacheValidTime", 500);
            return target;
        } catch (Exception e) {
            ULog.e("parse WebPortalTarget exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }
    }
}
