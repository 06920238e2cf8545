/*
 * Receives JSON messages from page script via postMessage, optionally requires the current page to
 * be https with a white-listed top-level domain, then dispatches by type to a JsMethod registered
 * earlier. The handler gets the message's data string and a JsMethodCallback bound to the engine
 * and the callback name, through which it can answer the page. destroy clears all handlers and
 * drops the engine.
 */
package com.quadavio.webviewcore.jsbridge;

import android.webkit.JavascriptInterface;

import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.FormatUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * WebView 桥接原生逻辑，实现双向通信
 * <p>
 * 调用方法如下：
 * {
 * "type": "type-1",
 * "data": {}, 可省略
 * "callback": "callback-1" 可省略
 * }
 */
public class WebViewJsBridge {

    // 原生提供的网页调用的方法，网页将使用 type 进行调用
    public interface JsMethod {
        void invoke(JsMethodParam jsMethodParam);
    }

    public static final String JS_METHOD_TYPE = "type";
    public static final String JS_METHOD_DATA = "data";
    public static final String JS_METHOD_CALLBACK = "callback";

    private boolean needWhiteList;
    /**
     * Maps type to handler; registering a type again replaces the earlier handler.
     */
    private HashMap<String, JsMethod> jsMethodMap = new HashMap<>();
    private WebViewEngine webViewEngine;

    public WebViewJsBridge(WebViewEngine webViewEngine, boolean needWhiteList) {
        this.webViewEngine = webViewEngine;
        this.needWhiteList = needWhiteList;
    }

    /**
     * App 提供给网页调用的统一方法，网页使用 type 进行调用
     *
     * @param request 网页传递过来的参数，json 格式
     *                "type": 网页调用 App 的指定方法
     *                "data": 网页传递给 App 的数据
     *                "callback": js 回调
     */
    @JavascriptInterface
    public void postMessage(String request) {
        ULog.d("postMessage: " + request);
        try {
            if (needWhiteList) {
                // 校验当前页面 url 的顶级域名是否在白名单中
                if (webViewEngine != null) {
                    String webUrl = webViewEngine.getCurrUrl();
                    // A null or non-https url rejects the message before it is parsed.
                    if (webUrl != null && webUrl.startsWith("https://")) {
                        String topDomain = FormatUtils.getTopDomain(webUrl);
                        // The empty branch is the accept path; a null or unlisted domain returns
                        // early.
                        if (topDomain != null && (WebViewConfig.getMiniWebViewConfig().whiteList.contains(topDomain))) {
                            // 白名单中才能发出
                        } else {
                            ULog.e("request domain " + topDomain + " is not in white list");
                            return;
                        }
                    } else {
                        ULog.e("request url: " + webUrl + " invalid");
                        return;
                    }
                }
            }

            JSONObject jsonObject = new JSONObject(request);
            // A missing type makes getString throw into the catch below; optString gives "" for
            // absent data or callback, and an object such as {"a":1} arrives as its JSON text.
            String type = jsonObject.getString(JS_METHOD_TYPE);
            String jsParam = jsonObject.optString(JS_METHOD_DATA);
            String jsCallback = jsonObject.optString(JS_METHOD_CALLBACK);
            if (jsMethodMap.containsKey(type)) {
                JsMethodParam jsMethodParam = new JsMethodParam();
                jsMethodParam.data = jsParam;
                // Each call gets a new callback wrapper, and an empty callback name is passed on
                // as is.
                jsMethodParam.callback = new JsMethodCallback(webViewEngine, jsCallback);
                ULog.d("postMessage invoke success: " + type);
                jsMethodMap.get(type).invoke(jsMethodParam);
            } else {
                ULog.e("request method not register: " + type);
            }
        } catch (Exception e) {
            // Bad JSON, a missing type and handler exceptions all end here, and the page gets no
            // reply.
            ULog.e("postMessage exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * 注册方法，供网页使用
     *
     * @param type     网页以 type 参数进行调用
     * @param jsMethod 注册方法，使用回调进行结果返回
     */
    public void registerJsMethod(String type, JsMethod jsMethod) {
        jsMethodMap.put(type, jsMethod);
    }

    /**
     * 注册方法，供网页使用
     *
     * @param hashMap 注册方法，使用 type 和回调进行调用
     */
    public void registerJsMethods(HashMap<String, JsMethod> hashMap) {
        jsMethodMap.putAll(hashMap);
    }

    /**
     * Callbacks handed out earlier keep their own engine reference.
     */
    public void destroy() {
        jsMethodMap.clear();
        webViewEngine = null;
    }
}
