/*
 * Wraps a single Android WebView and drives its whole page lifecycle. The view is built lazily
 * with fixed settings and a JS bridge. Loads are guarded by a timeout, and start, finish, error,
 * navigation and performance events are tracked for analytics, with shared extra data merged into
 * each event. Callbacks are forwarded to an optional event listener, and values are pushed into
 * the page through scripts posted to the main thread. loadUrl and reload reset the shared flags
 * (isLoading, isIgnoreFinish, isLoadError, currUrl, currProgress) that the client callbacks then
 * read and update. clean() must be the last call, because it cancels the timer and drops the
 * context.
 */
package com.quadavio.webviewcore.engine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.ActivePage;
import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.bean.WebViewInitError;
import com.quadavio.webviewcore.cookie.WebViewCookieManager;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.webviewcore.utils.PackageUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * WebView处理引擎
 */
public class WebViewEngine implements LifecycleObserver {

    /**
     * Used to build the WebView and to start the mailto, tel and sms intents; set to null by
     * clean.
     */
    private Context mContext;
    private WebViewEngineEventListener eventListener;
    private InputAwareWebView.ImeActivityListener imeActivityListener;
    /**
     * Created on first getWebView; it stays null if construction throws, so callers of getWebView
     * must handle null.
     */
    private WebView mWebView;

    /**
     * URL passed to the last loadUrl; reload times out against it, and resource errors and
     * page-ready events are reported under it.
     */
    private String originUrl;
    /**
     * URL of the last page whose finish was handled; resetFlag sets it to "" so the first
     * onPageFinished after a load always counts as a new page.
     */
    private String currUrl;
    /**
     * Progress seen at the last handled onPageFinished, so a repeated finish for the same URL
     * records performance only when progress first reaches 100.
     */
    private int currProgress;
    /**
     * True from loadUrl or reload until a finish or an error; a load still running when the next
     * one starts is stopped first.
     */
    private boolean isLoading = false;
    /**
     * Set when a running load is stopped so its late onPageFinished is skipped once; onPageStarted
     * clears it, so it only hides a finish that arrives before the new start.
     */
    private boolean isIgnoreFinish = false;
    private boolean isJavaScriptEnable = true;
    private WebViewJsBridge jsBridge;
    /**
     * Timeout task for the current load; non-null means the timeout is still armed. It is
     * cancelled by a handled finish (when finishByCallback), by any main-frame error, or by
     * notifyPageFinished.
     */
    private TimerTask mCurrentTimerTask;
    /**
     * Key-value pairs merged into every tracked event; notifyUserAction also reads "type" and
     * "target" from it.
     */
    private HashMap<String, Object> extraMap = new HashMap<>();

    /**
     * One timer thread serves all loads; its tasks only post a message, so the timeout work itself
     * runs on the main thread.
     */
    private Timer mWaitingTimer = new Timer();

    /**
     * One-shot flag armed by loadUrl (not reload) and cleared when the timing script is sent, so
     * each loadUrl yields at most one wv_page_perf event.
     */
    private boolean needRecordPerformance = false;

    /**
     * Receives the timeout message posted by the timer thread, with the URL in msg.obj. Setting
     * isLoadError makes a later onPageFinished return early, so a timed-out page is never reported
     * as finished.
     */
    private Handler mTimeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.obj;
            ULog.i("load url timeout: " + url);

            mWebView.stopLoading();

            isLoadError = true;
            isLoading = false;

            if (eventListener != null) {
                eventListener.onPageTimeout(mWebView, url);
            }

