package com.quadavio.webportal.callback;

/**
 * WebPortal开启结果回调
 */
public interface IWebPortalOpenResultCallback {
    /**
     * @param rescode    结果code
     * @param configVer  配置版本
     * @param serverInfo 服务端信息
     */
    void onResult(int rescode, Integer configVer, String serverInfo);
}
