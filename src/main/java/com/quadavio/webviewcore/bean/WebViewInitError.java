/*
 * Enumerates two kinds of WebView initialisation error.
 */
package com.quadavio.webviewcore.bean;

public enum WebViewInitError {

    /**
     * WebView服务不可用
     */
    WEBVIEW_SERVICE_NOT_INSTALL,

    /**
     * 未知错误
     */
    UNKNOWN_ERROR,
}
