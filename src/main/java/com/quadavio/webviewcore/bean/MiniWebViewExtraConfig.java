/*
 * Collects WebViewJsBridge.JsMethod handlers by name in a public map; addJsMethod returns this so
 * calls can be chained.
 */
package com.quadavio.webviewcore.bean;

import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;

import java.util.HashMap;

public class MiniWebViewExtraConfig {

    public HashMap<String, WebViewJsBridge.JsMethod> jsMethodMap = new HashMap<>();

    public MiniWebViewExtraConfig addJsMethod(String jsMethodName, WebViewJsBridge.JsMethod jsMethod) {
        // HashMap.put replaces any handler already stored under the same name.
        jsMethodMap.put(jsMethodName, jsMethod);
        return this;
    }
}
