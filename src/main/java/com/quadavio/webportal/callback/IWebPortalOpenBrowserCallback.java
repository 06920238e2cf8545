package com.quadavio.webportal.callback;

import com.quadavio.webviewcore.miniwebview.MiniWebViewEventListener;

/**
 * WebPortal的事件回调（该类同时继承了MiniWebView的事件回调）
 */
public interface IWebPortalOpenBrowserCallback extends MiniWebViewEventListener {
    /**
     * url打开失败时的回调
     *
     * @param url 打开失败的url
     */
    void onUrlInvalid(String url);
}
