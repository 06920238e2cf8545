/*
 * Holds the SDK's process-wide settings in static fields and runs one-time initialisation. Callers
 * first set the context, region through setupGlobalConfig and env, and may also set the language,
 * audio config and SDK config. initSync then checks the required values, starts event logging,
 * reads config from assets unless setupSDKConfig supplied JSON, sets up the locale, starts the
 * font download and sets isInit. Once isInit is true, setupGlobalConfig and setupSDKConfig return
 * early. The remaining methods forward to preload, cookie, user action and native callback
 * helpers.
 */
package com.quadavio.webviewcore;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.nativebridge.HGNativeCallback;
import com.quadavio.webviewcore.bean.ActivePage;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.cookie.WebViewCookie;
import com.quadavio.webviewcore.cookie.WebViewCookieManager;
import com.quadavio.webviewcore.engine.UserActionListener;
import com.quadavio.webviewcore.engine.UserActionMonitor;
import com.quadavio.webviewcore.locale.FontDownloadManager;
import com.quadavio.webviewcore.locale.LocaleManager;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.quadavio.webviewcore.webviewapp.IPreloadCallback;
import com.quadavio.webviewcore.webviewapp.PreloadManager;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewSdk {
    private static class SingletonHolder{
        private static final WebViewSdk INSTANCE = new WebViewSdk();
    }

    public static WebViewSdk getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private static Context mApplication;

    private static String mAudioConfig = "";

    public static boolean isInit;

    public static boolean needReadAssetsConfig = true;

    /**
     * Starts empty, so initSync picks a default language by region unless setLanguage ran first.
     */
    private static String mLan = "";
    private static String mRegion;

    private static String mEnv;

    private static boolean mIsCloud;

    /**
     * Stores the language and hands it to LocaleManager at once, so calling it before initSync
     * stops initSync from choosing the region default.
     */
    public static void setLanguage(String language){
        mLan = language;
        LocaleManager.getInstance().setNewLanguage(mLan);
        //如果修改语言后sdk已经初始化则需要重新下载字体
        if(isInit){
            FontDownloadManager.startDownloadFont();
        }
    }

    /**
     * Ignored after init. If the region key is absent, optString gives an empty string and
     * initSync then returns -1; if globalConfig is null, the exception is logged and mRegion keeps
     * its old value.
     */
    public static void setupGlobalConfig(String env, JSONObject globalConfig, JSONObject cnTips){
        if(isInit){
            return;
        }
        mEnv = env;
        try{
            mRegion = globalConfig.optString("region");
        }catch (Exception e){
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public static void setupGlobalConfig(JSONObject globalConfig){
        if(isInit){
            return;
        }
        try{
            mRegion = globalConfig.optString("region");
        }catch (Exception e){
            ULog.e("setupGlobalConfig exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * Clears needReadAssetsConfig, so initSync skips the assets file and keeps the config parsed
     * here.
     */
    public static void setupSDKConfig(String env, JSONObject webviewConfig, JSONObject miniWebViewConfig){
        if(isInit){
            return;
        }
        mEnv = env;
        needReadAssetsConfig = false;
        ULog.i("[init] sdk read config from json");
        WebViewConfig.parseConfigFromJson(webviewConfig);
        // Wraps the mini config under "mini_webview" so the same parser reads it as a section of a
        // full config.
        WebViewConfig.parseConfigFromJson(new JSONObject(Collections.singletonMap("mini_webview", miniWebViewConfig)));
    }

    public static void setContext(Context context){
        // Keeps the application context, not the one passed in, so this static field does not hold
        // a shorter-lived context.
        mApplication = context.getApplicationContext();
    }

    public static void setAudioConfig(String audioConfig){
        mAudioConfig = audioConfig;
        HashMap<String, Object> eventParam = new HashMap<>();
        eventParam.put(Constants.EventLogKey.KEY_AUDIO_CONFIG, audioConfig);
        // Logs an event on every call, even when the value is unchanged.
        EventLogManager.track(Constants.EventName.EVENT_AUDIO_CONFIG_SET, "", "", eventParam);
    }

    public static void setIsCloud(boolean isCloud){
        mIsCloud = isCloud;
    }

    /**
     * Returns 0 on success or when already initialised, and -1 when region, env or context is
     * missing, for example when region is "".
     */
    public static int initSync(){
        if(isInit){
            return 0;
        }
        if(TextUtils.isEmpty(mRegion) || TextUtils.isEmpty(mEnv) || mApplication == null){
            ULog.e("init param invalid");
            return -1;
        }

        EventLogManager.init(mApplication);

        if(needReadAssetsConfig){
            ULog.i("[init] sdk read config from assets");
            WebViewConfig.readConfigFromAssets(mApplication);
        }

        LocaleManager.getInstance().init(mApplication);
        // Runs only when no language was set: region "cn" picks zh-cn, and any other region, such
        // as "us", picks en-us.
        if(TextUtils.isEmpty(mLan)){
            if("cn".equals(mRegion)){
                LocaleManager.getInstance().initLanguage(mApplication, "zh-cn");
            }
            else{
                LocaleManager.getInstance().initLanguage(mApplication, "en-us");
            }
        }
        FontDownloadManager.init();
        FontDownloadManager.startDownloadFont();
        // Set last, so if an earlier step throws, isInit stays false and a later call runs the
        // whole sequence again.
        isInit = true;
        ULog.d("init success");
        return 0;
    }

    public static String getLan(){
        return mLan;
    }

    public static String getRegion(){
        return mRegion;
    }

    public static String getEnv(){
        return mEnv;
    }

    public static Context getApplication(){
        return mApplication;
    }

    public static String getAudioConfig() {
        return mAudioConfig;
    }

    public static boolean isCloud(){
        return mIsCloud;
    }

    public static void preload(String url, IPreloadCallback callback){

        // Uses the stored application context, which is null until setContext runs.
        preload(mApplication, url, callback);
    }

    public static void preload(Context context, String url, IPreloadCallback callback){
        PreloadManager.preload(context, url, callback);
    }

    /**
     * Sends a JSON string that always holds code and adds errorCode and msg only when they are
     * non-null; for example, code 1 with msg "x" gives {"code":1,"msg":"x"}.
     */
    public static void callbackNativeBridge(HGNativeCallback callback, int code, Integer errorCode, String msg){
        if(callback == null){
            ULog.e("callback is null");
            return;
        }
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            if(errorCode != null){
                jsonObject.put("errorCode", errorCode);
            }
            if(msg != null){
                jsonObject.put("msg", msg);
            }
            ULog.d("callback native bridge: " + jsonObject);
            callback.onResult(jsonObject.toString());
        }catch (Exception e){
            ULog.e("callbackNativeBridge exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public static void addCookie(WebViewCookie cookie){
        WebViewCookieManager.INSTANCE.addCookie(cookie);
    }

    public static void registerUserActionListener(UserActionListener listener){
        UserActionMonitor.setListener(listener);
    }

    /**
     * A null callback clears the listener; otherwise each notification hands the callback the
     * active page list as a JSON array string.
     */
    public static void registerUserActionListener(HGNativeCallback callback){
        if(callback == null){
            UserActionMonitor.setListener(null);
            return;
        }
        UserActionMonitor.setListener((activePageList) -> {
            JSONArray jsonArray =  ActivePage.toJsonArray(activePageList);
            callback.onResult(jsonArray.toString());
        });
    }

    public static void unregisterUserActionListener(){
        UserActionMonitor.setListener(null);
    }
}
