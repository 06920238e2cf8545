package com.quadavio.webviewcore.jsbridge;

/**
 * 提供给 JsMethod 的调用参数
 * 包含网页传递的数据及回传结果用的回调
 */
public class JsMethodParam {
    /**
     * This holds "" when the page omitted "data". An object value arrives as its JSON text, so {}
     * becomes "{}".
     */
    public String data;
    public JsMethodCallback callback;
}
