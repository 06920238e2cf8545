package com.quadavio.marquee.config;

/**
 * description：SDK内部定义的code，用于错误码回调以及一定情况的提示
 */
public class MarqueeSDKCode {

    /**
     * SDK 请求成功
     */
    public static final int SDK_CODE_SUCCESS = 0;

    /**
     * SDK regionTag错误
     */
    public static final int SDK_CODE_ERROR_REGION_TAG = -100;

    /**
     * SDK appCode错误
     */
    public static final int SDK_CODE_ERROR_APP_CODE = -101;

    /**
     * SDK authType错误
     */
    public static final int SDK_CODE_ERROR_AUTH_TYPE = -102;

    /**
     * SDK token错误
     */
    public static final int SDK_CODE_ERROR_TOKEN = -103;

    /**
     * SDK type错误
     */
    public static final int SDK_CODE_ERROR_TYPE = -104;

    /**
     * SDK 空回调错误
     */
    public static final int SDK_CODE_ERROR_NULL_CALLBACK = -105;

    /**
     * SDK 解析错误
     */
    public static final int SDK_CODE_ERROR_PARSE_DATA = -106;

    /**
     * SDK 空context
     */
    public static final int SDK_CODE_ERROR_NULL_CONTEXT = -107;

    /**
     * SDK 还未初始化
     */
    public static final int SDK_CODE_ERROR_NOT_INIT = -200;

    /**
     * SDK 重复初始化
     */
    public static final int SDK_CODE_ERROR_REPEAT_INIT = -201;

    /**
     * SDK 重复订阅
     */
    public static final int SDK_CODE_ERROR_REPEAT_SUBSCRIBE = -202;
}
