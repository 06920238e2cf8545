/*
 * A static facade sets up and drives a bulletin feature shown in a web view. Callers first store
 * the context and configuration (channel, sub-channel, env, language, region, server, token). Then
 * initSync checks that configuration once, and on success starts the cache, the push channel, page
 * preloads and info requests. Opening a bulletin turns a type name into a URL and keeps one
 * BulletinWebViewAppWrapper in a static field, which blocks further opens until it is cleared.
 * Red-dot queries, refresh requests and toasts return early until init succeeds. Red-dot changes
 * and scheme jumps reach one replaceable listener, either a caller's interface or a native-bridge
 * callback fed JSON.
 */
package com.quadavio.bulletin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.bulletin.bean.BulletinRedDotResult;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.bulletin.bean.OpenBulletinEvent;
import com.quadavio.bulletin.repo.BulletinCacheManager;
import com.quadavio.bulletin.request.BulletinPushManager;
import com.quadavio.bulletin.request.BulletinRequestManager;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The class mixes static state with a few instance methods reached through getInstance. The
 * instance has no fields of its own, so every method reads and writes the same static fields.
 */
public class BulletinSdk {
    private BulletinSdk() {
    }

    /**
     * The JVM initializes this holder class on the first getInstance call. That gives a lazily
     * built single instance without explicit locking.
     */
    private static class SingletonHolder {
        private static final BulletinSdk INSTANCE = new BulletinSdk();
    }

    public static BulletinSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holds the one bulletin currently shown. While it is non-null, openBulletin refuses to open
     * another; closeBulletin and notifyWebAppClose clear it.
     */
    private static BulletinWebViewAppWrapper bulletinWebView;
    /**
     * Set only by initSync after its checks pass. Once true, the setup methods return early and
     * initSync skips straight to reporting success.
     */
    public static boolean hasInit;
    /**
     * Left true, initSync loads the bulletin config from assets. setupSDKConfig clears it so the
     * JSON config it parsed is not overwritten.
     */
    public static boolean needReadAssetsConfig = true;

    public static Context application;

    /**
     * -1 means unset and fails initSync. optInt gives 0 when the key is missing, so a config
     * without "channel" stores 0 and passes that check.
     */
    public static int channel = -1;

    /**
     * Null fails initSync. optString gives "" for a missing key, which passes initSync but still
     * fails checkBulletinParamsReady for targets that list "subChannel".
     */
    public static String subChannel;

    public static String env;

    /**
     * initSync never checks this field; it only holds back targets whose paramList names
     * "language".
     */
    public static String language;

    public static String region;

    /**
     * setToken stores this without starting any request; it holds back targets that list "token"
     * until it is non-empty.
     */
    public static String token;

    public static String server;

    /**
     * Each register call replaces this listener. The notify methods do nothing while it is null.
     */
    public static IBulletinEventListener eventListener;

    public static void setContext(final Context context) {
        ULog.d("[init] setContext");
        // Keeping the application context rather than the passed one means a passed Activity is
        // not held by this static field.
        application = context.getApplicationContext();
    }

