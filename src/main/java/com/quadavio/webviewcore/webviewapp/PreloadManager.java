/*
 * Preloads web pages in the background with one hidden WebViewEngine, loading queued URLs one at a
 * time. preload adds a URL on the main thread and starts the chain if it is idle. Each finish,
 * error or timeout event from the engine reports to that URL's callback and then calls
 * wakeUpPreload to load the next URL. When the queue is empty, the engine is cleaned and dropped,
 * and a later preload creates a new one. URLs that finished loading are kept in preloadedList for
 * isUrlPreloaded.
 */
package com.quadavio.webviewcore.webviewapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavio.webviewcore.bean.WebViewInitError;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.engine.WebViewEngineEventListener;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PreloadManager {

    private static WebViewEngine webView;
    private static ConcurrentLinkedQueue<String> preloadQueue = new ConcurrentLinkedQueue<>();
    private static HashMap<String, IPreloadCallback> preloadListenerMap = new HashMap<>();
    public static ArrayList<String> preloadedList = new ArrayList<>();
    /**
     * True from the first queued load until the queue drains or engine setup fails. It keeps
     * preload from starting a second load chain while one is running.
     */
    private static boolean isLoading = false;
    /**
     * URL of the load in progress. The engine callbacks use it, not their url argument, to find
     * the listener and report.
     */
    private static String currPreloadUrl = "";

    /**
     * 预加载url
     */
    public static void preload(Context context, String url, IPreloadCallback listener) {
        // Posting to the main thread lets preload be called from any thread, because the queue is
        // read and the WebView engine is created and loaded inside this block.
        ThreadUtils.postOnUi(() -> {
            // Only URLs still waiting in the queue count as duplicates, so a URL that is loading
            // or already preloaded can be queued again.
            if (preloadQueue.contains(url)) {
                ULog.i(url + " has exist in preload queue");
                return;
            }
            if (TextUtils.isEmpty(url)) {
                ULog.i("preload url is empty");
                return;
            }
            preloadQueue.offer(url);
            preloadListenerMap.put(url, listener);
            if (!isLoading) {
                wakeUpPreload(context);
            }
        });
    }

    /**
     * 通知某个url将要展示
     *
     * @param url 要快速展示的url
     */
    public static void notifyUrlDisplay(String url) {
        //如果有预加载，将预加载取消
        preloadQueue.remove(url);
        // Once the listener is gone, a URL that is already loading still finishes but fires no
        // callback. It is still added to preloadedList.
        preloadListenerMap.remove(url);
    }


    /**
     * 唤醒预加载
     */
    private static void wakeUpPreload(Context context) {
        // The context is used only here, when the engine has to be created. Engine callbacks pass
        // null and rely on the engine still being set.
        if (webView == null) {
            webView = new WebViewEngine(context, false, false);
            webView.putExtraData("type", "preload");
            webView.setEventListener(webViewListener);
        }
        if (!preloadQueue.isEmpty()) {
            isLoading = true;
            currPreloadUrl = preloadQueue.poll();
            // The listener stays in the map until a finish, error or timeout event removes it.
            IPreloadCallback listener = preloadListenerMap.get(currPreloadUrl);
            if (listener != null) {
                listener.onPreloadStarted(currPreloadUrl);
            }
            webView.loadUrl(currPreloadUrl);
            HashMap<String, Object> data = new HashMap<>();
            webView.track("preload_wv_start", currPreloadUrl, data);
        } else {
            ULog.d("preload all finish");
            // Draining the queue ends the chain. The engine is cleaned and nulled, so the next
            // preload builds a fresh one with its own context.
            webView.clean();
            webView = null;
            isLoading = false;
        }
    }

    private static WebViewEngineEventListener webViewListener = new WebViewEngineEventListener() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ULog.d("preload onReceivedTitle: " + title);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            ULog.d("preload onPageStarted: " + url);
        }

        @Override
        public void onPageError(WebView view, int errorCode, String description) {
            ULog.d("preload onPageError: " + description + ", errorCode: " + errorCode);
            // The listener is removed only after a callback fires. The chain moves on either way,
            // so one failing URL does not stall the rest.
            IPreloadCallback callback = preloadListenerMap.get(currPreloadUrl);
            if (callback != null) {
                callback.onPreloadFailed(currPreloadUrl, errorCode);
                preloadListenerMap.remove(currPreloadUrl);
            }
            wakeUpPreload(null);
        }

        @Override
        public void onInitWebViewError(WebViewInitError error, String description) {
            // Setup failure resets to idle. URLs left in the queue start loading after the next
            // preload call creates a new engine.
            webView.clean();
            webView = null;
            isLoading = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ULog.d("preload onPageFinished: " + url);
            // Recorded before the listener is notified, so isUrlPreloaded already returns true
            // inside onPreloadFinished.
            preloadedList.add(currPreloadUrl);
            IPreloadCallback callback = preloadListenerMap.get(currPreloadUrl);
            if (callback != null) {
                callback.onPreloadFinished(currPreloadUrl);
                preloadListenerMap.remove(currPreloadUrl);
            }
            HashMap<String, Object> data = new HashMap<>();
            webView.track("preload_wv_done", currPreloadUrl, data);
            wakeUpPreload(null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url, Boolean hasRedirect) {
            // Returning false leaves every navigation to the engine's default handling.
            return false;
        }

        @Override
        public void onPageTimeout(WebView view, String url) {
            ULog.d("preload onPageTimeout: " + url);
            IPreloadCallback callback = preloadListenerMap.get(currPreloadUrl);
            if (callback != null) {
                // -8: timeout error code
                callback.onPreloadFailed(currPreloadUrl, WebViewClient.ERROR_TIMEOUT);
                preloadListenerMap.remove(currPreloadUrl);
            }
            wakeUpPreload(null);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return false;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            return false;
        }
    };

    public static boolean isUrlPreloaded(String url) {
        // Matches exact URL strings, and nothing in this class removes entries from the list.
        return preloadedList.contains(url);
    }
}
