/*
 * Static facade that holds the global configuration and session values (environment, region,
 * channel, sub-channel, language, server, token) and checks an init flag at the start of the
 * portal, query and toast entry points. Callers first set the context and call a setup method,
 * then call initSync, which validates the values, sets hasInit and starts event logging, the
 * network service and page preloading. Opening the portal stores one wrapper in a static field
 * until closeWebPortal or notifyWebAppClose clears it, and showWebToast reaches the page through
 * that field. Red-dot, metadata and survey queries answer through callbacks, and their
 * native-bridge overloads turn the results into JSON strings. openBrowser separately requires
 * HTTPS and a whitelisted domain, then opens a mini web view with environment query parameters
 * appended.
 */
package com.quadavio.webportal;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webportal.WebPortalConstants.GetMetadataErrorCode;
import com.quadavio.webportal.WebPortalConstants.OpenPortalCode;
import com.quadavio.webportal.WebPortalConstants.OpenPortalErrorCode;
import com.quadavio.webportal.WebPortalConstants.QuerySurveyStatusErrorCode;
import com.quadavio.webportal.WebPortalConstants.RequestRedDotStateErrorCode;
import com.quadavio.webportal.bean.OpenWebPortalEvent;
import com.quadavio.webportal.bean.SurveyState;
import com.quadavio.webportal.bean.WebPortalMetadata;
import com.quadavio.webportal.bean.WebPortalRedDotState;
import com.quadavio.webportal.bean.WebPortalTarget;
import com.quadavio.webportal.callback.IWebPortalGlobalEventListener;
import com.quadavio.webportal.callback.IWebPortalOpenBrowserCallback;
import com.quadavio.webportal.callback.IWebPortalOpenEventCallback;
import com.quadavio.webportal.callback.IWebPortalOpenResultCallback;
import com.quadavio.webportal.callback.IWebPortalQueryStateCallback;
import com.quadavio.webportal.callback.IWebPortalQuerySurveyStateCallback;
import com.quadavio.webportal.request.NetWorkService;
import com.quadavio.webportal.request.RedDotCacheManager;
import com.quadavio.webportal.request.RedDotRequestManager;
import com.quadavio.webportal.request.SurveyRequestManager;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.miniwebview.MiniWebView;
import com.quadavio.webviewcore.miniwebview.MiniWebViewActivity;
import com.quadavio.webviewcore.miniwebview.MiniWebViewEventListener;
import com.quadavio.webviewcore.utils.FormatUtils;
import com.quadavio.webviewcore.utils.ReflectUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members are static; only setLanguage, setServer, setToken, notifyWebAppClose and
 * notifySchemeJump need the instance from getInstance.
 */
public class WebPortalSdk {

    public static final String TAG = "WebPortalSdk";

    /**
     * Written by setupGlobalConfig(String, ...) or setupSDKConfig; initSync fails while it is
     * still null.
     */
    public static String env;
    public static String region; //地区
    public static Context application;
    /**
     * -1 means not configured, and initSync rejects that value. optInt returns 0 when the
     * "channel" key is missing, so a setup call with such a config leaves 0, which passes the
     * check.
     */
    public static int  channel = -1;
    /**
     * optString returns an empty string for a missing key, so after a setup call this is non-null
     * even when the config has no "subChannel".
     */
    public static String subChannel; //子渠道
    public static String language; //语言
    /**
     * server and token change only through setServer and setToken, and only to non-empty values
     * that differ from the current ones.
     */
    public static String server; //登录信息
    public static String token; //登录信息
    /**
     * Set to true only by a successful initSync; nothing here sets it back to false. Once it is
     * true, the setup methods return early and initSync returns 0 at once.
     */
    public static boolean hasInit;
    /**
     * Cleared by setupSDKConfig so that initSync does not replace the config parsed from JSON with
     * the one in assets.
     */
    public static boolean needReadAssetsConfig = true;
    /**
     * The one portal that is open; while it is non-null, openWebPortal refuses to open another and
     * showWebToast has a page to talk to.
     */
    private static WebPortalWebViewAppWrapper portalWebView;

