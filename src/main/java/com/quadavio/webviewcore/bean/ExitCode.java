package com.quadavio.webviewcore.bean;

/**
 * APP退出原因码
 */
public enum ExitCode {
    /**
     * 手动调用退出
     */
    MANUAL,

    /**
     * 超时强制退出
     */
    TIMEOUT,

    /**
     * 请求异常
     */
    ERROR,

    /**
     * WebView加载错误
     */
    WEBVIEW_INIT_ERROR,
}
