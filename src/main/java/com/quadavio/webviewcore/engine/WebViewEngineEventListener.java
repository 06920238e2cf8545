package com.quadavio.webviewcore.engine;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quadavio.webviewcore.bean.WebViewInitError;

/**
 * Webview 引擎事件监听
 */
public interface WebViewEngineEventListener {
    /**
     * 初始化 webview 失败回调
     *
     * @param webViewInitError 错误类型
     * @param errorMsg         错误详情
     */
    void onInitWebViewError(WebViewInitError webViewInitError, String errorMsg);

    // 开始加载页面
    void onPageStarted(WebView view, String url, Bitmap favicon);

    // 页面加载完成
    void onPageFinished(WebView view, String url);

    // 页面加载失败
    void onPageError(WebView view, int errorCode, String description);

    // 页面加载超时回调
    void onPageTimeout(WebView view, String url);

    // 是否拦截指定 url 请求
    boolean shouldOverrideUrlLoading(WebView view, String url, Boolean isRedirect);

    // 接收 Webview 传递过来的 title
    void onReceivedTitle(WebView view, String title);

    // 创建新窗口
    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    /**
     * 网页请求选择文件时调用
     * 返回 true 表示由使用者来处理
     */
    boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams);
}