    private WebPortalSdk() {
    }

    /**
     * Holder-class idiom: the instance is created on the first call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    public static WebPortalSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final WebPortalSdk INSTANCE = new WebPortalSdk();
    }

    public static void setContext(Context context) {
        // 获取Application的Context
        ULog.d("[init] setContext");
        // Keeping the application context rather than the passed one means the static field does
        // not hold an Activity; a null context throws here.
        application = context.getApplicationContext();
    }

    public static void setupGlobalConfig(String env, JSONObject webConfig, JSONObject formVersionConfig) {
        ULog.d("[init] setupGlobalConfig env: " + env);
        // After init, configuration is frozen and the call is ignored.
        if (hasInit) {
            return;
        }
        // env is set outside the try, so it stays set even if webConfig is null and the reads
        // below throw and are logged.
        WebPortalSdk.env = env;
        try {
            WebPortalSdk.region = webConfig.optString("region");
            WebPortalSdk.channel = webConfig.optInt("channel");
            WebPortalSdk.subChannel = webConfig.optString("subChannel");
        } catch (Exception e) {
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * Same as the overload above but leaves env unchanged, so env must come from another call
     * before initSync.
     */
    public static void setupGlobalConfig(JSONObject config) {
        ULog.d("[init] setupGlobalConfig");
        if (hasInit) {
            return;
        }
        try {
            WebPortalSdk.region = config.optString("region");
            WebPortalSdk.channel = config.optInt("channel");
            WebPortalSdk.subChannel = config.optString("subChannel");
        } catch (Exception e) {
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public static void setupSDKConfig(String env, JSONObject webConfig, JSONObject formVersionConfig) {
        ULog.d("[init] setupSDKConfig env: " + env);
        if (hasInit) {
            return;
        }
        // Clearing needReadAssetsConfig is what makes the JSON config below the one initSync uses.
        WebPortalSdk.env = env;
        WebPortalSdk.needReadAssetsConfig = false;

        // 从json读取配置
        ULog.i("[init] sdk read config from json");
        WebPortalConfigManager.parseConfigFromJson(webConfig);
    }

    /**
     * Returns 0 on success or when already initialised, and -1 when validation fails; a failed
     * call leaves hasInit false, so it can be retried once the missing values are set.
     */
    public static int initSync() {
        if (hasInit) {
            return 0;
        }

        // 从assets中读取配置
        if (needReadAssetsConfig && application != null) {
            ULog.i("[init] sdk read config from assets");
            WebPortalConfigManager.parseFromAsserts(application);
        }

        // language, server, token and region are not required; only channel, subChannel, env, the
        // context and a parsed config are checked.
        if (channel == -1
                || subChannel == null
                || env == null
                || application == null
                || WebPortalConfigManager.getConfig() == null) {
            ULog.e("[init] sdk config invalid");

            String errorMessage = "sdk config invalid: channel: " + WebPortalSdk.channel
                    + ", subChannel: " + WebPortalSdk.subChannel
                    + ", env: " + WebPortalSdk.env
                    +  ", lanuage: " + WebPortalSdk.language
                    + ", context: " + WebPortalSdk.application
                    + ", config: " + WebPortalConfigManager.getConfig();

            // The failure is reported as sdk_init_failed with error_code -1 and a message listing
            // every checked value.
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("error_code", -1);
            eventParams.put("error_message", errorMessage);

            WebPortalEventLogManager.track("sdk_init_failed", eventParams);

            return -1;
        }

        // The flag is set before the services start, so it is already true while preloadPortal and
        // event tracking run.
        hasInit = true;

        // 初始化事件上报
        WebPortalEventLogManager.init(application);

        // 开启网络服务
        NetWorkService.getInstance().init();

        // 预加载页面
        preloadPortal();

        // 上报params
        try {
            // channel is sent as a string; language, server and token are added only when
            // non-empty, so unset values are left out rather than sent as empty strings.
            JSONObject params = new JSONObject();
            params.put("channel", "" + channel);
            params.put("sub_channel", subChannel);
            if (!TextUtils.isEmpty(language)) {
                params.put("language", language);
            }

            if (!TextUtils.isEmpty(server)) {
                params.put("server", server);
            }

            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }

            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("params", params.toString());

            WebPortalEventLogManager.track("sdk_params_set", eventParams);
        } catch (Throwable t) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(t));
        }

