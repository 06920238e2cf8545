/*
 * Hosts a web page in a WebViewEngine, optionally inside a WebViewAppFragment that shows a loading
 * screen. show() runs on the UI thread: it starts the local HTTP server once per process, builds
 * the engine, registers the ready, close and getResServerPort JS methods and loads the URL. Unless
 * the loading style is NONE it shows the fragment at once; otherwise the fragment appears only
 * when the page calls ready. Engine callbacks and JS calls come back here and are reported to the
 * WebViewAppEventListener. Errors, timeouts, close and fragment destruction all lead to release(),
 * which cleans the engine and drops the activity and listener.
 */
package com.quadavio.webviewcore.webviewapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.bean.WebViewInitError;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.engine.WebViewEngineEventListener;
import com.quadavio.webviewcore.engine.WebViewLifeCycleListener;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.DisplayUtils;
import com.quadavio.webviewcore.utils.ReflectUtils;
import com.quadavio.webviewcore.utils.ThreadUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewApp implements WebViewEngineEventListener {
    private WebViewEngine mWebView;
    private String targetUrl;
    private int loadingStyle;
    private WebViewAppEventListener eventListener;

    /**
     * Static, so it is shared by every instance: only the first show() in the process starts the
     * local server.
     */
    private static boolean isFirstStart = true;
    /**
     * Set in show() just before the fragment is built, so the fragment receives the same start
     * time; each wv_loading_end "dur" is measured from it.
     */
    private long loadingStartTime;//开始loading界面时间

    private Activity activity;
    private WebViewAppFragment fragment;

    //解决-关闭页面时,fragment不一定加载完成的问题
    private boolean delayDismissWhenResumed = false;
    /**
     * Guards webReady against repeated calls; it is reset to false on every new load so that the
     * next page's ready call is handled again.
     */
    private boolean isReady = false;

    /**
     * Only stores settings; nothing is created until show(). A null config falls back to the
     * global WebViewAppConfig loading style.
     */
    public WebViewApp(String targetUrl, WebViewConfig.WebViewAppConfig config, WebViewAppEventListener eventListener) {
        this.targetUrl = targetUrl;
        this.eventListener = eventListener;
        this.loadingStyle = config != null ? config.loadingStyle : WebViewConfig.getWebViewAppConfig().loadingStyle;
    }

    /**
     * 刷新内置页面
     *
     * @param targetUrl 目标地址
     */
    public void refresh(String targetUrl) {
        // Does nothing before show() has built the engine and its WebView, after release(), or for an empty URL.
        if (mWebView == null || mWebView.getWebView() == null || TextUtils.isEmpty(targetUrl))
            return;
        this.targetUrl = targetUrl;

        // Stops the current page before loading the new one; isReady is cleared afterwards so the
        // new page must call ready again.
        mWebView.getWebView().stopLoading();
        mWebView.loadUrl(this.targetUrl);
        isReady = false;
        PreloadManager.notifyUrlDisplay(this.targetUrl);

        if (fragment == null)
            return;
        //loading 小页面
        fragment.refresh(this.targetUrl);
    }

    public void show(Map<String, Object> extraData) {
        // Uses the current Unity activity found by reflection; if that is null, show() reports
        // onOpenFailed(null).
        show(ReflectUtils.reflectUnityCurrActivity(), extraData);
    }


    /**
     * Builds a new fragment on each call and also stores it in the field. Its onResume performs a
     * dismiss that close() deferred, and its onDestroy clears the field and calls release(), so
     * dismissing the fragment is what tears down a shown app.
     */
    private WebViewAppFragment getFragment() {
        fragment = new WebViewAppFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", targetUrl);
        bundle.putLong("loadingStartTime", loadingStartTime);
        bundle.putInt("loading_style", loadingStyle);
        fragment.setArguments(bundle);
        fragment.setEventListener(this.eventListener);
        fragment.setWebView(mWebView);
        fragment.setLifeCycleListener(new WebViewLifeCycleListener() {
            @Override
            public void onResume() {
                if (delayDismissWhenResumed) {
                    ULog.d("webapp delay dismiss");
                    fragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onDestroy() {
                fragment = null;
                release();
            }
        });
        return fragment;
    }

    /**
     * 显示WebView
     *
     * @param activity Android上下文对象
     */
    public void show(Activity activity) {
        show(activity, null);
    }

    /**
     * 显示WebView
     *
     * @param activity  Android上下文对象
     * @param extraData 扩展数据
     */
    public void show(final Activity activity, final Map<String, Object> extraData) {
        // All setup is posted to the UI thread because the WebView and fragment must be created
        // there.
        ThreadUtils.postOnUi(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    ULog.e("show():context is null!");
                    if (WebViewApp.this.eventListener != null)
                        WebViewApp.this.eventListener.onOpenFailed(null);
                    return;
                }

                WebViewApp.this.activity = activity;
                if (isFirstStart) {
                    ULog.i("start local http server");
                    isFirstStart = false;
                    WebviewHttpServer.getInstance().startServer();
                }

                mWebView = new WebViewEngine(activity, true, false);
                mWebView.putExtraData("type", "app");

                //扩展数据
                if (extraData != null) {
                    for (Map.Entry<String, Object> entry : extraData.entrySet()) {
                        mWebView.putExtraData(entry.getKey(), entry.getValue());
                    }
                }

                mWebView.setFinishByCallback(false);
                mWebView.setEventListener(WebViewApp.this);

                // These are the names the page calls through the JS bridge; registerJsMethod()
                // calls made before show() have no engine and are dropped.
                mWebView.registerJsMethod("ready", WebViewApp.this::webReady);
                mWebView.registerJsMethod("close", WebViewApp.this::webClose);
                mWebView.registerJsMethod("getResServerPort", WebViewApp.this::getResServerPort);
                // If the engine could not create a WebView, setup stops here with no
                // onWebViewCreated, no load and no fragment.
                if (mWebView.getWebView() == null)
                    return;

                if (WebViewApp.this.eventListener != null)
                    WebViewApp.this.eventListener.onWebViewCreated();

                // With an empty URL nothing loads and no start event is tracked, but the fragment
                // is still shown when the loading style is not NONE.
                if (!TextUtils.isEmpty(targetUrl)) {
                    mWebView.loadUrl(targetUrl);
                    isReady = false;
                    PreloadManager.notifyUrlDisplay(targetUrl);

                    //回调 & 埋点
                    if (WebViewApp.this.eventListener != null)
                        WebViewApp.this.eventListener.onLoadingStart();
                    loadingStartTime = System.currentTimeMillis();
                    HashMap<String, Object> map = new HashMap<>();
                    trackEvent("wv_loading_start", map);
                }

                //loading 小页面
                if (loadingStyle != Constants.WebViewAppLoadingType.NONE) {
                    // With style NONE this is skipped, and webReady shows the fragment later.
                    fragment = getFragment();
                    fragment.show(activity.getFragmentManager(), "WebViewApp");
                }
            }
        });
    }

    //业务主动调用
    public void webReady(final JsMethodParam param) {
        // Two paths. When a fragment exists (a loading style is used), the engine is told the page
        // finished and the loading screen is hidden. Without one (style NONE), wv_loading_end is
        // tracked; for example, a start at 1000 ms and a ready call at 3500 ms give dur 2500. The
        // fragment is then shown for the first time.
        ThreadUtils.postOnUi(() -> {
            if (mWebView == null) {
                ULog.e("webview has clean");
                return;
            }

            if (isReady) {
                ULog.i("webapp has ready");
                return;
            }
            isReady = true;

            if (fragment != null) {
                //通知页面加载完成
                mWebView.notifyPageFinished();
                //小页面-Loading收起
                fragment.loadingFinishWithBusiness();
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("dur", System.currentTimeMillis() - loadingStartTime);
                trackEvent("wv_loading_end", map);

                //宿主Activity已销毁时不能再显示Fragment
                if (activity != null && activity.isDestroyed()) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (eventListener != null)
                            eventListener.onPageLoadError(
                                    new WebViewAppExitDetail(ExitCode.ERROR,
                                            -1, "host activity destroyed"));

                        release();
                    });
                    return;
                }

                fragment = getFragment();
                fragment.show(activity.getFragmentManager(), "WebViewApp");
            }
        });
    }

    //业务主动调用
    public void webClose(final JsMethodParam param) {
        close();
    }

    /**
     * 关闭WebView
     */
    public void close() {
        // If the fragment is visible, dismissing it triggers its onDestroy and therefore
        // release(). If it is not shown yet, the dismiss waits for its onResume. Without a
        // fragment, the duration is tracked, onClose(true) is sent and release() runs directly; a
        // null engine means it was already released, so a second close does nothing.
        ThreadUtils.postOnUi(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    if (fragment.isShown()) {
                        fragment.dismissAllowingStateLoss();
                    } else {
                        //延迟
                        delayDismissWhenResumed = true;
                    }
                } else {
                    if (mWebView == null)
                        return;

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("dur", System.currentTimeMillis() - loadingStartTime);
                    trackEvent("wv_loading_end", map);

                    if (WebViewApp.this.eventListener != null)
                        WebViewApp.this.eventListener.onClose(true);
                    release();
                }
            }
        });
    }

    //业务主动调用
    public void getResServerPort(final JsMethodParam param) {
        // Replies to the JS callback with a JSON object holding the local server port, for example
        // {"port":8080}; failures are only logged.
        try {
            JSONObject obj = new JSONObject();
            obj.put("port", WebviewHttpServer.port);
            param.callback.notifyJsCallback(obj.toString());
        } catch (Exception e) {
            ULog.e("getResServerPort exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * 显示Toast
     *
     * @param level   level
     * @param content 内容
     */
    public void showWebToast(String level, String content) {
        // No-op before show() or after release().
        if (mWebView != null)
            mWebView.showWebToast(level, content);
    }

    /**
     * 注册JsCall
     *
     * @param jsMethodName JS方法名
     * @param jsMethod     回调
     */
    public void registerJsMethod(String jsMethodName, WebViewJsBridge.JsMethod jsMethod) {
        if (mWebView != null)
            mWebView.registerJsMethod(jsMethodName, jsMethod);
    }

    /**
     * Returns null whenever no fragment exists, even while the activity is still held.
     */
    public Context getContext() {
        if (fragment != null)
            return fragment.getActivity();
        return null;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false declines every request to open a new window.
        return false;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (fragment != null)
            fragment.showFileChooser(filePathCallback, fileChooserParams);
        // Returns true so the WebView treats the chooser as handled; the fragment opens it when
        // present.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // On every page start the engine receives the local server port, the safe area converted
        // to dp and any audio config, so each loaded page sees them.
        mWebView.notifyLocalServerPort(WebviewHttpServer.port);

        SafeArea safeArea = DisplayUtils.getSafeArea(view.getContext(), false, false);
        if (safeArea != null) {
            safeArea.toDpUnit(view.getContext());
            mWebView.registerSafeArea(safeArea);
        }

        if (!TextUtils.isEmpty(WebViewSdk.getAudioConfig()))
            mWebView.registerEnv("volume", WebViewSdk.getAudioConfig());
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onPageError(WebView view, int errorCode, String description) {
        // With a fragment, that fragment handles the error dismissal; otherwise the error is
        // tracked and reported here. Both paths then release.
        if (fragment != null) {
            fragment.dismissWithUrlLoadError(errorCode);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("dur", System.currentTimeMillis() - loadingStartTime);
            trackEvent("wv_loading_end", map);

            if (eventListener != null) {
                eventListener.onPageLoadError(
                        new WebViewAppExitDetail(ExitCode.ERROR,
                                errorCode, "load error: " + errorCode));
            }
        }

        release();
    }

    @Override
    public void onInitWebViewError(WebViewInitError webViewInitError, String errorMessage) {
        if (eventListener != null) {
            // The detail code is the ordinal of the init error enum. Unlike the error and timeout
            // callbacks, this path does not release.
            eventListener.onOpenFailed(new WebViewAppExitDetail(ExitCode.WEBVIEW_INIT_ERROR,
                    webViewInitError.ordinal(), errorMessage));
        }
    }

    @Override
    public void onPageTimeout(WebView webView, String url) {
        // Same flow as onPageError, with WebViewClient.ERROR_TIMEOUT as the code.
        if (fragment != null) {
            fragment.dismissWithUrlLoadTimeout();
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("dur", System.currentTimeMillis() - loadingStartTime);
            trackEvent("wv_loading_end", map);

            if (eventListener != null) {
                eventListener.onPageLoadError(
                        new WebViewAppExitDetail(ExitCode.ERROR,
                                WebViewClient.ERROR_TIMEOUT, "load timeout"));
            }
        }

        release();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    /**
     * Returning false lets the WebView load the URL itself; returning true cancels it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url, Boolean isRedirect) {
        // Only redirects load in this WebView. All others are blocked.
        if (isRedirect)
            return false;

        ULog.i("webapp interrupt url jump");
        return true;
    }

    /**
     * Dropped silently once the engine is gone, which is why every caller tracks before calling
     * release().
     */
    private void trackEvent(String key, HashMap<String, Object> map) {
        if (mWebView != null)
            mWebView.track(key, targetUrl, map);
    }

    /**
     * Cleans the engine and clears references, so no listener callbacks follow; the fragment field
     * is left alone. A second call only logs again.
     */
    private void release() {
        ULog.i("webapp release");
        if (mWebView != null)
            mWebView.clean();

        mWebView = null;
        activity = null;
        eventListener = null;
    }
}
