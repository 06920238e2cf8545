/*
 * Describes one subscription: the appCode and type it listens for, its callback, its auth type,
 * its filter flags and a map of filter values. The key is built once in the constructor from
 * appCode followed by type. MarqueeSubscribeManager compares only this key to find or remove
 * entries, so later changes to appCode or type do not update it. MarqueeFilter holds three flags
 * saying which filter values apply; a new info starts with all three false.
 */
package com.quadavio.marquee.subscribe;

import com.quadavio.marquee.callback.MarqueeeMessageCallback;

import java.util.HashMap;

/**
 * description：  定向消息订阅的信息
 */
public class MarqueeSubscribeInfo {

    // 订阅的页面监听的消息类型
    public String type;

    // token 后台配置信息
    public String token;

    // 业务方标识
    public String appCode;

    // 订阅消息回调
    public MarqueeeMessageCallback messageCallback;

    // 自定义消息过滤数据，用于识别消息发给谁
    public HashMap<String, Object> filterMap = new HashMap<>();

    // 唯一key，appCode+类型
    public String key;

    /**
     * Defaults to 0; the config loader fills it with optInt, so a missing value also stays 0.
     */
    public int authType;

    public MarqueeFilter filterConfig;

    /**
     * Plain concatenation with no separator; for example, "shop" and "banner" give "shopbanner",
     * and a null part becomes the text "null".
     */
    public static String generateUniqueKey(String appCode, String type) {
        return appCode + type;
    }

    public MarqueeSubscribeInfo(String appCode, String type) {
        this.appCode = appCode;
        this.type = type;
        this.key = generateUniqueKey(appCode, type);
        this.filterConfig = new MarqueeFilter();
    }

    @Override
    public String toString() {
        return "MarqueeConfig{" +
                "type='" + type + '\'' +
                ", appCode='" + appCode + '\'' +
                ", authType='" + authType + '\'' +
                ", filter=" + filterConfig.toString() +
                '}';
    }

    /**
     * The KEY_ names match the fields read from a config entry's filters object, and KEY_LANGUAGE
     * is the filterMap key that language updates write.
     */
    public static class MarqueeFilter {
        public static final String KEY_PLATFORM = "platform";
        public static final String KEY_LANGUAGE = "language";
        public static final String KEY_CHANNEL = "channel";

        public boolean needPlatform;
        public boolean needLanguage;
        public boolean needChannel;

        public MarqueeFilter() {
        }

        public MarqueeFilter(boolean needPlatform, boolean needLanguage, boolean needChannel) {
            this.needPlatform = needPlatform;
            this.needLanguage = needLanguage;
            this.needChannel = needChannel;
        }

        @Override
        public String toString() {
            return "MarqueeFilter{" +
                    "needPlatform=" + needPlatform +
                    ", needLanguage=" + needLanguage +
                    ", needChannel=" + needChannel +
                    '}';
        }
    }
}
