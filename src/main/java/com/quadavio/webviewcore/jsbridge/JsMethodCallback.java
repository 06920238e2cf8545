package com.quadavio.webviewcore.jsbridge;

import com.quadavio.webviewcore.engine.WebViewEngine;

/**
 * 提供给 JsMethod 的回调参数
 * 当执行完对应操作后可以调用 notifyJsCallback 将结果回传给网页
 */
public class JsMethodCallback {
    private WebViewEngine webViewEngine;
    private String callback;

    /**
     * The engine and callback name are captured when the request arrives, so
     * WebViewJsBridge.destroy() does not clear them from callbacks already handed out.
     */
    public JsMethodCallback(WebViewEngine webViewEngine, String callback) {
        this.webViewEngine = webViewEngine;
        this.callback = callback;
    }

    /**
     * 提供给 JsMethod 的回调
     * 调用此方法将结果返回给调用方 js，参数为 json 格式字符串
     * 
     * @param response : 回传给网页的参数，json 格式
     */
    public void notifyJsCallback(String response) {
        // With no engine this is a no-op. The callback name may be "" when the page sent none, and
        // it is passed on unchanged.
        if (webViewEngine != null) {
            webViewEngine.notifyJsCallback(callback, response);
        }
    }
}
