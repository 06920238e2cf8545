/*
 * Routes WebView SDK events into one shared static event logger. init picks an app id from the
 * SDK's region and environment and creates that logger. track adds the page and resource URLs to
 * the caller's map and hands it to jsTrack. jsTrack stamps the SDK version and sends the event.
 * All three depend on the same static field, which stays null until init succeeds. While it is
 * null, jsTrack returns before stamping or sending, but track has already put the URLs into the
 * map.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.log.ULog;

import java.util.HashMap;

/**
 * Sends the WebView SDK's events through the event log SDK.
 */
public class EventLogManager {

    private static final String APP_ID_TEST = "YOUR_WV_APP_ID_TEST";
    private static final String APP_ID = "YOUR_WV_APP_ID";
    private static final String APP_ID_SG_TEST = "YOUR_WV_APP_ID_SG_TEST";
    private static final String APP_ID_SG = "YOUR_WV_APP_ID_SG";

    private static EventLog mEventLog;

    /**
     * Only the first call creates the logger. Any env other than "prod" selects the test app id;
     * a region other than "cn" or "sg" leaves the logger unset, and events are then dropped.
     */
    public static void init(Context context) {
        // A later call keeps the first logger even if the SDK's region or environment has changed
        // since.
        if (mEventLog != null) {
            return;
        }
        boolean isProd = "prod".equals(WebViewSdk.getEnv());
        String appId = "";
        if ("cn".equals(WebViewSdk.getRegion())) {
            // For example, region "cn" with env "dev" takes the non-prod branch and gives
            // APP_ID_TEST.
            appId = isProd ? APP_ID : APP_ID_TEST;
        } else if ("sg".equals(WebViewSdk.getRegion())) {
            appId = isProd ? APP_ID_SG : APP_ID_SG_TEST;
        }
        if (!TextUtils.isEmpty(appId)) {
            mEventLog = EventLog.getInstance(context, appId, WebViewSdk.getRegion());
        }
    }

    /**
     * Adds the SDK version, the page URL and the resource URL (when given) to the caller's map.
     */
    public static void track(String eventName, String url, String resUrl, HashMap<String, Object> paramMap) {
        // Null or empty URLs are skipped rather than stored as empty values, so a key already in
        // the map keeps its old value.
        if (!TextUtils.isEmpty(url)) {
            paramMap.put(Constants.EventLogKey.KEY_URL, url);
        }
        if (!TextUtils.isEmpty(resUrl)) {
            paramMap.put(Constants.EventLogKey.KEY_RES_URL, resUrl);
        }
        jsTrack(eventName, paramMap);
    }

    /**
     * An event named by the page, with its own properties.
     */
    public static void jsTrack(String eventName, HashMap<String, Object> paramMap) {
        if (mEventLog == null) {
            return;
        }
        // Put last, after the caller's and page's values, so it overwrites any SDK version key
        // they supplied.
        paramMap.put(Constants.EventLogKey.KEY_SDK_VERSION, Constants.SDK_VERSION);
        ULog.d("track event [" + eventName + "] content:" + paramMap);
        mEventLog.event(eventName, paramMap);
    }
}
