/*
 * Singleton that builds the share channels from a local JSON config and routes image shares to
 * them, logging start and end events through an EventLogManager. Both initSDK, which takes a
 * caller-given channel list, and initSDKV2, which uses every channel key in the config and runs on
 * a one-thread executor, build basePlatforms starting with SavePhoto. Each counted channel then
 * reports success through channelInitCallback until the count reaches the list size. Shares need
 * initialized to be true. shareImg opens a headless fragment and waits for shareResult to deliver
 * the outcome. shareImgWithApi checks sizes, saves raw bytes to a cache file, picks the matching
 * platform, validates the payload and calls its share. Activity and permission results are passed
 * on to every built platform.
 */
package com.quadavio.platform.sharesdk;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.ReceiveActivityResult;
import com.quadavio.platform.sharesdk.contacts.ReceivePermissionResult;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.fragment.HGShareFragment;
import com.quadavio.platform.sharesdk.platform.BasePlatform;
import com.quadavio.platform.sharesdk.platform.Bilibili;
import com.quadavio.platform.sharesdk.platform.Douyin;
import com.quadavio.platform.sharesdk.platform.Kuaishou;
import com.quadavio.platform.sharesdk.platform.QQ;
import com.quadavio.platform.sharesdk.platform.RedNote;
import com.quadavio.platform.sharesdk.platform.SKLand;
import com.quadavio.platform.sharesdk.platform.SavePhoto;
import com.quadavio.platform.sharesdk.platform.TapTap;
import com.quadavio.platform.sharesdk.platform.WeChat;
import com.quadavio.platform.sharesdk.platform.Weibo;
import com.quadavio.platform.sharesdk.util.EventLogConfig;
import com.quadavio.platform.sharesdk.util.EventLogManager;
import com.quadavio.platform.sharesdk.util.Utils;
import com.quadavio.platform.sharesdk.validator.SharePayloadValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 分享主类
 */
public class HGShare {

    /**
     * Created eagerly when the class loads, so all the shared state below lives on this one
     * object.
     */
    private static final HGShare s_Instance = new HGShare();

    /**
     * Always returns the instance created at class load.
     */
    public static synchronized HGShare getInstance() {
        return s_Instance;
    }

    /**
     * Null until an initialization reaches the platform-building step. It then becomes a new set
     * holding SavePhoto plus each channel whose config passed its checks. Shares search it, and
     * activity or permission results are fanned out to it.
     */
    private Set<BasePlatform> basePlatforms;
    /**
     * Channel names counted during initialization: the caller's list in initSDK, or the config's
     * platform keys in initSDKV2. Its size is the number of success reports channelInitCallback
     * needs before initialization completes.
     */
    private ArrayList<String> platformStr;
    // 是否开始分享
    private boolean isOpenShareView = false;

