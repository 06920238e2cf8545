/*
 * Callbacks for a mini web view's load result, open failure and close. MiniWebView.open calls
 * onOpenFailed with its failure message.
 */
package com.quadavio.webviewcore.miniwebview;

import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;

/**
 * MiniWebView 生命周期回调
 */
public interface MiniWebViewEventListener {

    void onLoadSuccess();

    void onLoadFailed(MiniWebViewLoadFailedDetail detail);

    /**
     * 打开失败（内部错误，还没有到加载网页）
     */
    void onOpenFailed(String msg);

    void onClose();
}
