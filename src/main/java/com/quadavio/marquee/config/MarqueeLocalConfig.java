/*
 * Reads a JSON config file from the app's assets into a static string and turns one entry of it
 * into a MarqueeSubscribeInfo. sLocalConfig is shared by every method here. loadLocalConfig or
 * setupSDKConfig fill it, and hasLocalConfigLoaded tests it. getLocalMarqueeConfig loads it on
 * demand when it is empty and parses it again on every call. A lookup expects a top-level object
 * keyed by appCode, whose members are keyed by type.
 */
package com.quadavio.marquee.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.marquee.subscribe.MarqueeSubscribeInfo;
import com.quadavio.push.utils.log.ULog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * description： 本地配置文件读取
 */
public class MarqueeLocalConfig {
    private static final String TAG = "MarqueeLocalConfig";
    public static final String MARQUEE_LOCAL_CONFIG_FILE = "marquee_config.json";
    /**
     * Stays null until a load or setupSDKConfig succeeds; an empty file or a failed read leaves
     * any earlier value in place.
     */
    public static String sLocalConfig;

    // 自动订阅
    public static void setupSDKConfig(JSONObject object) {
        try {
            // Keeps the serialized text, so later lookups parse it back; a null object throws
            // here, is logged, and leaves the old value.
            sLocalConfig = object.toString();
        } catch (Exception e) {
            ULog.e(TAG, e);
        }
    }

    /**
     * 本地定向配置是否加载完成
     *
     * @return true：已加载； false：未加载
     */
    public static boolean hasLocalConfigLoaded() {
        return !TextUtils.isEmpty(sLocalConfig);
    }


    /**
     * 加载本地配置文件
     *
     * @param context 上下文
     */
    public static void loadLocalConfig(Context context) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // 打开assets文件夹中的配置文件
            AssetManager assetManager = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(assetManager.open(MARQUEE_LOCAL_CONFIG_FILE)));

            // 逐行读取文本内容
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline appended, and trim() then drops the last one, so a file
                // of only blank lines counts as empty.
                builder.append(line).append("\n");
            }

            String content = builder.toString().trim();
            if (content.isEmpty()) {
                ULog.e(TAG, "配置文件内容为空！");
            } else {
                sLocalConfig = content;
                ULog.d(TAG, "加载配置完成");
            }
        } catch (Exception e) {
            // A missing asset or a read error is only logged and leaves sLocalConfig unchanged.
            ULog.e(TAG, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ULog.e(TAG, "关闭BufferedReader时发生错误：" + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * SDK本地配置文件中获取相应appCode config
     *
     * @param context 上下文
     * @param appCode 配置文件中的外层key
     * @param type    订阅类型
     * @return 订阅信息，未找到时返回null
     */
    public static MarqueeSubscribeInfo getLocalMarqueeConfig(Context context, String appCode, String type) {
        // When the string is empty, one reload through the context is tried; if it is still empty,
        // the method returns null.
        if (sLocalConfig == null || TextUtils.isEmpty(sLocalConfig)) {
            ULog.e(TAG, "配置文件内容为空，重新加载配置！");
            loadLocalConfig(context);
        }

        if (TextUtils.isEmpty(sLocalConfig)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(sLocalConfig);
            // getJSONObject throws when appCode is absent or not an object; the catch below logs
            // this and returns null. A missing type returns null without a log.
            JSONObject itemObj = json.getJSONObject(appCode);
            if (!itemObj.has(type)) {
                return null;
            }

            JSONObject jsonObject = itemObj.getJSONObject(type);
            // optString and optInt give "" and 0 when absent. The filters object and each of its
            // three booleans are required: a missing one throws, and the method returns null.
            String itemAppCode = jsonObject.optString("appCode");
            // The appCode comes from the inner entry, not the parameter. For example,
            // {"app":{"news":{"appCode":"A1",...}}} looked up with ("app","news") gives the key
            // "A1news".
            MarqueeSubscribeInfo marqueeSubscribeInfo = new MarqueeSubscribeInfo(itemAppCode, type);
            marqueeSubscribeInfo.authType = jsonObject.optInt("authType");
            JSONObject filterObj = jsonObject.getJSONObject("filters");
            boolean needPlatform = filterObj.getBoolean("platform");
            boolean needLanguage = filterObj.getBoolean("language");
            boolean needChannel = filterObj.getBoolean("channel");
            marqueeSubscribeInfo.filterConfig = new MarqueeSubscribeInfo.MarqueeFilter(needPlatform, needLanguage, needChannel);
            return marqueeSubscribeInfo;
        } catch (Exception e) {
            ULog.e(TAG, e);
        }

        return null;
    }
}
