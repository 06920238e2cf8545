/*
 * Static entry point that opens a page in MiniWebViewActivity. open checks its inputs, falls back
 * to the global config, and passes the listener and the page's JS methods to the activity through
 * static state. It then starts the activity with the config as intent extras and applies the enter
 * transition. Each outcome is tracked through EventLogManager as an open event or an open-failed
 * event.
 */
package com.quadavio.webviewcore.miniwebview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.bean.MiniWebViewExtraConfig;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.webviewcore.utils.ReflectUtils;

import java.util.HashMap;

/**
 * MiniWebView 对外接口：以 MiniWebViewActivity 打开一个网页
 */
public class MiniWebView {

    /**
     * Extra JS methods of the page being opened, registered by MiniWebViewActivity.
     */
    public static HashMap<String, WebViewJsBridge.JsMethod> currJsMethodMap = new HashMap<>();

    /**
     * A null config takes the global mini web view config; a null extConfig adds no JS method.
     * Without an activity or URL nothing opens and the listener gets onOpenFailed.
     */
    public static void open(Activity activity, String url, WebViewConfig.MiniWebViewConfig config,
                            MiniWebViewExtraConfig extConfig, MiniWebViewEventListener listener) {
        // Shared by every outcome: it stays empty for the open event and holds the reason on a
        // failure.
        HashMap<String, Object> map = new HashMap<>();
        if (activity == null || TextUtils.isEmpty(url)) {
            // When the activity and the URL are both missing, the activity message is the one
            // reported.
            String msg = activity == null ? "activity is null" : "url is empty";
            ULog.e("open mini web failed: " + msg);
            map.put(Constants.EventLogKey.KEY_REASON, msg);
            EventLogManager.track(Constants.EventName.EVENT_MINI_WEB_OPEN_FAILED, url, "", map);
            if (listener != null) {
                listener.onOpenFailed(msg);
            }
            return;
        }
        if (config == null) {
            config = WebViewConfig.getMiniWebViewConfig();
        }
        MiniWebViewActivity.setEventListener(listener);
        // Replaced on every open with a copy of the map, so later changes to extConfig do not
        // reach it.
        currJsMethodMap = extConfig != null ? new HashMap<>(extConfig.jsMethodMap) : new HashMap<>();
        Intent intent = new Intent(activity, MiniWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("orientation", config.orientation);
        intent.putExtra("theme_mode", config.themeMode);
        intent.putExtra("animation", config.enterAnimation);
        intent.putExtra("title_bar", config.isTitleBarVisible);
        try {
            activity.startActivity(intent);
            // SLIDE_UP plays hg_wv_activity_enter, DEFAULT passes 0, 0 to turn the transition off,
            // and any other value leaves the system transition.
            if (config.enterAnimation == Constants.EnterAnimation.SLIDE_UP) {
                activity.overridePendingTransition(R.anim.hg_wv_activity_enter, R.anim.hg_wv_activity_fake);
            } else if (config.enterAnimation == Constants.EnterAnimation.DEFAULT) {
                activity.overridePendingTransition(0, 0);
            }
            // Tracked only after startActivity returns without throwing.
            EventLogManager.track(Constants.EventName.EVENT_MINI_WEB_OPEN, url, "", map);
        } catch (Exception e) {
            ULog.e("open mini web exception: " + e);
            // String.valueOf turns a null exception message into the text null.
            map.put(Constants.EventLogKey.KEY_REASON, String.valueOf(e.getMessage()));
            EventLogManager.track(Constants.EventName.EVENT_MINI_WEB_OPEN_FAILED, url, "", map);
            if (listener != null) {
                listener.onOpenFailed(String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Opens on the Unity player's current activity.
     */
    public static void openForUnity(String url, WebViewConfig.MiniWebViewConfig config, MiniWebViewEventListener listener) {
        // No extra config is passed, so Unity callers get no extra JS methods. If no activity is
        // found, open reports activity is null.
        open(ReflectUtils.reflectUnityCurrActivity(), url, config, null, listener);
    }

    /**
     * Closes every open mini web view of the app.
     */
    public static void close() {
        MiniWebViewActivity.close();
    }
}
