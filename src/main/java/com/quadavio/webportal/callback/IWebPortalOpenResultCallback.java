package com.quadavio.webportal.callback;

/**
 * WebPortal开启结果回调
 */
public interface IWebPortalOpenResultCallback {
    /**
     * @param rescode   结果code
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    void onResult(int rescode, Integer errorCode, String msg);
}