            trackPageError(url, WebViewClient.ERROR_TIMEOUT);
        }
    };

    /**
     * Only stores settings and creates the bridge; the WebView is not built until getWebView is
     * first called.
     */
    public WebViewEngine(Context context, boolean isJavaScriptEnable, boolean isDebug) {
        this.mContext = context;
        this.isJavaScriptEnable = isJavaScriptEnable;
        jsBridge = new WebViewJsBridge(this, isDebug);
    }

    /**
     * Values apply to every later event; putting an existing key replaces its value.
     */
    public void putExtraData(String key, Object value) {
        extraMap.put(key, value);
    }

    /**
     * With false, onPageFinished leaves the timeout armed, so only notifyPageFinished or an error
     * can cancel it and the page must report readiness itself.
     */
    public void setFinishByCallback(boolean finishByCallback) {
        this.finishByCallback = finishByCallback;
    }

    public void setEventListener(WebViewEngineEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * May be called before or after the view exists; initWebView applies the stored listener as
     * well, so call order does not matter.
     */
    public void setImeActivityListener(InputAwareWebView.ImeActivityListener imeActivityListener) {
        this.imeActivityListener = imeActivityListener;
        if (mWebView instanceof InputAwareWebView) {
            ((InputAwareWebView) mWebView).setImeActivityListener(imeActivityListener);
        }
    }

    /**
     * If initialization failed, this returns null and retries initWebView on every call.
     */
    public WebView getWebView() {
        if (mWebView == null) {
            initWebView();
        }
        return mWebView;
    }

    /**
     * The clients are attached before the settings are set. The user agent gains the package name,
     * app version and a cloud marker. The bridge is exposed to page scripts as __JSBridge__, and
     * the engine observes the process lifecycle so foreground and background changes reach the
     * page. Init errors reach only a listener that was set before the first getWebView.
     */
    private void initWebView() {
        try {
            mWebView = new InputAwareWebView(mContext);
            ((InputAwareWebView) mWebView).setImeActivityListener(imeActivityListener);

            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setWebViewClient(webViewClient);
            mWebView.setWebChromeClient(webChromeClient);
            WebSettings settings = mWebView.getSettings();
            settings.setLoadsImagesAutomatically(true);
            settings.setTextZoom(100);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setJavaScriptEnabled(isJavaScriptEnable);
            settings.setMinimumFontSize(1);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);

            String ua = settings.getUserAgentString();
            ua += (" HGWebAndroid/4.2.0 " + mContext.getApplicationContext().getPackageName() + "/" + PackageUtils.getVersionName(mContext));
            if (WebViewSdk.isCloud()) {
                ua += " is_cloud";
            }
            settings.setUserAgentString(ua);
            mWebView.addJavascriptInterface(jsBridge, "__JSBridge__");

            // 提供一些通用JsApi
            registerJsMethod("event", this::jsTrack);
            registerJsMethod("active", this::jsNotifyUserAction);

            // Process-level observer: ON_START and ON_STOP fire when the whole app enters or
            // leaves the foreground, not per Activity.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } catch (Exception e) {
            ULog.e("init webview exception: " + ThrowableExt.stackTraceToString(e));
            if (eventListener != null) {
                // Separates a missing WebView provider from all other failures so the listener can
                // react differently.
                if (checkIsMissingWebViewException(e)) {
                    eventListener.onInitWebViewError(WebViewInitError.WEBVIEW_SERVICE_NOT_INSTALL, e.getMessage());
                } else {
                    eventListener.onInitWebViewError(WebViewInitError.UNKNOWN_ERROR, e.getMessage());
                }
            }
        }
    }

    /**
     * Walks the cause chain and matches on the simple class name, so a wrapped exception still
     * counts; the walk stops when getCause returns null.
     */
    private boolean checkIsMissingWebViewException(Throwable e) {
        while (e != null) {
            if (e.getClass().getSimpleName().equals("MissingWebViewPackageException")) {
                return true;
            }
            e = e.getCause();
        }
        return false;
    }

    /**
     * Set by a main-frame error, an SSL error or a timeout; until resetFlag clears it,
     * onPageFinished returns right after clearing isLoading.
     */
    private boolean isLoadError;
    /**
     * Start time of the current load or reload, used for the "dur" of wv_page_finish and
     * wv_page_ready.
     */
    private Long startLoadTime = 0L;

    /**
     * Reported under "sys_err_code"; HTTP errors pass their status code here, and other errors
     * pass the WebView error code.
     */
    private void trackPageError(String url, int error) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("sys_err_code", error);
        track("wv_page_err", url, extra);
    }

    private boolean finishByCallback = true;

    /**
     * Forwards window, title and file-chooser callbacks. Without a listener it returns false,
     * telling the WebView the request was not handled.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (eventListener != null) {
                return eventListener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
            return false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ULog.d("onReceivedTitle: " + title);
            if (eventListener != null) {
                eventListener.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            ULog.d("onShowFileChooser");
            if (eventListener != null) {
                return eventListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return false;
        }
    };


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request.isForMainFrame()) {

            } else {
                String requestPath = request.getUrl().getPath();
                if (requestPath == null || !requestPath.endsWith("/favicon.ico")) {

                } else {
                    try {
                        return new WebResourceResponse("image/png", null, null);
                    } catch (Exception e) {
                        ULog.e("intercept icon request exception: " + ThrowableExt.stackTraceToString(e));
                    }
                }
            }
            return null;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ULog.d("onPageStarted url: " + url);
            // A new page has started, so any pending ignore flag from a stopped load no longer
            // applies.
            isIgnoreFinish = false;

            HashMap<String, Object> extraMap = new HashMap<>();
            track("wv_page_start", url, extraMap);

            if (eventListener != null) {
                eventListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Consumes the flag set by loadUrl or reload when a stale finish from the stopped load
            // arrives.
            if (isIgnoreFinish) {
                ULog.d("ignore onPageFinished url: " + url);
                isIgnoreFinish = false;
                return;
            }

            // isLoading is cleared even after an error, but error pages skip finish tracking and
            // listener callbacks.
            isLoading = false;
            if (isLoadError) {
                return;
            }

            ULog.d("onPageFinished url: " + url + ", progress: " + view.getProgress());
            // Records performance when a new URL finishes at 100, or when the same URL finishes
            // again and progress rises to 100. Example: the first finish of /a at 80 stores
            // currProgress 80, and a second finish at 100 records. needRecordPerformance still
            // limits this to once per loadUrl.
            if (!url.equals(currUrl) && view.getProgress() == 100
                    || url.equals(currUrl) && currProgress != 100 && view.getProgress() == 100) {
                // 进度到达100时记录性能数据
                recordH5PerformanceData(url);
            }

            // Finish handling runs once per distinct URL; repeated finishes for the same URL only
            // update currProgress.
            if (!url.equals(currUrl)) {
                // Measured from resetFlag, so for a reload it covers the reload and not the first
                // load.
                Long cost = System.currentTimeMillis() - startLoadTime;
                currUrl = url;

                // With finishByCallback false, the timeout stays armed until notifyPageFinished is
                // called.
                if (finishByCallback && mCurrentTimerTask != null) {
                    // 页面加载完成关闭定时器
                    mCurrentTimerTask.cancel();
                    mCurrentTimerTask = null;
                }

                if (eventListener != null) {
                    eventListener.onPageFinished(view, url);
                }

                HashMap<String, Object> extraMap = new HashMap<>();
                extraMap.put("dur", cost);
                track("wv_page_finish", url, extraMap);
            }

            // Stored after the checks above so the next finish for this URL compares against this
            // value.
            currProgress = view.getProgress();
        }

        // This overload does nothing; all error handling is in the request-based overload below.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            String url = request.getUrl().toString();
            int code = error.getErrorCode();
            ULog.d("onPageError code: " + code + " url: " + url);
            HashMap<String, Object> extraMap = new HashMap<>();
            // A failed main frame ends the load: the timeout is dropped and the listener is told.
            // A failed sub-resource is only tracked, under originUrl, with the resource URL in
            // res_url.
            if (request.isForMainFrame()) {
                isLoadError = true;
                isLoading = false;

                // 关闭定时器
                if (mCurrentTimerTask != null) {
                    mCurrentTimerTask.cancel();
                    mCurrentTimerTask = null;
                }

                if (eventListener != null) {
                    eventListener.onPageError(view, code, url);
                }

                trackPageError(url, code);
            } else {
                extraMap.put("res_url", url);
                extraMap.put("sys_err_code", code);
                track("wv_page_res_err", originUrl, extraMap);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            if (request.isForMainFrame()) {
                int code = errorResponse.getStatusCode();
                String url = request.getUrl().toString();
                ULog.d("onPageHttpError code: " + code + " url: " + url);

                isLoadError = true;
                isLoading = false;

                // 关闭定时器
                if (mCurrentTimerTask != null) {
                    mCurrentTimerTask.cancel();
                    mCurrentTimerTask = null;
                }

                if (eventListener != null) {
                    // The listener receives the HTTP status code in the same parameter that
                    // carries WebView error codes for other failures.
                    eventListener.onPageError(view, code, request.getUrl().toString());
                }

                trackPageError(request.getUrl().toString(), code);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            ULog.d("onReceivedSslError code: " + error.getPrimaryError());

            isLoadError = true;
            isLoading = false;

            // 关闭定时器
            if (mCurrentTimerTask != null) {
                mCurrentTimerTask.cancel();
                mCurrentTimerTask = null;
            }

            if (eventListener != null) {
                eventListener.onPageError(view, -11, error.getUrl());
            }

            trackPageError(error.getUrl(), -11);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String uri = request.getUrl().toString();
            ULog.d("interrupt url loading: " + uri);
            HashMap<String, Object> extraMap = new HashMap<>();
            extraMap.put("nav_url", uri);
            track("wv_page_nav", currUrl, extraMap);

            if (uri.startsWith("mailto:")) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                try {
                    mContext.startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    ULog.e("jump mail exception: " + ThrowableExt.stackTraceToString(e));
                }
                return true;
            } else if (uri.startsWith("tel:")) {
                Intent sendIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                try {
                    mContext.startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    ULog.e("jump tel exception: " + ThrowableExt.stackTraceToString(e));
                }
                return true;
            } else if (uri.startsWith("sms:")) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    mContext.startActivity(sendIntent);
                    return true;
                } catch (Exception e) {
                    ULog.e("jump sms exception: " + ThrowableExt.stackTraceToString(e));
                }
                return false;
            } else if (eventListener != null) {
                // Other schemes are delegated; without a listener, false lets the WebView load the
                // URL itself.
                return eventListener.shouldOverrideUrlLoading(view, uri, request.isRedirect());
            }
            return false;
        }
    };

    /**
     * The order matters. A running load is stopped and its finish marked for skipping, the flags
     * are reset, and cookies are synced before the request so it carries them. Then the
     * performance flag is armed and the timeout is scheduled.
     */
    public void loadUrl(String url) {
        if (getWebView() == null) {
            return;
        }

        ULog.d("loadUrl: " + url);
        if (isLoading) {
            getWebView().stopLoading();
            isIgnoreFinish = true;
        }

        originUrl = url;
        resetFlag();
        WebViewCookieManager.INSTANCE.syncCookies(getWebView());
        getWebView().loadUrl(url);
        // Set after the load call; onPageFinished arrives asynchronously on the main thread and
        // still sees it as true.
        needRecordPerformance = true;
        resetLoadTimeoutTask(url);
        track("wv_load_url", originUrl, new HashMap<>());
    }

    /**
     * Unlike loadUrl, reload neither re-syncs cookies nor arms performance recording or tracking;
     * the timeout message carries originUrl, which is null if loadUrl was never called.
     */
    public void reload() {
        if (getWebView() == null) {
            return;
        }

        ULog.d("reload");
        if (isLoading) {
            getWebView().stopLoading();
            isIgnoreFinish = true;
        }

        resetFlag();
        getWebView().reload();
        resetLoadTimeoutTask(originUrl);
    }

    /**
     * Clearing currUrl guarantees the next onPageFinished is treated as a new page, even for the
     * same URL.
     */
    private void resetFlag() {
        startLoadTime = System.currentTimeMillis();
        isLoadError = false;
        currUrl = "";
        isLoading = true;
    }

    /**
     * Any previous task is cancelled before it is replaced, so only one timeout is armed at a
     * time; the delay comes from the core config and is in milliseconds, as Timer.schedule
     * expects.
     */
    private void resetLoadTimeoutTask(String url) {
        if (mCurrentTimerTask != null) {
            mCurrentTimerTask.cancel();
        }

        mCurrentTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts the URL; stopping the WebView happens in the
                // main-looper handler.
                mTimeoutHandler.obtainMessage(1, url).sendToTarget();
            }
        };

        mWaitingTimer.schedule(mCurrentTimerTask, WebViewConfig.getCoreConfig().timeout);
    }

    /**
     * Does nothing when no task is held, so a call after onPageFinished or an error has cleared
     * the task, or a second call for the same load, tracks nothing.
     */
    public void notifyPageFinished() {
        if (mCurrentTimerTask != null) {
            mCurrentTimerTask.cancel();
            mCurrentTimerTask = null;

            Long cost = System.currentTimeMillis() - startLoadTime;

            HashMap<String, Object> extraMap = new HashMap<>();
            extraMap.put("dur", cost);
            track("wv_page_ready", originUrl, extraMap);
        }
    }

    public void registerJsMethod(String methodName, WebViewJsBridge.JsMethod jsMethod) {
        jsBridge.registerJsMethod(methodName, jsMethod);
    }

    public void registerJsMethods(HashMap<String, WebViewJsBridge.JsMethod> jsMethods) {
        jsBridge.registerJsMethods(jsMethods);
    }

    public void notifyJsCallback(String id, String data) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Backslashes are doubled before quotes are escaped; the reverse order would double the
        // backslash just added. Example: data a'b\c becomes the call id('a\'b\\c'). Null data
        // becomes the text "null", and id is inserted unchanged as the function expression.
        String script = "javascript:" + id + "(" + "'" + String.valueOf(data).replace("\\", "\\\\").replace("'", "\\'") + "')";
        evaluateJSSafely(script, null);
    }

    /**
     * Always posts to the main looper, even from the main thread, so the script runs after the
     * current work; if the view is destroyed first, the script is dropped and resultListener is
     * never called.
     */
    public void evaluateJSSafely(String script, ValueCallback<String> resultListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ULog.d("evaluateJSSafely: " + script);
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, resultListener);
                }
            }
        });

    }

    /**
     * Detaches the IME listener first, then removes the view from its parent before destroying it.
     * Afterwards the timer is cancelled and the context is null, so the engine cannot load again;
     * pending timeout messages are removed from the handler.
     */
    public void clean() {
        ULog.i("WebViewEngine clean");
        setImeActivityListener(null);
        if (mWebView != null) {
            ViewGroup viewParent = (ViewGroup) mWebView.getParent();
            if (viewParent != null) {
                viewParent.removeView(mWebView);
            }

            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.clearCache(false);
            mWebView.removeAllViews();
            mWebView.freeMemory();
            mWebView.destroy();
            mWebView = null;
        }
        mContext = null;
        eventListener = null;
        imeActivityListener = null;
        jsBridge.destroy();
        mWaitingTimer.cancel();
        mTimeoutHandler.removeCallbacksAndMessages(null);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    /**
     * Returns the URL of the next history entry, read from a copy before navigating, or "" when
     * the view cannot go forward.
     */
    public String goForward() {
        String url = "";
        if (mWebView != null && mWebView.canGoForward()) {
            WebBackForwardList backForwardList = mWebView.copyBackForwardList();
            if (backForwardList.getSize() != 0) {
                WebHistoryItem item = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() + 1);
                if (item != null) {
                    url = item.getUrl();
                    ULog.d("forward to: " + url);
                }
            }
            mWebView.goForward();
        }

        return url;
    }

    /**
     * Returns the entry that will be shown (current index minus one), or null when the view cannot
     * go back.
     */
    public WebHistoryItem goBack() {
        WebHistoryItem item = null;
        if (mWebView != null && mWebView.canGoBack()) {
            WebBackForwardList backForwardList = mWebView.copyBackForwardList();
            if (backForwardList.getSize() != 0) {
                item = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1);
                ULog.d("forward to: " + item.getUrl());
                mWebView.goBack();
            }
        }

        return item;
    }

    public void registerSafeArea(SafeArea safeArea) {
        if (safeArea != null) {
            // Creates window.WVSDK.ENV if missing, then assigns the SafeArea's string form as a JS
            // expression.
            String script = "if (!window.WVSDK) { window.WVSDK = {} }; if(!window.WVSDK.ENV) { window.WVSDK.ENV = {}}; window.WVSDK.ENV.safearea=" + safeArea;
            evaluateJSSafely(script, null);
        }
    }

    public void registerEnv(String key, String value) {
        // value is inserted as a raw JS expression, so a string must carry its own quotes:
        // registerEnv("theme", "'dark'") sets the text dark, while "dark" would refer to a
        // variable.
        String script = "if (!window.WVSDK) { window.WVSDK = {} }; if(!window.WVSDK.ENV) { window.WVSDK.ENV = {}}; window.WVSDK.ENV." + key + "=" + value;
        evaluateJSSafely(script, null);
    }

    public void changeWebViewLanguage(String lang) {
        if (lang == null) {
            return;
        }
        // Both properties are defined as non-configurable, so the first language set in a document
        // stays for that document; a new navigation starts without them.
        String script = "Object.defineProperty(navigator, 'language', { value: '" + lang + "', configurable: false }); ";
        evaluateJSSafely(script, null);
        script = "Object.defineProperty(navigator, 'languages', { value: ['" + lang + "'], configurable: false }); ";
        evaluateJSSafely(script, null);
    }

    public void notifyLocalServerPort(int port) {
        // Exposes the port as a number under window.WVSDK.ENV.assetsPort, creating the namespace
        // first if needed.
        String script = "if (!window.WVSDK) { window.WVSDK = {} }; if(!window.WVSDK.ENV) { window.WVSDK.ENV = {}}; window.WVSDK.ENV.assetsPort=" + port;
        evaluateJSSafely(script, null);
    }

    public String getOriginUrl() {
        return originUrl;
    }

    /**
     * Returns "" while a load is in progress and before its first handled finish.
     */
    public String getCurrUrl() {
        return currUrl;
    }

    /**
     * 基本功能
     */

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        // Passes no result callback, so if the page has no WVSDK.API the script fails in the page
        // and nothing is reported back.
        ULog.d("onAppForeground");
        UserActionMonitor.onAppForeground();
        evaluateJSSafely("window.WVSDK.API['appWillEnterForeground']()", null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        ULog.d("onAppBackground");
        UserActionMonitor.onAppBackground();
        evaluateJSSafely("window.WVSDK.API['appDidEnterBackground']()", null);
    }

    public void showWebToast(String type, String message) {
        ULog.d("showWebToast: " + message);
        // Sent through evaluateJSSafely, so it may be called from any thread.
        evaluateJSSafely("window.WVSDK.API['toast']({type:\"" + type + "\",message:\"" + message + "\"})", null);
    }

    /**
     * 通用JsApi
     */

    public void jsTrack(JsMethodParam param) {
        try {
            // Expects JSON like {"eventName":"x","property":{"k":1}}. A missing eventName or
            // property throws inside the try, and the event is logged and dropped; property values
            // are copied as their JSON types.
            JSONObject paramJsonObject = new JSONObject(param.data);
            String eventName = paramJsonObject.getString("eventName");
            JSONObject eventPropsJsonObject = paramJsonObject.getJSONObject("property");
            HashMap<String, Object> eventProps = new HashMap<>();
            Iterator<String> it = eventPropsJsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                eventProps.put(key, eventPropsJsonObject.opt(key));
            }
            EventLogManager.jsTrack(eventName, eventProps);
        } catch (Exception e) {
            ULog.e("jsTrack exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    private void recordH5PerformanceData(String url) {
        // Runs the timing script once per loadUrl. evaluateJavascript returns the object as JSON
        // text, or "null" if the script yields nothing, and that case tracks nothing.
        if (needRecordPerformance) {
            needRecordPerformance = false;
            String script = "(function() {" +
                    " var timing = window.performance.timing;" +
                    " return {" +
                    "   dns: timing.domainLookupEnd - timing.domainLookupStart," +
                    "   tcp: timing.connectEnd - timing.connectStart," +
                    "   request: timing.responseStart - timing.requestStart," +
                    "   response: timing.responseEnd - timing.responseStart," +
                    "   dom_ready: timing.domComplete - timing.navigationStart," +
                    "   total: timing.loadEventEnd - timing.navigationStart" +
                    " }; })();";
            evaluateJSSafely(script, data -> {
                try {
                    ULog.d("performance callback: " + data);
                    HashMap<String, Object> extraMap = new HashMap<>();
                    if (data != null && !"null".equals(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt gives 0 for any missing or non-numeric field, so a partial result
                        // still produces an event.
                        extraMap.put("dns", jsonObject.optInt("dns"));
                        extraMap.put("tcp", jsonObject.optInt("tcp"));
                        extraMap.put("request", jsonObject.optInt("request"));
                        extraMap.put("response", jsonObject.optInt("response"));
                        extraMap.put("dom_ready", jsonObject.optInt("dom_ready"));
                        extraMap.put("total", jsonObject.optInt("total"));
                        track("wv_page_perf", url, extraMap);
                    }
                } catch (Exception e) {
                    ULog.e("parse performance data exception: " + ThrowableExt.stackTraceToString(e));
                }
            });
        }
    }

    /**
     * The caller's map is modified in place, and shared extra values overwrite keys of the same
     * name. Example: shared {type:mini} merged into {dur:120} sends {dur:120, type:mini}.
     */
    public void track(String eventName, String url, HashMap<String, Object> extraMap) {
        if (!this.extraMap.isEmpty()) {
            extraMap.putAll(this.extraMap);
        }
        EventLogManager.track(eventName, url, "", extraMap);
    }

    public void jsNotifyUserAction(JsMethodParam param) {
        ULog.d("jsNotifyUserAction data: " + param.data);
        // The JS payload is only logged; any call to "active" counts as user activity.
        notifyUserAction();
    }

    public void notifyUserAction() {
        Object cate = extraMap.get("type");
        // Maps the shared "type" value: "mini" gives "miniwebview", "app" gives "webapp", and
        // anything else, including absent, gives "".
        String category = "mini".equals(cate) ? "miniwebview" : "app".equals(cate) ? "webapp" : "";
        Object targetObj = extraMap.get("target");
        String target = targetObj == null ? "" : String.valueOf(targetObj);
        UserActionMonitor.notifyPageActive(new ActivePage(category, target, originUrl != null ? originUrl : ""));
    }
}