        // 上报sdk_init_success事件
        WebPortalEventLogManager.track("sdk_init_success", new HashMap<>());

        return 0;
    }

    /**
     * The value is always tracked as sdk_params_set, even when it is empty or unchanged.
     */
    public void setLanguage(String language) {
        ULog.d("[init] setLanguage: " + language);
        // 上报params
        try {
            JSONObject params = new JSONObject();
            params.put("language", language);

            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("params", params.toString());

            WebPortalEventLogManager.track("sdk_params_set", eventParams);
        } catch (Throwable t) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(t));
        }

        // An empty value keeps the previous language. A real change clears the red-dot cache, so
        // stale results saved under the old value are not returned.
        if (!TextUtils.isEmpty(language) && !language.equals(WebPortalSdk.language)) {
            WebPortalSdk.language = language;
            RedDotCacheManager.getInstance().clear();
        }
    }

    /**
     * Same pattern as setLanguage: track every call, then store and clear the red-dot cache only
     * for a new non-empty server.
     */
    public void setServer(String server) {
        ULog.d("[init] setServer: " + server);
        // 上报params
        try {
            JSONObject params = new JSONObject();
            params.put("server", server);

            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("params", params.toString());

            WebPortalEventLogManager.track("sdk_params_set", eventParams);
        } catch (Throwable t) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(t));
        }

        if (!TextUtils.isEmpty(server) && !server.equals(WebPortalSdk.server)) {
            WebPortalSdk.server = server;
            RedDotCacheManager.getInstance().clear();
        }
    }

    public void setToken(String token) {
        // The log shows the token only when it is null or empty; any other value is printed as
        // "***".
        ULog.d("[init] setToken: " + (TextUtils.isEmpty(token) ? token : "***"));
        // 上报params
        try {
            JSONObject params = new JSONObject();
            params.put("token", token);

            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("params", params.toString());

            WebPortalEventLogManager.track("sdk_params_set", eventParams);
        } catch (Throwable t) {
            ULog.e("[init] track sdk params set error: " + ThrowableExt.stackTraceToString(t));
        }


        // An empty token does not clear the stored one; only a different non-empty token replaces
        // it and clears the red-dot cache.
        if (!TextUtils.isEmpty(token) && !token.equals(WebPortalSdk.token)) {
            WebPortalSdk.token = token;
            RedDotCacheManager.getInstance().clear();
        }
    }

    /**
     * Passing a null activity makes the wrapper open without an explicit activity.
     */
    public static void openWebPortal(String target, String config, HGNativeCallback nbCallback, HGNativeCallback nbEventCallback) {
        openWebPortal(null, target, config, nbCallback, nbEventCallback);
    }

    /**
     * Adapts native-bridge callbacks to the typed interfaces. The result path sends level and
     * errno, with null as the message, while events are sent as JSON text only if nbEventCallback
     * is non-null.
     */
    public static void openWebPortal(Activity activity, String target, String config, HGNativeCallback nbCallback, HGNativeCallback nbEventCallback) {
        openWebPortal(activity, target, config, new IWebPortalOpenResultCallback() {
            @Override
            public void onResult(int level, Integer errno, String errmsg) {
                WebViewSdk.callbackNativeBridge(nbCallback, level, errno, null);
            }
        }, new IWebPortalOpenEventCallback() {
            @Override
            public void onEvent(OpenWebPortalEvent event) {
                if (nbEventCallback != null) {
                    nbEventCallback.onResult(event.toJsonStr());
                }
            }
        });
    }

    /**
     * sdk_launch is tracked before any check. Each of the three checks below reports ERROR to the
     * callback, logs sdk_launch_failed with its own code and message, and returns.
     */
    public static void openWebPortal(Activity activity, String target, String config, IWebPortalOpenResultCallback callback, IWebPortalOpenEventCallback eventCallback) {
        ULog.i("openWebPortal: " + target);

        HashMap<String, Object> params = new HashMap<>();
        params.put("target", target);
        WebPortalEventLogManager.track("sdk_launch", params);

        // 检查sdk是否初始化
        if (!WebPortalSdk.hasInit) {
            ULog.i("sdk not init");
            if (callback != null) {
                callback.onResult(OpenPortalCode.ERROR, OpenPortalErrorCode.INTERNAL_ERROR, null);
            }

            HashMap<String, Object> failedParams = new HashMap<>();
            failedParams.put("error_code", OpenPortalErrorCode.INTERNAL_ERROR);
            failedParams.put("error_message", "sdk not init");
            failedParams.put("target", target);
            WebPortalEventLogManager.track("sdk_launch_failed", failedParams);
            return;
        }

        // 获取跳转url
        String url = WebPortalConfigManager.generateTargetUrl(target, config);
        // An empty URL from generateTargetUrl is treated as an unknown or unusable target and
        // reported as TYPE_ERROR.
        if (TextUtils.isEmpty(url)) {
            ULog.e("url is empty");
            if (callback != null) {
                callback.onResult(OpenPortalCode.ERROR, OpenPortalErrorCode.TYPE_ERROR, null);
            }

            HashMap<String, Object> failedParams = new HashMap<>();
            failedParams.put("error_code", OpenPortalErrorCode.TYPE_ERROR);
            failedParams.put("error_message", "url is empty");
            failedParams.put("target", target);
            WebPortalEventLogManager.track("sdk_launch_failed", failedParams);
            return;
        }

        // 只能打开一层
        if (WebPortalSdk.portalWebView != null) {
            ULog.e("webportal is opening");
            if (callback != null) {
                callback.onResult(OpenPortalCode.ERROR, OpenPortalErrorCode.INTERNAL_ERROR, null);
            }

            HashMap<String, Object> failedParams = new HashMap<>();
            failedParams.put("error_code", OpenPortalErrorCode.INTERNAL_ERROR);
            failedParams.put("error_message", "webportal is opening");
            failedParams.put("target", target);
            WebPortalEventLogManager.track("sdk_launch_failed", failedParams);
            return;
        }

        // 打开新的webview
        WebPortalSdk.portalWebView = new WebPortalWebViewAppWrapper(target, url, callback, eventCallback);
        if (activity != null) {
            WebPortalSdk.portalWebView.openWebPortal(activity);
        } else {
            WebPortalSdk.portalWebView.openWebPortal();
        }
    }

    /**
     * Does nothing before init. After closing, the slot is cleared so the next openWebPortal call
     * can proceed.
     */
    public static void closeWebPortal() {
        ULog.i("closeWebPortal");

        if (!WebPortalSdk.hasInit) {
            ULog.i("sdk not init");
            return;
        }

        if (portalWebView != null) {
            portalWebView.closeWebPortal();
            portalWebView = null;
        }

    }

    /**
     * A single listener slot; each register call replaces the previous listener, and
     * notifySchemeJump forwards to whichever is current.
     */
    private static IWebPortalGlobalEventListener globalEventListener;

    public static void registerSchemeJumpListener(IWebPortalGlobalEventListener listener) {
        globalEventListener = listener;
    }

    public static void registerSchemeJumpListener(HGNativeCallback nbEventCallback) {
        ULog.i("registerSchemeJumpListener");
        // A listener is installed even when nbEventCallback is null; in that case jumps are simply
        // dropped. Otherwise the URL is sent as a JSON object with one "url" key.
        globalEventListener = new IWebPortalGlobalEventListener() {
            @Override
            public void onSchemeJump(String url) {
                if (nbEventCallback != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("url", url);
                        nbEventCallback.onResult(ret.toString());
                    } catch (Exception e) {
                        ULog.e("notifySchemeJump exception: " + ThrowableExt.stackTraceToString(e));
                    }
                }
            }
        };
    }

    /**
     * Bridge overload: the state is sent as its JSON form, and a null nbCallback means results are
     * ignored.
     */
    public static void queryRedDotState(String target, HGNativeCallback nbCallback) {
        queryRedDotState(target, new IWebPortalQueryStateCallback() {
            @Override
            public void onStateCallback(WebPortalRedDotState redDotState) {
                if (nbCallback != null) {
                    nbCallback.onResult(redDotState.toJson());
                }
            }
        });
    }

    /**
     * Tracks reddot_status_query_start, then answers from the cache when it is valid and from the
     * network when it is not. reddot_status_query_end, with cache_hit true or false, is tracked
     * only when a callback is present.
     */
    public static void queryRedDotState(String target, IWebPortalQueryStateCallback callback) {
        ULog.i(TAG, "[queryRedDotState]: target=" + target);
        HashMap<String, Object> startParams = new HashMap<>();
        startParams.put("target", target);
        WebPortalEventLogManager.track("reddot_status_query_start", startParams);

        // 检查sdk是否初始化
        if (!WebPortalSdk.hasInit) {
            ULog.i(TAG, "[queryRedDotState]: sdk not init");
            if (callback != null) {
                // Before init, the callback gets an error state with SDK_NOT_INIT and the method
                // returns without touching the cache or the network.
                callback.onStateCallback(WebPortalRedDotState.fromError(RequestRedDotStateErrorCode.SDK_NOT_INIT));
                return;
            }
        }

        // 判断缓存是否有效
        if (RedDotCacheManager.getInstance().isCacheValid(target)) {
            ULog.d(TAG, "[queryRedDotState]:isCacheValid=true, return cache result!");
            // 返回最近一次的结果
            WebPortalRedDotState lastRedDotState = RedDotCacheManager.getInstance().getLastRedDotState(target);
            if (callback != null) {
                // A valid cache with no stored state for this target is answered with an error
                // state of code 1100 rather than with null.
                if (lastRedDotState == null) {
                    lastRedDotState = WebPortalRedDotState.fromError(1100);
                }

                // 返回最近一次信息
                ULog.d(TAG, "[queryRedDotState]:callback return cache result:" + lastRedDotState.toJson());
                callback.onStateCallback(lastRedDotState);

                HashMap<String, Object> endParams = new HashMap<>();
                endParams.put("target", target);
                endParams.put("reddot_status", lastRedDotState.redDot);
                endParams.put("reddot_count", lastRedDotState.redDotCount);
                endParams.put("cache_hit", true);
                WebPortalEventLogManager.track("reddot_status_query_end", endParams);
            }
        } else {
            ULog.d(TAG, "[queryRedDotState]:isCacheValid=false, request redDot state from net server!");
            // 缓存失效时向服务器请求
            RedDotRequestManager.requestRedDotState(target, new RedDotRequestManager.IRedDotStateCallback() {
                @Override
                public void onResult(WebPortalRedDotState redDotState) {
                    if (callback != null) {
                        ULog.d(TAG, "[queryRedDotState]:callback return net result: " + redDotState.toJson());
                        callback.onStateCallback(redDotState);

                        HashMap<String, Object> endParams = new HashMap<>();
                        endParams.put("target", target);
                        endParams.put("reddot_status", redDotState.redDot);
                        endParams.put("reddot_count", redDotState.redDotCount);
                        endParams.put("cache_hit", false);
                        WebPortalEventLogManager.track("reddot_status_query_end", endParams);

                    }
                }
            });
        }
    }

    /**
     * Answers synchronously with a JSON string. Red-dot support is reported as true only when the
     * target has a non-empty redDotUrl, and an unknown target gives CONFIG_READ_ERROR.
     */
    public static String getMetadata(String target) {
        // 检查sdk是否初始化
        if (!WebPortalSdk.hasInit) {
            ULog.i("[getMetadata] sdk not init");
            return new WebPortalMetadata(GetMetadataErrorCode.SDK_NOT_INIT, false, false).toJson();
        }

        WebPortalTarget targetConfig = WebPortalConfigManager.getTargetConfig(target);
        if (targetConfig != null) {
            return new WebPortalMetadata(GetMetadataErrorCode.SUCCESS, targetConfig.audioEnable, targetConfig.redDotUrl != null && !targetConfig.redDotUrl.isEmpty()).toJson();
        }

        return new WebPortalMetadata(GetMetadataErrorCode.CONFIG_READ_ERROR, false, false).toJson();
    }


    /**
     * Frees the portal slot so that a new portal can open. Unlike closeWebPortal, it does not call
     * the wrapper's close method and does not check hasInit.
     */
    public void notifyWebAppClose() {
        portalWebView = null;
    }

    public void notifySchemeJump(String url) {
        ULog.d("onSchemeJump: " + url);
        if (globalEventListener != null) {
            globalEventListener.onSchemeJump(url);
        }
    }

    private static void preloadPortal() {
        // Only targets marked needPreload are loaded ahead of time; the callbacks just log start,
        // finish and failure, and init does not wait for them.
        for (WebPortalTarget target : WebPortalConfigManager.getConfig().targetList) {
            if (target.needPreload) {
                ULog.d("[init] preload: " + target.entry);
                WebViewSdk.preload(target.entry, new IPreloadCallback() {
                    @Override
                    public void onPreloadStarted(String url) {
                        ULog.d("[init] preload start: " + url);
                    }

                    @Override
                    public void onPreloadFinished(String url) {
                        ULog.d("[init] preload finished: " + url);
                    }

                    @Override
                    public void onPreloadFailed(String url, int errorCode) {
                        ULog.e("[init] preload failed: " + errorCode + ", url: " + url);
                    }
                });
            }
        }
    }

    public static void openBrowser(Context context, String url, String params, HGNativeCallback nbCallback) {
        // The activity comes from ReflectUtils.reflectUnityCurrActivity rather than from the
        // context argument.
        Activity activity = ReflectUtils.reflectUnityCurrActivity();
        WebPortalSdk.openBrowser(activity, url, params, new IWebPortalOpenBrowserCallback() {
            @Override
            public void onUrlInvalid(String error) {
                // A domain not on the whitelist maps to DOMAIN_NOT_SUPPORT with the message, an
                // open failure maps to ERROR, and close maps to CLOSE; load success and load
                // failure are not reported to the bridge.
                WebViewSdk.callbackNativeBridge(nbCallback, OpenPortalCode.DOMAIN_NOT_SUPPORT, null, error);
            }

            @Override
            public void onLoadSuccess() {

            }

            @Override
            public void onLoadFailed(MiniWebViewLoadFailedDetail error) {

            }

            @Override
            public void onOpenFailed(String error) {
                WebViewSdk.callbackNativeBridge(nbCallback, OpenPortalCode.ERROR, null, error);
            }

            @Override
            public void onClose() {
                WebViewSdk.callbackNativeBridge(nbCallback, OpenPortalCode.CLOSE, null, null);
            }
        });
    }

    public static void openBrowser(Activity activity, String url, String params, IWebPortalOpenBrowserCallback callback) {
        ULog.d(TAG, "openBrowser(): url:" + url + ", styleConfig:" + params);
        if (url == null || !url.startsWith("https://")) {
            String errorMessage = "request url: '"+ url +"' invalid";
            ULog.e(TAG, errorMessage);
            callback.onOpenFailed(errorMessage);
            return;
        }

        String domainName = FormatUtils.getTopDomain(url);
        // The top domain of the URL must be in the mini web view whitelist; a rejection is
        // reported through onUrlInvalid, which is separate from onOpenFailed.
        if (domainName == null || !WebViewConfig.getMiniWebViewConfig().whiteList.contains(domainName)) {
            String errorMessage = "request domain '"+ domainName +"' is not in white list";
            ULog.e(TAG, errorMessage);
            callback.onUrlInvalid(errorMessage);
            return;
        }

        // The URL with parameters appended is the one loaded and also the one tracked on success.
        String appendEnvUrl = appendEnvUrlParams(url);

        MiniWebViewEventListener webViewEventListener = new MiniWebViewEventListener() {
            @Override
            public void onLoadSuccess() {
                ULog.d(TAG, "openBrowser():网页加载成功！");

                HashMap<String, Object> params = new HashMap<>();
                params.put("target_url", appendEnvUrl);
                // miniwebview_open is tracked only after the page has loaded, not when the view
                // opens.
                WebPortalEventLogManager.track("miniwebview_open", params);
                callback.onLoadSuccess();
            }

            @Override
            public void onLoadFailed(MiniWebViewLoadFailedDetail error) {
                ULog.d(TAG, "openBrowser():网页加载失败！");
                callback.onLoadFailed(error);
            }

            @Override
            public void onOpenFailed(String error) {
                ULog.d(TAG, "openBrowser():打开失败（内部错误，还没有到加载网页）！");
                callback.onOpenFailed(error);
            }

            @Override
            public void onClose() {
                ULog.d(TAG, "openBrowser():MiniWeb关闭！");
                callback.onClose();
            }
        };

        // 读取底座配置
        WebViewConfig.MiniWebViewConfig options = WebViewConfig.MiniWebViewConfig.readFromJson(params);
        MiniWebView.open(activity, appendEnvUrl, options, null, webViewEventListener);
    }

    /**
     * Returns the input unchanged when it is empty or when parsing or building throws; otherwise
     * it adds environment parameters after any existing query.
     */
    public static String appendEnvUrlParams(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }
        ULog.d(TAG, "appendEnvUrlParams():originUrl:" + originUrl);
        try {
            Uri origUri = Uri.parse(originUrl);
            Uri.Builder builder = origUri.buildUpon();

            // LinkedHashMap keeps this insertion order, so the parameters are appended in the
            // order shown. String.valueOf turns an unset channel into "-1" and a null subChannel
            // into the text "null", and both are non-empty, so both are appended.
            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("platform", "android");
            parameters.put("channel", String.valueOf(WebPortalSdk.channel));
            parameters.put("subChannel", String.valueOf(WebPortalSdk.subChannel));
            parameters.put("lang", WebPortalSdk.language);
            parameters.put("server", WebPortalSdk.server);
            parameters.put("u8_token", WebPortalSdk.token);

            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Empty values are skipped, and so are keys the URL already has. For example, with
                // a query that has lang=en, channel 3, subChannel "a", language "fr", an empty
                // server and token "t", lang=en stays and
                // platform=android&channel=3&subChannel=a&u8_token=t is appended.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                if (origUri.getQueryParameter(key) != null) {
                    continue;
                }
                builder.appendQueryParameter(key, value);
            }
            String appendEnvUrl = builder.build().toString();
            ULog.d(TAG, "appendEnvUrlParams():appendEnvUrl:" + appendEnvUrl);
            return appendEnvUrl;
        } catch (Exception ex) {
            ULog.e(TAG, "appendEnvUrlParams():exception happened!, url=" + originUrl, ex);
        }
        return originUrl;
    }

    public static void querySurveyStatus(String surveyIds, HGNativeCallback callback) {
        List<String> surveyList = new ArrayList<>();
        try {
            // surveyIds is expected to be a JSON array. If parsing fails, the error is logged and
            // the query goes ahead with whatever ids were read, which may be none.
            JSONArray surveyIdArray = new JSONArray(surveyIds);
            for (int i = 0; i < surveyIdArray.length(); i++) {
                String value = surveyIdArray.getString(i);
                surveyList.add(value);
            }

        } catch (JSONException e) {
            ULog.e("trans surveyIds exception: " + ThrowableExt.stackTraceToString(e));
        }

        querySurveyStatus(surveyList, new IWebPortalQuerySurveyStateCallback() {
            @Override
            public void onStateCallback(int code, List<SurveyState> stateList) {
                try {
                    // The result has the form {"status": code, "result": [...]}, where each array
                    // element is a one-key object mapping a survey id to its answered flag.
                    JSONObject result = new JSONObject();
                    result.put("status", code);
                    JSONArray resultArray = new JSONArray();
                    // A null stateList throws here, and the catch below logs it, so the bridge
                    // callback then receives nothing.
                    for (  SurveyState state: stateList
                         ) {
                        JSONObject stateJson = new JSONObject();
                        stateJson.put(state.surveyId, state.isAnswered);
                        resultArray.put(stateJson);
                    }
                    result.put("result", resultArray);

                    callback.onResult(result.toString());
                } catch (Exception e) {
                    ULog.e("trans querySurveyStatus result to json exception: " + ThrowableExt.stackTraceToString(e));
                }

            }
        });
    }
    /**
     * trackSurveyQueryStart runs before the init check, so every call records a start event.
     * Before init, the callback gets SDK_NOT_INIT with an empty list and a failure event is
     * tracked; otherwise the request manager handles the query.
     */
    public static void querySurveyStatus(List<String> surveyIds, IWebPortalQuerySurveyStateCallback callback) {
        ULog.i("[querySurveyStatus]");

        SurveyRequestManager.trackSurveyQueryStart(surveyIds);
        // 检查sdk是否初始化
        if (!WebPortalSdk.hasInit) {
            ULog.i(TAG, "[querySurveyStatus] sdk not init");
            if (callback != null) {
                callback.onStateCallback(QuerySurveyStatusErrorCode.SDK_NOT_INIT, new ArrayList<>());
            }
            SurveyRequestManager.trackSurveyQueryFailed(QuerySurveyStatusErrorCode.SDK_NOT_INIT, "sdk not init");
        } else {
            SurveyRequestManager.querySurveyStatus(surveyIds, callback);
        }
    }


    public static void closeBrowser() {
        // Closes the mini web view opened by openBrowser; this does not depend on hasInit or on
        // the portal slot.
        MiniWebViewActivity.close();
    }

    /**
     * 展示webToast
     *
     * @param level 0: info  1: warn  2: error
     * @param message 提示内容
     */
    public static void showWebToast(int level, String message) {
        ULog.i("showWebToast: level:" + level + ", msg:" + message);

        // A toast needs both a finished init and an open portal page; if either is missing, the
        // call is logged and dropped.
        if (!WebPortalSdk.hasInit) {
            ULog.i("sdk not init");
            return;
        }

        if (portalWebView == null) {
            ULog.i("no open webportal page");
            return;
        }

        String levelStr;
        switch (level) {
            case 0:
                levelStr = "info";
                break;
            case 1:
                levelStr = "warn";
                break;
            case 2:
                levelStr = "error";
                break;
            // Any level other than 0, 1 or 2 is dropped before tracking, so toast_show is recorded
            // only for toasts that are actually sent to the page.
            default:
                ULog.e("showWebToast level invalid");
                return;
        }

        // The event names the target of the portal that is currently open, taken from the same
        // wrapper that shows the toast.
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("target", portalWebView.getTargetName());
        eventParams.put("toast_level", levelStr);
        eventParams.put("toast_message", message);
        WebPortalEventLogManager.track("toast_show", eventParams);
        portalWebView.showWebToast(levelStr, message);
    }
}
