/*
 * Carries one type's red-dot and popup flags, both false until set, and serializes them for the
 * web view as a target name plus the two flags. toJson maps the numeric type back to its name
 * through BulletinConfigManager. obtainDefaultJson builds the same shape directly from a name,
 * with both flags false.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import org.json.JSONObject;

/**
 * 红点机制返回数据
 */
public class BulletinRedDotResult {

    /**
     * 展示的类型
     */
    public int type;

    /**
     * 展示小红点
     */
    public boolean showRedDot = false;

    /**
     * 展示弹窗
     */
    public boolean showPopup = false;

    /**
     * Constructor
     * @param type type
     */
    public BulletinRedDotResult(int type) {
        this.type = type;
    }

    /**
     * 将自身数据转化为json，方便与webview传递
     * @return json
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonNode = new JSONObject();
            // The target is the type name rather than the number, so this JSON has the same shape
            // obtainDefaultJson gives for that name.
            jsonNode.put("target", BulletinConfigManager.transType2TypeName(type));
            jsonNode.put("showRedDot", showRedDot);
            jsonNode.put("showPopup", showPopup);
            return jsonNode;
        } catch (Exception e) {
            ULog.e("BulletinRedDotResult toJson exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }
    }

    @Override
    public String toString() {
        JSONObject jsonNode = toJson();
        // A failed conversion yields an empty string rather than null.
        return jsonNode == null ? "" : jsonNode.toString();
    }


    /**
     * 生成默认的数据
     * @param typeName 类型参数
     * @return json string
     */
    public static String obtainDefaultJson(String typeName) {
        try {
            JSONObject jsonNode = new JSONObject();
            jsonNode.put("target", typeName);
            jsonNode.put("showRedDot", false);
            jsonNode.put("showPopup", false);
            return jsonNode.toString();
        } catch (Exception e) {
            ULog.e("BulletinRedDotResult toJson exception: " + ThrowableExt.stackTraceToString(e));
            return "";
        }
    }
}
