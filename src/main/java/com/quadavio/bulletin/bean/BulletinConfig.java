/*
 * Holds the SDK configuration parsed from a JSON string: app code, request host, one
 * BulletinTarget per entry of the targets object, the red-dot sync flag, and push settings. parse
 * returns null when a required field is missing or has the wrong type, while targets that fail
 * their own parsing are dropped without failing the whole config.
 */
package com.quadavio.bulletin.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 电子公告配置
 */
public class BulletinConfig {
    /**
     * 应用代号
     */
    public String appCode;

    /**
     * 请求的host地址
     */
    public String requestHost;

    /**
     * 电子公告列表
     */
    public List<BulletinTarget> bulletinList;

    /**
     * 小红点同步开关（reddot.sync_internal）
     */
    public boolean redDotType;

    /**
     * 电子公告推送 Code
     */
    public String notificationCode;

    /**
     * 电子公告推送最大延迟 Ms
     */
    public long notificationMaxDelayMs;


    ////////////////////// Parse Start ///////////////////////////////////
    public static BulletinConfig parse(String configStr) {
        try {
            JSONObject configJson = new JSONObject(configStr);

            BulletinConfig config = new BulletinConfig();
            // app_code, host, targets, reddot and reddot.sync_internal are required; each get call
            // throws on absence, and the catch turns that into a null config.
            config.appCode = configJson.getString("app_code");
            config.requestHost = configJson.getString("host");

            // 电子公告列表
            JSONObject targetsJson = configJson.getJSONObject("targets");
            config.bulletinList = new ArrayList<>();
            for (Iterator<String> it = targetsJson.keys(); it.hasNext();) {
                String key = it.next();
                // Each key of targets is the type name passed to BulletinTarget.parse; a null
                // result skips that entry only.
                BulletinTarget target = BulletinTarget.parse(key, targetsJson.getJSONObject(key));
                if (target != null) {
                    config.bulletinList.add(target);
                }
            }

            // 小红点相关
            JSONObject redDispJson = configJson.getJSONObject("reddot");
            config.redDotType = redDispJson.getBoolean("sync_internal");

            // 推送相关
            config.notificationCode = configJson.optString("notification_code");
            // Both push settings are optional: notification_code becomes an empty string when
            // absent, and notification_delay_ms defaults to 1000 ms.
            config.notificationMaxDelayMs = configJson.optLong("notification_delay_ms", 1000L);

            return config;
        } catch (Exception e) {
            ULog.e("parse BulletinConfig exception: " + ThrowableExt.stackTraceToString(e));
            return null;
        }
    }
    ////////////////////// Parse End ///////////////////////////////////
}
