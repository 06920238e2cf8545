/*
 * Callbacks WebViewApp uses to report open, load, error and close stages to its caller.
 */
package com.quadavio.webviewcore.webviewapp;

import com.quadavio.webviewcore.bean.WebViewAppExitDetail;

public interface WebViewAppEventListener {
    //准备开启
    void onOpen();

    /**
     * 创建WebView
     */
    void onWebViewCreated();

    /**
     * 开始页面加载
     */
    void onLoadingStart();

    /**
     * 页面加载完成
     */
    void onPageLoadFinished();

    /**
     * Scheme跳转
     *
     * @param url 链接信息
     */
    void onSchemeJump(String url);

    void onPageLoadError(WebViewAppExitDetail reason);

    /**
     * WebViewApp passes null here when show() had no activity.
     */
    void onOpenFailed(WebViewAppExitDetail reason);

    /**
     * 关闭WebView
     *
     * @param isActive 是否主动关闭
     */
    void onClose(boolean isActive);
}