    /**
     * Records env and reads region, channel and subChannel from the module config; sdkConfig is
     * not read. After init it changes nothing. A null moduleConfig throws inside the try, which is
     * logged, and the three fields keep their old values.
     */
    public static void setupGlobalConfig(String env, JSONObject moduleConfig, JSONObject sdkConfig) {
        ULog.d("[init] setupGlobalConfig env: " + env);
        if (hasInit) {
            return;
        }
        BulletinSdk.env = env;
        try {
            region = moduleConfig.optString("region");
            channel = moduleConfig.optInt("channel");
            subChannel = moduleConfig.optString("subChannel");
        } catch (Exception e) {
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * Same as the other overload but leaves env alone, so env must come from that overload or from
     * setupSDKConfig before initSync.
     */
    public static void setupGlobalConfig(JSONObject moduleConfig) {
        ULog.d("[init] setupGlobalConfig");
        if (hasInit) {
            return;
        }
        try {
            region = moduleConfig.optString("region");
            channel = moduleConfig.optInt("channel");
            subChannel = moduleConfig.optString("subChannel");
        } catch (Exception e) {
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * Records env and parses assetConfig as the bulletin config. Clearing needReadAssetsConfig
     * stops initSync from parsing the assets config on top of it. Ignored once init has succeeded.
     */
    public static void setupSDKConfig(String env, JSONObject assetConfig, JSONObject commonConfig) {
        ULog.d("[init] setupSDKConfig env: " + env);
        if (hasInit) {
            return;
        }
        BulletinSdk.env = env;

        needReadAssetsConfig = false;
        ULog.i("[init] sdk read config from json");
        BulletinConfigManager.parseConfigFromJson(assetConfig);
    }

    /**
     * Returns 0 on success or if already initialized, and -1 when the config check fails. A failed
     * call leaves hasInit false, so a later call retries the whole sequence, asset reading
     * included.
     */
    public static int initSync() {
        if (!hasInit) {
            if (needReadAssetsConfig && application != null) {
                ULog.i("[init] sdk read config from assets");
                // Runs before the check below, because that check needs getBulletinConfig to be
                // non-null.
                BulletinConfigManager.parseFromAsserts(application);
            }

            if (application != null) {
                // Set up before the config check so the sdk_init_failed event can still be tracked
                // when the check fails.
                BulletinEventLogManager.init(application);
            }

            // Only channel, subChannel, env, context and the parsed config are required here;
            // language, region, server and token may still be unset.
            if (channel == -1 || subChannel == null || env == null ||
                    application == null || BulletinConfigManager.getBulletinConfig() == null) {
                ULog.e("[init] sdk config invalid");
                String msg = "sdk config invalid: " +
                        "channel: " + channel +
                        ", subChannel: " + subChannel +
                        ", env: " + env +
                        ", lanuage: " + language +
                        ", context" + application +
                        ", config: "  + BulletinConfigManager.getBulletinConfig();
                HashMap<String, Object> eventData = new HashMap<>();
                eventData.put("error_code", -1);
                eventData.put("error_message", msg);
                BulletinEventLogManager.track("sdk_init_failed", "", eventData);
                return -1;
            }
            // Must be set before the preload calls, since preloadBulletinInfo returns at once
            // while hasInit is false.
            hasInit = true;

            BulletinCacheManager.getInstance().init();

            BulletinPushManager.initPushChannel();

            preloadBulletin();

            // An empty param name selects every configured target, each still gated by
            // checkBulletinParamsReady.
            preloadBulletinInfo("");

            try {
                JSONObject paramsJson = new JSONObject();
                // The channel is sent as a string, for example 3 becomes "3". org.json put with a
                // null value stores no key, so an unset language or region is left out of
                // params_str.
                paramsJson.put("channel", channel + "");
                paramsJson.put("sub_channel", subChannel);
                paramsJson.put("language", language);
                paramsJson.put("region", region);
                if (!TextUtils.isEmpty(server)) {
                    paramsJson.put("server", server);
                }
                if (!TextUtils.isEmpty(token)) {
                    paramsJson.put("token", token);
                }

                HashMap<String, Object> eventData = new HashMap<>();
                eventData.put("params_str", paramsJson.toString());
                BulletinEventLogManager.track("sdk_params_set", "", eventData);
            } catch (Throwable e) {
                ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(e));
            }

        }

        // Reached both by a first successful init and by every later call after init, so
        // sdk_init_success can be logged more than once.
        HashMap<String, Object> eventData = new HashMap<>();
        BulletinEventLogManager.track("sdk_init_success", "", eventData);
        return 0;
    }

    /**
     * The sdk_params_set event is tracked on every call, even an empty or repeated value. Only a
     * new, non-empty language is stored and triggers requests for targets that list "language".
     * Example: setLanguage("en") twice tracks twice but requests once. Before init, the value is
     * just stored and init's preload uses it.
     */
    public void setLanguage(String language) {
        ULog.d("[init] setLanguage: " + language);

        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("language", language);

            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("params_str", paramsJson.toString());
            BulletinEventLogManager.track("sdk_params_set", "", eventData);
        } catch (Throwable e) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(e));
        }

        // An empty or null value is ignored, so the previous language stays in effect.
        if (TextUtils.isEmpty(language) || language.equals(BulletinSdk.language)) {
            return;
        }

        BulletinSdk.language = language;
        preloadBulletinInfo("language");
    }

