/*
 * Wraps the event code sent to IBulletinOpenEventCallback during an open and renders it as
 * {"eventCode":n}. If building the JSON fails, it returns an empty string instead.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import org.json.JSONObject;

/**
 * 打开电子公告期间的事件
 */
public class OpenBulletinEvent {
    /**
     * 事件编号（0：开始加载，1：结束加载）
     */
    public int eventCode;

    public OpenBulletinEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    /**
     * 将自身数据转化为json
     */
    public String toJsonStr() {
        try {
            JSONObject jsonNode = new JSONObject();
            jsonNode.put("eventCode", eventCode);
            return jsonNode.toString();
        } catch (Exception e) {
            ULog.e("OpenBulletinEvent toJson exception: " + ThrowableExt.stackTraceToString(e));
            return "";
        }
    }
}
