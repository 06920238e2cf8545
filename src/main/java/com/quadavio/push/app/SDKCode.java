package com.quadavio.push.app;

/**
 * SDK回调状态码
 *
 */
public class SDKCode {

    // SDK执行成功
    public static final int SDK_CODE_SUCCESS = 0;
    // SDK等待超时
    public static final int SDK_CODE_ERROR_TIME_OUT = 100;
    // Server执行错误
    public static final int SDK_CODE_ERROR_SERVER = 101;

    /*
     * sdk错误状态码为负数。
     */

    // SDK模板RegionTag错误
    public static final int SDK_CODE_ERROR_REGION_TAG = -100;
    // app_code错误
    public static final int SDK_CODE_ERROR_APP_CODE = -101;
    // auth_type错误
    public static final int SDK_CODE_ERROR_AUTH_TYPE = -102;
    // token错误
    public static final int SDK_CODE_ERROR_TOKEN = -103;
    // channel_type错误
    public static final int SDK_CODE_ERROR_TYPE = -104;
    // 回调接口为null
    public static final int SDK_CODE_ERROR_NULL_CALLBACK = -105;
    // 数据解析错误
    public static final int SDK_CODE_ERROR_PARSE_DATA = -106;
    // Context为null
    public static final int SDK_CODE_ERROR_NULL_CONTEXT = -107;

    /*
     * SDK内部错误状态码从-200到-299
     */

    // 订阅之前未初始化
    public static final int SDK_CODE_ERROR_NOT_INIT = -200;
    // 重复初始化
    public static final int SDK_CODE_ERROR_REPEAT_INIT = -201;
    // 重复订阅
    public static final int SDK_CODE_ERROR_REPEAT_SUBSCRIBE = -202;

}