    /**
     * Works like setLanguage: the event is always tracked, and a new non-empty server re-requests
     * info for targets listing "server".
     */
    public void setServer(String server) {
        ULog.d("[init] setServer: " + server);

        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("server", server);

            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("params_str", paramsJson.toString());
            BulletinEventLogManager.track("sdk_params_set", "", eventData);
        } catch (Throwable e) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(e));
        }

        if (TextUtils.isEmpty(server) || server.equals(BulletinSdk.server)) {
            return;
        }

        BulletinSdk.server = server;
        preloadBulletinInfo("server");
    }

    /**
     * Tracks the event, then stores only a new, non-empty token. No info request follows, so
     * waiting targets pick it up at the next preload pass or refresh.
     */
    public void setToken(String token) {
        ULog.d("[init] setToken");

        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("token", token);

            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("params_str", paramsJson.toString());
            BulletinEventLogManager.track("sdk_params_set", "", eventData);
        } catch (Throwable e) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(e));
        }

        if (TextUtils.isEmpty(token) || token.equals(BulletinSdk.token)) {
            return;
        }
        BulletinSdk.token = token;
    }

    /**
     * Passes a null parent, which sends the wrapper down its no-Activity openBulletin path.
     */
    public static void openBulletin(String typeName,
                                    final HGNativeCallback callback,
                                    final HGNativeCallback nbEventCallback) {
        openBulletin(null, typeName, callback, nbEventCallback);
    }

    /**
     * Adapts native-bridge callbacks to the SDK's callback interfaces, then delegates to the main
     * openBulletin.
     */
    public static void openBulletin(Activity parentActivity,
                                    String typeName,
                                    final HGNativeCallback callback,
                                    final HGNativeCallback nbEventCallback) {
        // Adapts the result to the native bridge. The msg argument is dropped, and only code and
        // errorCode are forwarded.
        IBulletinOpenResultCallback res = new IBulletinOpenResultCallback() {
            @Override
            public void onResult(int code, Integer errorCode, String msg) {
                WebViewSdk.callbackNativeBridge(callback, code, errorCode, null);
            }
        };

        // Each open event is forwarded as the string from toJsonStr; with no nbEventCallback the
        // events are dropped.
        IBulletinOpenEventCallback eventCallback = new IBulletinOpenEventCallback() {
            @Override
            public void onEvent(OpenBulletinEvent event) {
                if (nbEventCallback != null) {
                    nbEventCallback.onResult(event.toJsonStr());
                }
            }
        };

        openBulletin(parentActivity, typeName, res, eventCallback);
    }

    /**
     * Every call tracks bulletin_open_request first. Then the checks run in order: not
     * initialized, unknown type, already open. Each failure reports ERROR with its own error code
     * and tracks bulletin_open_failed. On success the wrapper takes over both callbacks; nothing
     * is reported from here.
     */
    public static void openBulletin(Activity parentActivity,
                                    String typeName,
                                    IBulletinOpenResultCallback callback,
                                    IBulletinOpenEventCallback eventCallback) {
        ULog.i("openBulletin: " + typeName);

        HashMap<String, Object> eventData = new HashMap<>();
        BulletinEventLogManager.track("bulletin_open_request", typeName, eventData);

        if (!hasInit) {
            ULog.i("sdk not init");
            if (callback != null) {
                callback.onResult(BulletinConstants.OpenBulletinCode.ERROR,
                        BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR,
                        null);
            }

            eventData = new HashMap<>();
            eventData.put("error_code", BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR);
            eventData.put("error_message", "sdk not init");
            BulletinEventLogManager.track("bulletin_open_failed", typeName, eventData);
            return;
        }

        // A null or empty URL means the config has no target for this type name, reported as
        // TYPE_ERROR.
        String url = BulletinConfigManager.generateTargetUrl(typeName);
        if (TextUtils.isEmpty(url)) {
            ULog.e("url is empty");
            if (callback != null) {
                callback.onResult(BulletinConstants.OpenBulletinCode.ERROR,
                        BulletinConstants.OpenBulletinErrorCode.TYPE_ERROR,
                        null);
            }

            eventData = new HashMap<>();
            eventData.put("error_code", BulletinConstants.OpenBulletinErrorCode.TYPE_ERROR);
            eventData.put("error_message", "type not exist");
            BulletinEventLogManager.track("bulletin_open_failed", typeName, eventData);
            return;
        }

        // webview is opening
        if (bulletinWebView != null) {
            // This reuses INTERNAL_ERROR, the code for an uninitialized SDK; only the tracked
            // error_message tells the two cases apart.
            ULog.e("bulletin is opening");
            if (callback != null) {
                callback.onResult(BulletinConstants.OpenBulletinCode.ERROR,
                        BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR,
                        null);
            }

            eventData = new HashMap<>();
            eventData.put("error_code", BulletinConstants.OpenBulletinErrorCode.INTERNAL_ERROR);
            eventData.put("error_message", "bulletin is opening");
            eventData.put("url", url);
            BulletinEventLogManager.track("bulletin_open_failed", typeName, eventData);
            return;
        }

        // The field is assigned before the page opens, so a nested openBulletin made during
        // opening is refused.
        bulletinWebView = new BulletinWebViewAppWrapper(typeName, url, callback, eventCallback);

        if (parentActivity != null) {
            bulletinWebView.openBulletin(parentActivity);
        } else {
            bulletinWebView.openBulletin();
        }
    }

    /**
     * Before init, bulletinWebView cannot have been set, so returning early loses nothing.
     * Afterwards it closes and forgets any open bulletin.
     */
    public static void closeBulletin() {
        ULog.i("closeBulletin");

        // sdk not init
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }

        if (bulletinWebView != null) {
            bulletinWebView.closeBulletin();
            bulletinWebView = null;
        }
    }

    /**
     * Returns a JSON string, the default result for the type name when not initialized or when
     * transTypeName2Type gives a negative type. The reddot_status_query event is tracked only for
     * a valid type.
     */
    public static String getRedDotState(String typeName) {
        ULog.i("getRedDotState： " + typeName);

        // sdk not init
        if (!hasInit) {
            ULog.i("sdk not init");
            return BulletinRedDotResult.obtainDefaultJson(typeName);
        }

        int type = BulletinConfigManager.transTypeName2Type(typeName);
        if (type >= 0) {
            BulletinRedDotResult result = BulletinRedDotManager.getCurrRedDotState(type);

            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("reddot_status", result.showRedDot);
            eventData.put("popup_status", result.showPopup);
            BulletinEventLogManager.track("reddot_status_query", typeName, eventData);

            ULog.i("getRedDotState result:  " + result);
            return result.toString();
        } else {
            return BulletinRedDotResult.obtainDefaultJson(typeName);
        }
    }

    /**
     * A null callback returns without posting. Otherwise the lookup runs on the UI thread and its
     * string goes to the callback.
     */
    public static void getRedDotStateAsync(String typeName, HGNativeCallback callback) {
        if (callback == null) {
            return;
        }
        ThreadUtils.postOnUi(() -> {
            String result = getRedDotState(typeName);
            callback.onResult(result);
        });
    }

    /**
     * Requests popup and red-dot info for one type as an active request. Unlike
     * preloadBulletinInfo, it does not first check that the target's parameters are set.
     */
    public static void requestPopupAndRedDot(String typeName) {
        ULog.i("requestPopupAndRedDot: " + typeName);

        // sdk not init
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }

        int type = BulletinConfigManager.transTypeName2Type(typeName);

        if (type >= 0) {
            HashMap<String, Object> eventData = new HashMap<>();
            BulletinEventLogManager.track("reddot_refresh_request", typeName, eventData);

            BulletinRequestManager.getInstance().requestBulletinInfo(new BulletinRequestManager.BulletinRedDotRequest(type, BulletinRequestManager.RequestSource.ACTIVE_REQUEST));
        } else {
            ULog.e("requestPopupAndRedDot but type invalid");
        }
    }

    /**
     * Maps level 0 to "info", 1 to "warn" and 2 to "error"; for example 1 gives "warn". Other
     * levels are logged and dropped. With no open bulletin the toast is neither shown nor tracked.
     */
    public static void showWebToast(int level, String message) {
        ULog.i("showWebToast： level:" + level + ", msg:" + message);

        // sdk not init
        if (!hasInit) {
            ULog.i("sdk not init");
            return;
        }

        if (bulletinWebView != null) {
            String toastLevel;
            switch (level) {
                case 0:
                    toastLevel = "info";
                    break;
                case 1:
                    toastLevel = "warn";
                    break;
                case 2:
                    toastLevel = "error";
                    break;
                default:
                    ULog.e("showWebToast level invalid");
                    return;
            }

            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("toast_level", toastLevel);
            eventData.put("toast_message", message);
            BulletinEventLogManager.track("toast_show", bulletinWebView.getTypeName(), eventData);

            bulletinWebView.showWebToast(toastLevel, message);
        }
    }

    /**
     * Called only from initSync after its check, so getBulletinConfig is non-null here. Each
     * target flagged needPreload starts a web preload, and its callbacks track start, success or
     * failure under that target's typeName.
     */
    private static void preloadBulletin() {
        List<BulletinTarget> bulletinList = BulletinConfigManager.getBulletinConfig().bulletinList;
        for (BulletinTarget target : bulletinList) {
            if (target.needPreload) {
                ULog.d("[init] preload: " + target.entry);
                WebViewSdk.preload(target.entry, new IPreloadCallback() {
                    @Override
                    public void onPreloadStarted(String url) {
                        ULog.d("[init] preload start: " + url);

                        HashMap<String, Object> eventData = new HashMap<>();
                        BulletinEventLogManager.track("bulletin_preload_start", target.typeName, eventData);
                    }

                    @Override
                    public void onPreloadFinished(String url) {
                        ULog.d("[init] preload finished: " + url);

                        HashMap<String, Object> eventData = new HashMap<>();
                        BulletinEventLogManager.track("bulletin_preload_success", target.typeName, eventData);
                    }

                    @Override
                    public void onPreloadFailed(String url, int error) {
                        ULog.e("[init] preload failed: " + error + ", url: " + url);

                        HashMap<String, Object> eventData = new HashMap<>();
                        eventData.put("error_code", error);
                        eventData.put("error_message", "");
                        BulletinEventLogManager.track("bulletin_preload_failed", target.typeName, eventData);
                    }
                });
            }
        }
    }

    /**
     * With an empty name, every target is considered; otherwise only targets whose paramList
     * contains that name. Example: after setServer("s1"), only targets listing "server" are
     * requested, and only if all their other listed parameters are also set.
     */
    private static void preloadBulletinInfo(String paramName) {
        // sdk not init
        if (!hasInit) {
            return;
        }

        List<BulletinTarget> bulletinList = BulletinConfigManager.getBulletinConfig().bulletinList;
        for (BulletinTarget target : bulletinList) {
            if (TextUtils.isEmpty(paramName) || target.paramList.contains(paramName)) {
                if (checkBulletinParamsReady(target)) {
                    ULog.d("[init] preloadInfo: " + target.type);
                    BulletinRequestManager.getInstance().requestBulletinInfo(new BulletinRequestManager.BulletinRedDotRequest(target.type, BulletinRequestManager.RequestSource.ACTIVE_REQUEST));
                }
            }
        }
    }

    /**
     * Returns false as soon as a parameter the target lists is unset: channel still -1, or an
     * empty or null string for the others. Region and env are never checked. Example: paramList
     * ["language", "token"] with token null gives false.
     */
    private static boolean checkBulletinParamsReady(BulletinTarget target) {
        if (target.paramList.contains("channel")) {
            if (channel == -1) {
                return false;
            }
        }

        if (target.paramList.contains("subChannel")) {
            if (TextUtils.isEmpty(subChannel)) {
                return false;
            }
        }

        if (target.paramList.contains("language")) {
            if (TextUtils.isEmpty(language)) {
                return false;
            }
        }
        if (target.paramList.contains("server")) {
            if (TextUtils.isEmpty(server)) {
                return false;
            }
        }
        if (target.paramList.contains("token")) {
            if (TextUtils.isEmpty(token)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces any earlier listener. Each event goes to the native callback as {"eventCode": ...,
     * "data": ...}; for scheme jumps, data is {"url": ...}. A null nbEventCallback still installs
     * a listener, which builds the JSON and then drops it.
     */
    public static void registerBulletinEventListener(final HGNativeCallback nbEventCallback) {
        eventListener = new IBulletinEventListener() {
            @Override
            public void onRedDotStateChange(BulletinRedDotResult result) {
                ULog.d("onRedDotStateChange: " + result);
                try {
                    JSONObject eventJson = new JSONObject();
                    eventJson.put("eventCode", BulletinConstants.BulletinEventCode.EVENT_RED_DOT);
                    eventJson.put("data", result.toJson());

                    if (nbEventCallback != null) {
                        nbEventCallback.onResult(eventJson.toString());
                    }
                } catch (Exception e) {
                    ULog.e("onRedDotStateChange exception: " + ThrowableExt.stackTraceToString(e));
                }
            }

            @Override
            public void onSchemeJump(String url) {
                ULog.d("onSchemeJump: " + url);
                try {
                    JSONObject eventJson = new JSONObject();
                    eventJson.put("eventCode", BulletinConstants.BulletinEventCode.EVENT_SCHEME_JUMP);
                    JSONObject data = new JSONObject();
                    data.put("url", url);
                    eventJson.put("data", data);

                    if (nbEventCallback != null) {
                        nbEventCallback.onResult(eventJson.toString());
                    }
                } catch (Exception e) {
                    ULog.e("onSchemeJump exception: " + ThrowableExt.stackTraceToString(e));
                }
            }
        };
    }

    /**
     * Replaces the current listener; passing null stops all event delivery.
     */
    public static void registerBulletinEventListener(IBulletinEventListener _eventListener) {
        eventListener = _eventListener;
    }

    /**
     * Forgets the open wrapper without calling its closeBulletin, so the next openBulletin is no
     * longer refused.
     */
    public void notifyWebAppClose() {
        bulletinWebView = null;
    }

    /**
     * The reddot_monitor event is tracked only while a listener is registered; then the result is
     * forwarded to it.
     */
    public void notifyRedDotStateChange(BulletinRedDotResult bulletinRedDotResult) {
        if (eventListener != null) {

            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("reddot_status", bulletinRedDotResult.showRedDot);
            eventData.put("popup_status", bulletinRedDotResult.showPopup);
            BulletinEventLogManager.track("reddot_monitor", BulletinConfigManager.transType2TypeName(bulletinRedDotResult.type), eventData);
            eventListener.onRedDotStateChange(bulletinRedDotResult);
        }
    }

    /**
     * The URL is forwarded unchanged to the listener, or dropped when none is registered.
     */
    public void notifySchemeJump(String url) {
        if (eventListener != null) {
            eventListener.onSchemeJump(url);
        }
    }
}