    /**
     * One worker thread, so tasks from initSDKV2 and shareImgWithApi run one at a time in the
     * order they were submitted. Their callbacks arrive on that thread rather than on the
     * caller's.
     */
    private final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);

    // SDK 可用的分享渠道
    private final ArrayList<String> enablePlatformStr = new ArrayList<>();

    // 客户端分享回调
    private HGShareCallback hgShareCallback;
    // 客户端初始化回调
    private HGShareInitCallback hgShareInitCallback;

    /**
     * Replaced by a new instance each time an initialization reads a config. Before the first one,
     * every tracking call below is skipped by its null check.
     */
    private EventLogManager eventLogManager;

    /**
     * initialized and initializing together give three states: idle, in progress and done. Only
     * channelInitCallback sets initialized to true.
     */
    private boolean initialized = false;
    private boolean initializing = false;
    /**
     * Parsed config kept after initialization, because shareImgWithApi passes it to
     * SharePayloadValidator.
     */
    private JSONObject localConfig = null;

    /**
     * Count of success reports received in the current initialization; it is reset to zero when a
     * new one starts.
     */
    private int initCount = 0;

    /**
     * 初始化 SDK 的时候需要拿到结果
     */
    private final HGShareChannelInitCallback channelInitCallback = new HGShareChannelInitCallback() {
        // Called once per counted channel, either directly by the init loop or later by a channel
        // that was handed this callback. The synchronized modifier here locks this callback
        // object, not the HGShare instance. Reports arriving while no initialization is in
        // progress are ignored, including any that come after a failure.
        @Override
        public synchronized void result(int resultCode) {
            if (!initializing) {
                return;
            }
            // Example with platformStr [weChat, weibo, qq] and a weibo appKey: weChat reports at
            // once (count 1) and qq reports next (count 2). Only when Weibo later reports 0 does
            // the count reach 3, so initialization succeeds.
            if (resultCode == 0) {
                initCount++;
                if (platformStr != null) {
                    if (initCount >= platformStr.size()) {
                        // Success is announced once: after initializing is set to false, the guard
                        // at the top drops any further reports.
                        initialized = true;
                        initializing = false;
                        if (hgShareInitCallback != null) {
                            hgShareInitCallback.result(SDKConst.InitResultCode.INIT_SUCCESS);
                        }
                        if (eventLogManager != null) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.INIT_SUCCESS));
                            properties.put("share_channel_list", new JSONArray(platformStr));
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                        }
                    }
                }
                else {
                    // Reached only if platformStr is null while initializing; it reports failure
                    // and ends the attempt.
                    if (hgShareInitCallback != null) {
                        hgShareInitCallback.result(SDKConst.InitResultCode.INIT_FAILED);
                    }
                    if (eventLogManager != null) {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.INIT_FAILED));
                        properties.put("share_channel_list", new JSONArray(platformStr));
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                    }
                    initializing = false;
                }
            }
            else {
                // Any nonzero code from a channel fails the whole initialization at once, and
                // initialized stays false. Channels still pending are then ignored by the guard
                // above.
                if (hgShareInitCallback != null) {
                    hgShareInitCallback.result(SDKConst.InitResultCode.INIT_FAILED);
                }
                if (eventLogManager != null) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.INIT_FAILED));
                    properties.put("share_channel_list", new JSONArray(platformStr));
                    eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                }
                initializing = false;
            }
        }
    };

    /**
     * Reads under the HGShare lock. The value is true once every counted channel has reported
     * success, and nothing here sets it back to false.
     */
    public synchronized boolean getInitStatus() {
        return initialized;
    }

    /**
     * 初始化 SDK
     *
     * @param context                 上下文
     * @param env                     环境，找不到对应配置时使用 prod
     * @param platformStr             需要支持的分享平台
     * @param hgShareInitCallback     初始化结果回调
     */
    public synchronized void initSDK(
            Context context, String env, ArrayList<String> platformStr, HGShareInitCallback hgShareInitCallback) {
        // Clears the custom_data global property that shareImg sets, so init events do not carry a
        // previous share's data. This runs on the caller's thread while holding the HGShare lock,
        // and results for the early exits below are delivered synchronously.
        if (eventLogManager != null) {
            eventLogManager.unSetGlobalProperties(new String[]{"custom_data"});
        }
        // A repeated call after success only re-reports success. It does not rebuild platforms or
        // reread the config, so the new platformStr argument is logged but not applied.
        if (initialized) {
            hgShareInitCallback.result(SDKConst.InitResultCode.INIT_SUCCESS);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.INIT_SUCCESS));
                properties.put("share_channel_list", new JSONArray(platformStr));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
            }
            return;
        }
        // initializing means an initialization is in progress. initialized means one has completed,
        // and it is never reset to false in this class.
        if (initializing) {
            hgShareInitCallback.result(SDKConst.InitResultCode.IS_INIT);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.IS_INIT));
                properties.put("share_channel_list", new JSONArray(platformStr));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
            }
            return;
        }
        // Parameter errors are reported without a tracking event and without changing any state,
        // so a later valid call can still proceed.
        if (context == null || TextUtils.isEmpty(env)) {
            hgShareInitCallback.result(SDKConst.InitResultCode.LEGAL_PARAMS);
            return;
        }
        if (platformStr == null) {
            hgShareInitCallback.result(SDKConst.InitResultCode.LEGAL_PARAMS);
            return;
        }
        // Marked as in progress before any channel reports, because channelInitCallback ignores
        // reports unless initializing is true.
        initializing = true;
        this.initCount = 0;
        this.platformStr = platformStr;
        this.hgShareInitCallback = hgShareInitCallback;

        try {

            // A missing config ends the attempt with INIT_FAILED. Tracking then uses the manager
            // from an earlier initialization, if there is one, since a new manager is only built
            // below.
            localConfig = Utils.readLocalConfigMapping(context);
            if (localConfig == null) {
                initializing = false;
                hgShareInitCallback.result(SDKConst.InitResultCode.INIT_FAILED);
                if (eventLogManager != null) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.INIT_FAILED));
                    properties.put("share_channel_list", new JSONArray(platformStr));
                    eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                }
                return;
            }
            // 初始化埋点配置，缺少对应环境的配置时回退到 prod
            EventLogConfig eventLogPrams = new EventLogConfig();
            // Each of the two config blocks looks up the key named by env and, if it is missing or
            // empty, uses its prod key instead. A missing prod key or regionCode throws
            // JSONException, which is handled below as INIT_FAILED. Example: with env test and a
            // test key only in eventLogConfig, events use the test key, the game block uses prod,
            // and eventLogEnv becomes prod for the whole manager.
            String eventLogEnv = env;
            if (localConfig.has("eventLogConfig")) {
                JSONObject eventLogConfig = localConfig.getJSONObject("eventLogConfig");
                String regionCode = eventLogConfig.getString("regionCode");
                String appKey = eventLogConfig.optString(env);
                if (TextUtils.isEmpty(appKey)) {
                    appKey = eventLogConfig.getString("prod");
                    eventLogEnv = "prod";
                }
                eventLogPrams.setEventLogInfo(regionCode, appKey);
            }
            if (localConfig.has("eventLogGameConfig")) {
                JSONObject eventLogGameConfig = localConfig.getJSONObject("eventLogGameConfig");
                String gameRegionCode = eventLogGameConfig.getString("regionCode");
                String gameAppKey = eventLogGameConfig.optString(env);
                if (TextUtils.isEmpty(gameAppKey)) {
                    gameAppKey = eventLogGameConfig.getString("prod");
                    eventLogEnv = "prod";
                }
                eventLogPrams.setEventGameInfo(gameRegionCode, gameAppKey);
            }
            eventLogManager = new EventLogManager(
                    context,
                    eventLogPrams,
                    eventLogEnv
            );
            // A missing platform object throws JSONException, so initialization fails even though
            // event logging was just set up.
            JSONObject platform = localConfig.getJSONObject("platform");
            basePlatforms = new HashSet<>();
            // SavePhoto is added unconditionally and is not in platformStr, so it needs no config
            // and does not count toward initCount.
            basePlatforms.add(new SavePhoto());
            // The count reaches the list size only if each name produces a success report. Most
            // branches report right away, even when the channel's config is absent or incomplete.
            // Such a channel is counted but is not added to basePlatforms or enablePlatformStr.
            for (String s : platformStr) {
                switch (s) {
                    case "weChat":
                        if (platform.has("weChat")) {
                            JSONObject weChatObject = platform.getJSONObject("weChat");
                            String appid = weChatObject.optString("appid");
                            if (!TextUtils.isEmpty(appid)) {
                                basePlatforms.add(new WeChat(context, appid));
                                // Only a channel that passes its config check is named in
                                // enablePlatformStr.
                                enablePlatformStr.add("weChat");
                            }
                        }
                        channelInitCallback.result(0);
                        break;
                    case "weibo":
                        if (platform.has("weibo")) {
                            JSONObject weiboObject = platform.getJSONObject("weibo");
                            String appid = weiboObject.optString("appKey");
                            if (!TextUtils.isEmpty(appid)) {
                                // 微博初始化完成后会自行回调 channelInitCallback
                                basePlatforms.add(new Weibo(context, appid, channelInitCallback));
                                enablePlatformStr.add("weibo");
                            }
                            else {
                                channelInitCallback.result(0);
                            }
                        }
                        else {
                            channelInitCallback.result(0);
                        }
                        break;
                    case "douyin":
                        if (platform.has("douyin")) {
                            JSONObject douyinObject = platform.getJSONObject("douyin");
                            String appid = douyinObject.optString("appid");
                            if (!TextUtils.isEmpty(appid)) {
                                basePlatforms.add(new Douyin(context, appid));
                                enablePlatformStr.add("douyin");
                            }
                        }
                        channelInitCallback.result(0);
                        break;
                    case "taptap":
                        if (platform.has("taptap")) {
                            JSONObject taptapObject = platform.getJSONObject("taptap");
                            String clientId = taptapObject.optString("clientId");
                            String clientToken = taptapObject.optString("clientToken");
                            // TapTap needs both clientId and clientToken. optString yields an
                            // empty string for a missing key, which fails this check.
                            if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientToken)) {
                                basePlatforms.add(new TapTap(context, clientId, clientToken));
                                enablePlatformStr.add("taptap");
                            }
                        }
                        channelInitCallback.result(0);
                        break;
                    case "qq":
                        if (platform.has("qq")) {
                            JSONObject qqObject = platform.getJSONObject("qq");
                            String appid = qqObject.optString("appid");
                            if (!TextUtils.isEmpty(appid)) {
                                basePlatforms.add(new QQ(context, appid));
                                enablePlatformStr.add("qq");
                            }
                        }
                        channelInitCallback.result(0);
                        break;
                    case "kuaishou":
                        // Kuaishou is enabled without reading any config entry.
                        basePlatforms.add(new Kuaishou(context));
                        enablePlatformStr.add("kuaishou");
                        channelInitCallback.result(0);
                        break;
                    case "bilibili":
                        if (platform.has("bilibili")) {
                            JSONObject bilibiliObject = platform.getJSONObject("bilibili");
                            String clientId = bilibiliObject.optString("clientId");
                            String secret = bilibiliObject.optString("secret");
                            if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(secret)) {
                                basePlatforms.add(new Bilibili(clientId, secret));
                                enablePlatformStr.add("bilibili");
                            }
                        }
                        channelInitCallback.result(0);
                        break;
                    case "skLand":
                        if (platform.has("skLand")) {
                            JSONObject skLandObject = platform.getJSONObject("skLand");
                            // optInt returns -1 when a key is missing or cannot be read as an int,
                            // so skLand needs both gameId and boardId present.
                            int gameId = skLandObject.optInt("gameId", -1);
                            int boardId = skLandObject.optInt("boardId", -1);
                            if (gameId != -1 && boardId != -1) {
                                basePlatforms.add(new SKLand(context, gameId, boardId));
                                enablePlatformStr.add("skLand");
                            }
                        }
                        channelInitCallback.result(0);
                        break;
                    // Names this method does not know still report success, so they do not stall
                    // the count.
                    default:
                        channelInitCallback.result(0);
                        break;
                }
            }
        }
        catch (JSONException e) {
            // Any JSONException ends the attempt as failed. Platforms added before the error stay
            // in basePlatforms.
            e.printStackTrace();
            initializing = false;
            hgShareInitCallback.result(SDKConst.InitResultCode.INIT_FAILED);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.INIT_FAILED));
                properties.put("share_channel_list", new JSONArray(platformStr));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
            }
        }
    }

    /**
     * Performs the same setup as initSDK, but inside a task on mainRunThreadPool, so it returns at
     * once and the checks and direct reports run on the worker thread. The channel list is not
     * passed in; it is every key of the config's platform object. redNote is handled here in
     * addition to the initSDK channels. The synchronized modifier only covers submitting the task.
     */
    public synchronized void initSDKV2(
            Context context, String env, HGShareInitCallback hgShareInitCallback) {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (eventLogManager != null) {
                    eventLogManager.unSetGlobalProperties(new String[]{"custom_data"});
                }
                if (initialized) {
                    hgShareInitCallback.result(SDKConst.InitResultCode.INIT_SUCCESS);
                    if (eventLogManager != null) {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.INIT_SUCCESS));
                        properties.put("share_channel_list", new JSONArray(platformStr));
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                    }
                    return;
                }
                if (initializing) {
                    hgShareInitCallback.result(SDKConst.InitResultCode.IS_INIT);
                    if (eventLogManager != null) {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.IS_INIT));
                        properties.put("share_channel_list", new JSONArray(platformStr));
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                    }
                    return;
                }
                if (context == null || TextUtils.isEmpty(env)) {
                    hgShareInitCallback.result(SDKConst.InitResultCode.LEGAL_PARAMS);
                    return;
                }
                initializing = true;
                initCount = 0;
                // Inside this Runnable the parameter shadows the field and this refers to the
                // Runnable, so the field is set through s_Instance.
                s_Instance.hgShareInitCallback = hgShareInitCallback;

                try {

                    localConfig = Utils.readLocalConfigMapping(context);
                    if (localConfig == null) {
                        initializing = false;
                        hgShareInitCallback.result(SDKConst.InitResultCode.INIT_FAILED);
                        if (eventLogManager != null) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.INIT_FAILED));
                            properties.put("share_channel_list", new JSONArray(platformStr));
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                        }
                        return;
                    }
                    // 初始化埋点配置，缺少对应环境的配置时回退到 prod
                    EventLogConfig eventLogPrams = new EventLogConfig();
                    String eventLogEnv = env;
                    if (localConfig.has("eventLogConfig")) {
                        JSONObject eventLogConfig = localConfig.getJSONObject("eventLogConfig");
                        String regionCode = eventLogConfig.getString("regionCode");
                        String appKey = eventLogConfig.optString(env);
                        if (TextUtils.isEmpty(appKey)) {
                            appKey = eventLogConfig.getString("prod");
                            eventLogEnv = "prod";
                        }
                        eventLogPrams.setEventLogInfo(regionCode, appKey);
                    }
                    if (localConfig.has("eventLogGameConfig")) {
                        JSONObject eventLogGameConfig = localConfig.getJSONObject("eventLogGameConfig");
                        String gameRegionCode = eventLogGameConfig.getString("regionCode");
                        String gameAppKey = eventLogGameConfig.optString(env);
                        if (TextUtils.isEmpty(gameAppKey)) {
                            gameAppKey = eventLogGameConfig.getString("prod");
                            eventLogEnv = "prod";
                        }
                        eventLogPrams.setEventGameInfo(gameRegionCode, gameAppKey);
                    }
                    eventLogManager = new EventLogManager(
                            context,
                            eventLogPrams,
                            eventLogEnv
                    );
                    JSONObject platform = localConfig.getJSONObject("platform");
                    basePlatforms = new HashSet<>();
                    basePlatforms.add(new SavePhoto());
                    // platformStr is rebuilt from the config keys in JSONObject iteration order.
                    // Because each name comes from the config, platform.has is true in every
                    // branch below. A key with no matching case still counts through the default
                    // branch.
                    Iterator<String> keys = platform.keys();
                    platformStr = new ArrayList<>();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        platformStr.add(next);
                    }
                    for (String s : platformStr) {
                        switch (s) {
                            case "weChat":
                                if (platform.has("weChat")) {
                                    JSONObject weChatObject = platform.getJSONObject("weChat");
                                    String appid = weChatObject.optString("appid");
                                    if (!TextUtils.isEmpty(appid)) {
                                        basePlatforms.add(new WeChat(context, appid));
                                        enablePlatformStr.add("weChat");
                                    }
                                }
                                channelInitCallback.result(0);
                                break;
                            case "weibo":
                                if (platform.has("weibo")) {
                                    JSONObject weiboObject = platform.getJSONObject("weibo");
                                    String appid = weiboObject.optString("appKey");
                                    if (!TextUtils.isEmpty(appid)) {
                                        basePlatforms.add(new Weibo(context, appid, channelInitCallback));
                                        enablePlatformStr.add("weibo");
                                    }
                                    else {
                                        channelInitCallback.result(0);
                                    }
                                }
                                else {
                                    channelInitCallback.result(0);
                                }
                                break;
                            case "douyin":
                                if (platform.has("douyin")) {
                                    JSONObject douyinObject = platform.getJSONObject("douyin");
                                    String appid = douyinObject.optString("appid");
                                    if (!TextUtils.isEmpty(appid)) {
                                        basePlatforms.add(new Douyin(context, appid));
                                        enablePlatformStr.add("douyin");
                                    }
                                }
                                channelInitCallback.result(0);
                                break;
                            case "taptap":
                                if (platform.has("taptap")) {
                                    JSONObject taptapObject = platform.getJSONObject("taptap");
                                    String clientId = taptapObject.optString("clientId");
                                    String clientToken = taptapObject.optString("clientToken");
                                    if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientToken)) {
                                        basePlatforms.add(new TapTap(context, clientId, clientToken));
                                        enablePlatformStr.add("taptap");
                                    }
                                }
                                channelInitCallback.result(0);
                                break;
                            case "qq":
                                if (platform.has("qq")) {
                                    JSONObject qqObject = platform.getJSONObject("qq");
                                    String appid = qqObject.optString("appid");
                                    if (!TextUtils.isEmpty(appid)) {
                                        basePlatforms.add(new QQ(context, appid));
                                        enablePlatformStr.add("qq");
                                    }
                                }
                                channelInitCallback.result(0);
                                break;
                            case "kuaishou":
                                basePlatforms.add(new Kuaishou(context));
                                enablePlatformStr.add("kuaishou");
                                channelInitCallback.result(0);
                                break;
                            case "bilibili":
                                if (platform.has("bilibili")) {
                                    JSONObject bilibiliObject = platform.getJSONObject("bilibili");
                                    String clientId = bilibiliObject.optString("clientId");
                                    String secret = bilibiliObject.optString("secret");
                                    if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(secret)) {
                                        basePlatforms.add(new Bilibili(clientId, secret));
                                        enablePlatformStr.add("bilibili");
                                    }
                                }
                                channelInitCallback.result(0);
                                break;
                            case "skLand":
                                if (platform.has("skLand")) {
                                    JSONObject skLandObject = platform.getJSONObject("skLand");
                                    int gameId = skLandObject.optInt("gameId", -1);
                                    int boardId = skLandObject.optInt("boardId", -1);
                                    if (gameId != -1 && boardId != -1) {
                                        basePlatforms.add(new SKLand(context, gameId, boardId));
                                        enablePlatformStr.add("skLand");
                                    }
                                }
                                channelInitCallback.result(0);
                                break;
                            case "redNote":
                                if (platform.has("redNote")) {
                                    JSONObject redNoteObject = platform.getJSONObject("redNote");
                                    String appKey = redNoteObject.optString("appKey");
                                    if (!TextUtils.isEmpty(appKey)) {
                                        // Like weibo, redNote receives channelInitCallback and
                                        // reports no result here, so completion waits for the
                                        // RedNote instance.
                                        basePlatforms.add(new RedNote(context, appKey, channelInitCallback));
                                        enablePlatformStr.add("redNote");
                                    }
                                    else {
                                        channelInitCallback.result(0);
                                    }
                                }
                                else {
                                    channelInitCallback.result(0);
                                }
                                break;
                            default:
                                channelInitCallback.result(0);
                                break;
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    initializing = false;
                    hgShareInitCallback.result(SDKConst.InitResultCode.INIT_FAILED);
                    if (eventLogManager != null) {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("share_c_code", String.valueOf(SDKConst.InitResultCode.INIT_FAILED));
                        properties.put("share_channel_list", new JSONArray(platformStr));
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                    }
                }
            }
        });
    }

    /**
     * 渠道分享图片
     *
     * @param context           上下文
     * @param hgShareData       需要分享的数据
     * @param customData        埋点自定义数据
     * @param hgShareCallback   分享结果回调
     */
    public synchronized void shareImg(Context context, HGShareData hgShareData, String customData, HGShareCallback hgShareCallback) {

        // The start event is logged before any check. Every call therefore has a start event and
        // then one end event, logged either below or by shareResult. The early exits below also
        // log a RESULT_RETURN game event.
        if (eventLogManager != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("custom_data", customData);
            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_START, properties);
        }

        // Only one fragment-based share may be open at a time; isOpenShareView is cleared only by
        // shareResult.
        if (isOpenShareView) {
            hgShareCallback.result(SDKConst.ShareResultCode.REPEATED_CALLS);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("custom_data", customData);
                properties.put("share_c_code", String.valueOf(SDKConst.ShareResultCode.REPEATED_CALLS));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_END, properties);

                HashMap<String, Object> hgProperties = new HashMap<>();
                hgProperties.put("status", SDKConst.ShareResultCode.REPEATED_CALLS);
                hgProperties.put("params", customData);
                eventLogManager.trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, hgProperties);
            }
            return;
        }
        // Checked after the repeat guard, so a call made while a share is open reports
        // REPEATED_CALLS first.
        if (!initialized) {
            hgShareCallback.result(SDKConst.ShareResultCode.NEED_INIT);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("custom_data", customData);
                properties.put("share_c_code", SDKConst.ShareResultCode.NEED_INIT);
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_END, properties);

                HashMap<String, Object> hgProperties = new HashMap<>();
                hgProperties.put("status", String.valueOf(SDKConst.ShareResultCode.NEED_INIT));
                hgProperties.put("params", customData);
                eventLogManager.trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, hgProperties);
            }
            return;
        }
        // The image must be a path to an existing file; this method does not consider raw image
        // bytes, unlike shareImgWithApi.
        if (TextUtils.isEmpty(hgShareData.getImgPath()) || !new File(hgShareData.getImgPath()).exists()) {
            hgShareCallback.result(SDKConst.ShareResultCode.FILE_NOT_EXIST);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("custom_data", customData);
                properties.put("share_c_code", String.valueOf(SDKConst.ShareResultCode.FILE_NOT_EXIST));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_END, properties);

                HashMap<String, Object> hgProperties = new HashMap<>();
                hgProperties.put("status", SDKConst.ShareResultCode.FILE_NOT_EXIST);
                hgProperties.put("params", customData);
                eventLogManager.trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, hgProperties);
            }
            return;
        }
        // Set as global properties so that events logged later during this share, including the
        // end event from shareResult, carry the same custom data. The next initialization clears
        // custom_data again.
        if (eventLogManager != null) {
            eventLogManager.setEventLogGlobalProperties("custom_data", customData);
            eventLogManager.setEventLogGameGlobalProperties("params", customData);
        }
        // The flag is set and the callback stored only after every check has passed, so rejected
        // calls leave no state for shareResult to act on.
        isOpenShareView = true;
        this.hgShareCallback = hgShareCallback;
        // The context must be an Activity, because its fragment manager hosts the share UI. The
        // fragment is added by tag without a view container.
        HGShareFragment hgShareFragment = HGShareFragment.getHGShareFragment(context, "image", hgShareData);
        FragmentTransaction fragmentTransaction = ((Activity) context).getFragmentManager().beginTransaction();
        fragmentTransaction.add(hgShareFragment, "hg_platform_share_fragment");
        // commitAllowingStateLoss lets the transaction commit even after the Activity has saved
        // its state, where commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 渠道分享 需要根据分享渠道限制返回错误码
     *
     * @param context            上下文
     * @param platform           分享渠道
     * @param hgShareData        要传输的数据
     * @param hgShareApiCallback 回调函数
     */
    public synchronized void shareImgWithApi(final Context context, final int platform, final HGShareData hgShareData, final HGShareApiCallback hgShareApiCallback) {
        // All work runs on mainRunThreadPool, so this method returns before any result. Each early
        // exit calls hgShareApiCallback once with channel code 0. A dispatched share reports
        // through the platform's callback instead.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // One map collects the properties for the start event and for whichever early end
                // event follows, so fields added after the start event also appear in that end
                // event.
                final HashMap<String, Object> properties = new HashMap<>();
                if (hgShareData != null) {
                    if (hgShareData.getCustomData() != null) {
                        properties.put("custom_data", Utils.safeMapToString(hgShareData.getCustomData()));
                    }
                }
                properties.put("share_channel", platform);

                if (eventLogManager != null) {
                    eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_START, properties);
                }
                // With no callback, the task stops after the start event and logs no end event.
                if (hgShareApiCallback == null) {
                    return;
                }
                // Null context or data is reported only after the start event, which then carries
                // no custom_data.
                if (context == null || hgShareData == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.LEGAL_PARAMS, 0);
                    properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.LEGAL_PARAMS));
                    properties.put("share_channel_code", "0");
                    if (eventLogManager != null) {
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                    }
                    return;
                }
                // Reads initialized on the worker thread. A share submitted after initSDKV2 runs
                // after that task's loop. Channels that report later, such as weibo, may still
                // leave initialized false at that point.
                if (!initialized) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.NEED_INIT, 0);
                    properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.NEED_INIT));
                    properties.put("share_channel_code", "0");
                    if (eventLogManager != null) {
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                    }
                    return;
                }
                // Raw bytes take precedence: they are size-checked, written to a fixed file in the
                // external cache directory and then shared by path. Because the file name is
                // fixed, each such share replaces the previous file.
                if (hgShareData.getImgData() != null) {
                    // 渠道 0 允许 20MB，其余渠道 5MB
                    long maxSize;
                    if (platform == SDKConst.PLATFORM_CODE.SAVE_PHOTO) {
                        maxSize = SDKConst.SDKConfig.MAXSIZE_SAVE_PHOTO;
                    }
                    else {
                        maxSize = SDKConst.SDKConfig.MAXSIZE;
                    }
                    // Compared in bytes against the limit chosen above.
                    if (hgShareData.getImgData().length > maxSize) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE, 0);
                        properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE));
                        properties.put("share_channel_code", "0");
                        if (eventLogManager != null) {
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                        }
                        return;
                    }
                    // Any exception from deleting an existing cache file is only printed, and the
                    // save below still runs.
                    File file = new File(context.getExternalCacheDir() + "/hgShareImgCache.png");
                    try {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed write ends the share with IMAGE_SAVE_FAILED before the image path
                    // is changed.
                    if (!Utils.saveImage(hgShareData.getImgData(), context.getExternalCacheDir() + "/hgShareImgCache.png")) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_SAVE_FAILED, 0);
                        properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.IMAGE_SAVE_FAILED));
                        properties.put("share_channel_code", "0");
                        if (eventLogManager != null) {
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                        }
                        return;
                    }
                    // From here on, the share follows the same path-based steps as one given a
                    // path by the caller. The bytes stay on hgShareData, which is why the summary
                    // below tags it imgBase64.
                    hgShareData.setImgPath(context.getExternalCacheDir() + "/hgShareImgCache.png");
                }

                // Builds a summary used only for tracking: which parts are present and their
                // sizes. Example: a 250,000-byte file given by path, the title "Hi" and no
                // description give img_size 250.0, title_length 2, maintext_length 0 and
                // share_data_type [img, title].
                ArrayList<String> shareDataList = new ArrayList<>();
                float imgSize = 0F;
                int titleLength = 0;
                int maintextLength = 0;
                if (!TextUtils.isEmpty(hgShareData.getImgPath())) {
                    File file = new File(hgShareData.getImgPath());
                    if (file.exists()) {
                        // Size in thousands of bytes, as a float; it stays 0 if the path does not
                        // exist.
                        imgSize = file.length() / 1000F;
                    }
                    if (hgShareData.getImgData() != null) {
                        shareDataList.add("imgBase64");
                    }
                    else {
                        shareDataList.add("img");
                    }
                }
                if (!TextUtils.isEmpty(hgShareData.getTitle())) {
                    titleLength = hgShareData.getTitle().length();
                    shareDataList.add("title");
                }
                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    maintextLength = hgShareData.getDesc().length();
                    shareDataList.add("maintext");
                }
                String[] shareData = new String[shareDataList.size()];
                for (int i = 0; i < shareDataList.size(); i++) {
                    shareData[i] = shareDataList.get(i);
                }
                // These summary fields are added to properties, so the end events logged below
                // carry them.
                properties.put("share_data_type", shareData);
                properties.put("img_size", imgSize);
                properties.put("title_length", titleLength);
                properties.put("maintext_length", maintextLength);

                // A second size check on the file itself, which covers shares given only a path. A
                // missing file is not rejected here.
                if (!TextUtils.isEmpty(hgShareData.getImgPath())) {
                    File file = new File(hgShareData.getImgPath());
                    long maxSize;
                    if (platform == SDKConst.PLATFORM_CODE.SAVE_PHOTO) {
                        maxSize = SDKConst.SDKConfig.MAXSIZE_SAVE_PHOTO;
                    }
                    else {
                        maxSize = SDKConst.SDKConfig.MAXSIZE;
                    }
                    if (file.exists() && file.length() > maxSize) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE, 0);
                        properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE));
                        properties.put("share_channel_code", "0");
                        if (eventLogManager != null) {
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                        }
                        return;
                    }
                }

                // Picks the first built platform whose getPlatformId() result contains the
                // requested code. basePlatforms is a HashSet, so if two platforms claimed the same
                // code, the one chosen would depend on iteration order.
                BasePlatform sharePlatform = null;
                for (BasePlatform basePlatform : basePlatforms) {
                    if (basePlatform.getPlatformId().contains(platform)) {
                        sharePlatform = basePlatform;
                        break;
                    }
                }
                if (sharePlatform != null) {
                    // The share code is set on the original data before validation, and again on
                    // the returned data, which may be a different object.
                    hgShareData.setShareCode(platform);
                    SharePayloadValidator.ValidateResult validateResult =
                            SharePayloadValidator.validate(sharePlatform, hgShareData, localConfig, platform);
                    // A nonzero validator code is returned as the result code with channel code 0,
                    // and the platform is not called.
                    if (validateResult.getErrorCode() != 0) {
                        hgShareApiCallback.result(validateResult.getErrorCode(), 0);
                        properties.put("share_c_code", String.valueOf(validateResult.getErrorCode()));
                        properties.put("share_channel_code", "0");
                        if (eventLogManager != null) {
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                        }
                        return;
                    }
                    // A null data result means the validator kept the payload as given.
                    HGShareData finalShareData = validateResult.getData();
                    if (finalShareData == null) {
                        finalShareData = hgShareData;
                    }
                    finalShareData.setShareCode(platform);
                    final float finalImgSize = imgSize;
                    final int finalTitleLength = titleLength;
                    final int finalMaintextLength = maintextLength;
                    // The wrapper logs the end event with both codes and the summary, then
                    // forwards the codes unchanged to the caller. custom_data is read from the
                    // original hgShareData, not from the validated copy.
                    sharePlatform.share(context, validateResult.getShareType(), finalShareData, new HGShareApiCallback() {
                        @Override
                        public void result(int i, int i1) {
                            HashMap<String, Object> map = new HashMap<>();
                            if (hgShareData.getCustomData() != null) {
                                map.put("custom_data", Utils.safeMapToString(hgShareData.getCustomData()));
                            }
                            map.put("share_channel", platform);
                            map.put("share_c_code", String.valueOf(i));
                            map.put("share_channel_code", String.valueOf(i1));
                            map.put("share_data_type", shareData);
                            map.put("img_size", finalImgSize);
                            map.put("title_length", finalTitleLength);
                            map.put("maintext_length", finalMaintextLength);
                            if (eventLogManager != null) {
                                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, map);
                            }
                            hgShareApiCallback.result(i, i1);
                        }
                    });
                    return;
                }
                else {
                    // No built platform handles this code: either the code is unknown, or its
                    // channel was not configured at initialization.
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_CONFIGURATION, 0);
                    properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.PLATFORM_NOT_CONFIGURATION));
                    properties.put("share_channel_code", "0");
                    if (eventLogManager != null) {
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                    }
                    return;
                }
            }
        });
    }

    /**
     * Returns the live set, or null before an initialization builds it.
     */
    public Set<BasePlatform> getBasePlatforms() {
        return basePlatforms;
    }

    /**
     * Returns the list object itself. A name is appended by each initialization that enables that
     * channel; SavePhoto is never listed.
     */
    public ArrayList<String> getEnablePlatformStr() {
        return enablePlatformStr;
    }

    /**
     * 分享结果回调
     *
     * @param msgCode       分享结果 0 成功
     * @param platformCode  成功后的分享渠道
     */
    public synchronized void shareResult(int msgCode, int platformCode) {
        // The open-share flag is cleared first, so a new shareImg call is accepted even when no
        // callback is stored. The callback is nulled after use, so a repeated call reports to
        // nobody but still logs an end event.
        isOpenShareView = false;
        if (hgShareCallback != null) {
            hgShareCallback.result(msgCode);
            hgShareCallback = null;
        }
        if (eventLogManager != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("share_c_code", String.valueOf(msgCode));
            // share_channel is logged only for SUCCESS; other codes log only share_c_code.
            if (msgCode == SDKConst.ShareResultCode.SUCCESS) {
                properties.put("share_channel", platformCode);
            }
            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_END, properties);
        }
    }

    /**
     * May be null before the first initialization reads a config.
     */
    public EventLogManager getEventLog() {
        return eventLogManager;
    }

    /**
     * Activity 回调函数入口
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each built platform gets the same wrapped result; nothing here filters by request code.
        // Before an initialization builds basePlatforms, the call does nothing. This method is not
        // synchronized.
        if (basePlatforms != null) {
            ReceiveActivityResult receiveActivityResult = new ReceiveActivityResult(requestCode, resultCode, data);
            for (BasePlatform basePlatform : basePlatforms) {
                basePlatform.receiveResult(SDKConst.RESULT_KEY.ACTIVITY_RESULT, receiveActivityResult);
            }
        }
    }

    /**
     * Activity 权限回调函数入口
     */
    public void onRequestPermissionResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Passes the permission result to every built platform in the same way as
        // onActivityResult, and does nothing before basePlatforms exists.
        if (basePlatforms != null) {
            ReceivePermissionResult receivePermissionResult = new ReceivePermissionResult(requestCode, permissions, grantResults);
            for (BasePlatform basePlatform : basePlatforms) {
                basePlatform.receiveResult(SDKConst.RESULT_KEY.PERMISSION_RESULT, receivePermissionResult);
            }
        }
    }
}
