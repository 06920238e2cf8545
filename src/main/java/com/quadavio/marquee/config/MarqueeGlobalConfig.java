/*
 * Holds process-wide SDK settings (environment, language, region tag and channel) in a single
 * instance reached through getInstance(). The holder class is initialized by the JVM on the first
 * getInstance() call, which gives one instance without explicit locking. Language, region and
 * channel start as null, null and 0 until their setters run. setEnvironment maps its input onto
 * one of the four environment constants.
 */
package com.quadavio.marquee.config;

import android.text.TextUtils;

/**
 * description：SDK全局配置管理
 */
public class MarqueeGlobalConfig {

    private static final String TAG = "MarqueeGlobalConfig";

    // 环境信息
    public static final String STABLE = "stable";
    public static final String DEV = "dev";
    public static final String STAGING = "staging";
    public static final String PROD = "prod";

    public int mChannel;
    public String mLanguage;
    public String mRegion;

    /**
     * Starts as PROD, so getEnvironment returns the production value before any setEnvironment
     * call.
     */
    private String mEnvironment = PROD;

    private MarqueeGlobalConfig() {
    }

    private static class SingletonHolder {
        private static final MarqueeGlobalConfig INSTANCE = new MarqueeGlobalConfig();
    }

    public static MarqueeGlobalConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置环境
     *
     * @param environment 环境配置
     */
    public void setEnvironment(String environment) {
        // Null, empty and unknown strings all end as PROD; for example "test" yields "prod". The
        // emptiness check also keeps a null from reaching the string switch, which would throw
        // NullPointerException.
        if (!TextUtils.isEmpty(environment)) {
            switch (environment) {
                case STABLE:
                    mEnvironment = STABLE;
                    break;
                case DEV:
                    mEnvironment = DEV;
                    break;
                case STAGING:
                    mEnvironment = STAGING;
                    break;
                case PROD:
                default:
                    mEnvironment = PROD;
                    break;
            }
        } else {
            mEnvironment = PROD;
        }
    }

    /**
     * 获取当前环境
     *
     * @return DEV：开发环境；STAGING：测试环境；PROD：正式环境
     */
    public String getEnvironment() {
        return mEnvironment;
    }

    private static final String KEY_LANGUAGE = "key_language";

    /**
     * 设置当前语言
     *
     * @param language 语言
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }

    /**
     * 获取当前语言
     *
     * @return 语言
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * 当前的服务器区域tag, 取值：sg、cn
     */
    public static final String SDK_REGION_TAG_SG = "sg";
    public static final String SDK_REGION_TAG_CN = "cn";

    private static final String KEY_REGION = "key_region";

    /**
     * 设置当前服务器
     *
     * @param region 服务器
     */
    public void setRegion(String region) {
        mRegion = region;
    }

    /**
     * 获取当前服务器
     *
     * @return 服务器
     */
    public String getRegion() {
        return mRegion;
    }

    /**
     * Stored as given with no range check.
     */
    public void setChannel(int channel) {
        mChannel = channel;
    }

    public int getChannel() {
        return mChannel;
    }
}
