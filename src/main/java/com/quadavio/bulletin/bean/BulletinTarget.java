/*
 * Describes one configured bulletin type: its name, numeric type, entry url without load
 * parameters, ordered list of load parameter strings, and preload flag. parse needs entry, type,
 * params and need_preload, and returns null when any of them is missing or mistyped.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每个展示类型对应的电子公告信息
 */
public class BulletinTarget {

    /**
     * Not read from the JSON object; it is supplied by the caller as the enclosing key in the
     * config's targets.
     */
    public String typeName;


    public int type;


    /**
     * 入口url（不带加载参数）
     */
    public String entry;


    /**
     * 加载参数列表
     */
    public List<String> paramList;


    /**
     * 是否需要启动时预请求
     */
    public boolean needPreload;


    ////////////////////// Parse Start ///////////////////////////////////
    public static BulletinTarget parse(String typeName, JSONObject bulletinJson) {
        try {
            BulletinTarget item = new BulletinTarget();
            item.typeName = typeName;
            item.entry = bulletinJson.getString("entry");
            item.type = bulletinJson.getInt("type");

            // params must be an array; each element is read with getString, so a failure on any
            // element discards the whole target.
            item.paramList = new ArrayList<>();
            JSONArray paramsJson = bulletinJson.getJSONArray("params");
            for (int i = 0; i < paramsJson.length(); i++) {
                item.paramList.add(paramsJson.getString(i));
            }

            item.needPreload = bulletinJson.getBoolean("need_preload");

            return item;
        } catch (Exception e) {
            ULog.e("parse BulletinTarget exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }
    }
    ////////////////////// Parse End ///////////////////////////////////
}
