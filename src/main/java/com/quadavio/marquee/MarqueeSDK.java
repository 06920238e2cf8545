/*
 * Provides a process-wide entry point for subscribing to marquee notices that arrive over the push
 * SDK's long connection. `init` checks the context and region, moves the shared state in
 * `MarqueeSDKState` from NONE through INIT_ING to INIT_FINISH, loads the local config once, sets
 * region, language and channel, and then initializes `NotificationSDK` with the current
 * environment. Subscribing looks up a per-type config for the current environment, builds a filter
 * and subscribes through `NotificationSDK`. On success it registers the entry with
 * `MarqueeSubscribeManager`, so that `setLanguage` can later cancel and resubscribe each stored
 * entry with updated filters. Call `init` before subscribing, and set the environment before
 * `init`, because that is when it is handed to the push SDK.
 */
package com.quadavio.marquee;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.marquee.callback.MarqueeeMessageCallback;
import com.quadavio.marquee.config.MarqueeGlobalConfig;
import com.quadavio.marquee.config.MarqueeLocalConfig;
import com.quadavio.marquee.config.MarqueeSDKCode;
import com.quadavio.marquee.config.MarqueeSDKState;
import com.quadavio.marquee.subscribe.MarqueeSubscribeInfo;
import com.quadavio.marquee.subscribe.MarqueeSubscribeManager;
import com.quadavio.push.NotificationSDK;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.utils.log.ULog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MarqueeSDK {
    private static final String TAG = "MarqueeBulletinSDK";
    /**
     * Held weakly so the SDK does not keep the context alive. Once it is collected, `getContext`
     * returns null and subscribe or unsubscribe return the null-context code.
     */
    private WeakReference<Context> mContextWeakRef = null;

    private MarqueeSDK() {

    }

    public Context getContext() {
        if (mContextWeakRef != null) {
            return mContextWeakRef.get();
        }
        return null;
    }


    /**
     * 设置跑马灯全局参数
     *
     * @param globalConfig
     */
    public void setupGlobalConfig(JSONObject globalConfig) {
        if (globalConfig == null) {
            return;
        }
        ULog.d(TAG, "setupGlobalConfig():globalConfig=" + globalConfig.toString());
    }


    /**
     * 上传业务线配置
     *
     * @param env
     * @param businessConfig
     * @param extraConfig
     */
    public void setupSDKConfig(String env, JSONObject businessConfig, JSONObject extraConfig) {
        // An empty env is ignored here, while `setEnvironment` stores any value it gets.
        if (!TextUtils.isEmpty(env)) {
            ULog.d(TAG, "setupSDKConfig():env=" + env);
            MarqueeGlobalConfig.getInstance().setEnvironment(env);
        }
        if (businessConfig != null) {
            ULog.d(TAG, "setupGlobalConfig():businessConfig=" + businessConfig.toString());
            MarqueeLocalConfig.setupSDKConfig(businessConfig);
        }
        if (extraConfig != null) {
            ULog.d(TAG, "setupSDKConfig():extraConfig=" + extraConfig.toString());
        }
    }

    /**
     * 设置环境
     *
     * @param env
     */
    public void setEnvironment(String env) {
        ULog.d(TAG, "setEnvironment():env=" + env);
        // Updates only the marquee config. `NotificationSDK` receives the environment only during
        // `init`, so a change made after `init` does not reach it.
        MarqueeGlobalConfig.getInstance().setEnvironment(env);
    }


    /**
     * 初始化跑马灯，必须要优先初始化
     *
     * @param context
     * @param regionTag      地区，cn 或 sg
     * @param channel        渠道
     */
    public int init(Context context,String regionTag, int channel) {
        ULog.d(TAG, "init():regionTag=" + regionTag + ",channel=" + channel);
        if (context == null) {
            return MarqueeSDKCode.SDK_CODE_ERROR_NULL_CONTEXT;
        }

        if (TextUtils.isEmpty(regionTag)) {
            return MarqueeSDKCode.SDK_CODE_ERROR_REGION_TAG;
        }

        // The check is case-sensitive: "CN" returns the region error just as an empty tag does.
        if (!"cn".equals(regionTag) && !"sg".equals(regionTag)) {
            return MarqueeSDKCode.SDK_CODE_ERROR_REGION_TAG;
        }

        int resultCode = MarqueeSDKCode.SDK_CODE_SUCCESS;
        // 状态：0 未初始化，1 初始化中，2 已初始化
        if (MarqueeSDKState.sState == MarqueeSDKState.NONE) {
            MarqueeSDKState.sState = MarqueeSDKState.INIT_ING;
            // The context is kept only from the first successful `init`. Later calls return the
            // repeat-init code and keep the first context.
            mContextWeakRef = new WeakReference<>(context);
            // Local config is parsed once per process, even if `init` runs again after the state
            // is reset.
            if (!MarqueeLocalConfig.hasLocalConfigLoaded()) {
                //解析并加载assets本地配置文件中的所有配置
                MarqueeLocalConfig.loadLocalConfig(context);
            }
            //1、先将参数地区，渠道设置到跑马灯中
            setRegion(regionTag);
            MarqueeGlobalConfig.getInstance().setChannel(channel);
            //2、跑马灯消息经由推送SDK长链接下发，订阅前需初始化推送SDK
            NotificationSDK.getInstance().setEnvironment(MarqueeGlobalConfig.getInstance().getEnvironment());
            NotificationSDK.getInstance().init(context, regionTag);
            MarqueeSDKState.sState = MarqueeSDKState.INIT_FINISH;
        } else {
            resultCode = MarqueeSDKCode.SDK_CODE_ERROR_REPEAT_INIT;
        }
        return resultCode;
    }

    public void setRegion(String region) {
        ULog.d(TAG, "setRegion()：region：" + region);
        // A default language is filled in only when none is set. With region "sg" and an empty
        // language, it becomes "en-us", while a language set earlier by `setLanguage` is kept. The
        // region itself is always stored, even values other than "cn" and "sg" when this is called
        // directly.
        String language = MarqueeGlobalConfig.getInstance().getLanguage();
        if (TextUtils.equals(region, "cn") && TextUtils.isEmpty(language)) {
            MarqueeGlobalConfig.getInstance().setLanguage("zh-cn");
        }
        if (TextUtils.equals(region, "sg") && TextUtils.isEmpty(language)) {
            MarqueeGlobalConfig.getInstance().setLanguage("en-us");
        }
        MarqueeGlobalConfig.getInstance().setRegion(region);
    }

    public int subscribeMarqueeNotice(final String type, String token, HashMap<String, Object> filter, final MarqueeeMessageCallback messageCallback) {
        ULog.d(TAG, "subscribeMarqueeNotice():type=" + type);
        if (TextUtils.isEmpty(type)) {
            return MarqueeSDKCode.SDK_CODE_ERROR_TYPE;
        }
        if (messageCallback == null) {
            return MarqueeSDKCode.SDK_CODE_ERROR_NULL_CALLBACK;
        }
        // The checks run in this order, so a missing type or callback is reported before the init
        // state is checked.
        if (MarqueeSDKState.sState == MarqueeSDKState.NONE) {
            return MarqueeSDKCode.SDK_CODE_ERROR_NOT_INIT;
        }
        if (getContext() == null) {
            ULog.e(TAG, "传入context为空!");
            return MarqueeSDKCode.SDK_CODE_ERROR_NULL_CONTEXT;
        }

        // While the state is INIT_ING, none of the block below runs and the call returns success
        // without subscribing.
        if (MarqueeSDKState.sState == MarqueeSDKState.INIT_FINISH) {
            //保存若干参数，取消订阅时用
            String environment = MarqueeGlobalConfig.getInstance().getEnvironment();
            if (TextUtils.isEmpty(environment)) {
                ULog.e(TAG, "传入env环境为空！");
                return -106;
            }

            // The config is chosen by both environment and type, so an unknown type, or a type
            // missing for this environment, returns the type error.
            MarqueeSubscribeInfo bulletinBoardInfo = MarqueeLocalConfig.getLocalMarqueeConfig(getContext(), environment, type);
            if (bulletinBoardInfo == null) {
                return MarqueeSDKCode.SDK_CODE_ERROR_TYPE;
            }

            String appCode = bulletinBoardInfo.appCode;
            final int authType = bulletinBoardInfo.authType;

            //全局参数，区服、渠道，语言都是参数
            if (filter == null) {
                filter = new HashMap<>();
            }
            if (bulletinBoardInfo.filterConfig != null){
                // A null filter is replaced by an empty map. It is written to here and copied into
                // the info below, so the caller's map is modified in place.
                if (bulletinBoardInfo.filterConfig.needLanguage) {
                    filter.put("language", MarqueeGlobalConfig.getInstance().getLanguage());
                }
                if (bulletinBoardInfo.filterConfig.needPlatform) {
                    filter.put("platform", "Android");
                }
                if (bulletinBoardInfo.filterConfig.needChannel) {
                    filter.put("channel", MarqueeGlobalConfig.getInstance().getChannel());
                }
            }
            bulletinBoardInfo.token = token;
            // The merged filter and the token are kept on the info so that `setLanguage` can
            // resubscribe with the same values later.
            bulletinBoardInfo.filterMap.putAll(filter);

            // Messages are forwarded with the subscribed type, so one callback can serve several
            // types.
            int resultCode = NotificationSDK.getInstance().subscribe(appCode, type, filter, authType, token, new NotificationMessageCallback() {
                @Override
                public void onMessage(String msg) {
                    ULog.e(TAG, "subscribeMarqueeNotice():onMessage:msg=" + msg);
                    if (messageCallback != null) {
                        messageCallback.onMessage(type, msg);
                    }
                }
            });

            // Only a zero result registers the subscription. Any other code from the push SDK is
            // logged and returned to the caller unchanged.
            if (resultCode == 0) {
                //成功才保存
                bulletinBoardInfo.messageCallback = messageCallback;
                MarqueeSubscribeManager.getInstance().add(bulletinBoardInfo);
            } else {
                ULog.e(TAG, "subscribeMarqueeNotice():return code=" + resultCode);
            }
            return resultCode;
        }
        return MarqueeSDKCode.SDK_CODE_SUCCESS;
    }

    public int unsubscribeMarqueeNotice(String type) {
        ULog.d(TAG, "unsubscribeMarqueeNotice():type=" + type);
        if (TextUtils.isEmpty(type)) {
            return MarqueeSDKCode.SDK_CODE_ERROR_TYPE;
        }

        if (MarqueeSDKState.sState == MarqueeSDKState.NONE) {
            return MarqueeSDKCode.SDK_CODE_ERROR_NOT_INIT;
        }
        if (getContext() == null) {
            ULog.e(TAG, "传入context为空!");
            return MarqueeSDKCode.SDK_CODE_ERROR_NULL_CONTEXT;
        }

        if (MarqueeSDKState.sState == MarqueeSDKState.INIT_FINISH) {
            String environment = MarqueeGlobalConfig.getInstance().getEnvironment();
            if (TextUtils.isEmpty(environment)) {
                ULog.e(TAG, "传入env环境为空！");
                return -106;
            }

            // A fresh info is built from local config rather than taken from the manager, and the
            // push SDK call needs only its appCode and the type.
            MarqueeSubscribeInfo marqueeSubscribeInfo = MarqueeLocalConfig.getLocalMarqueeConfig(getContext(), environment, type);
            if (marqueeSubscribeInfo == null) {
                return MarqueeSDKCode.SDK_CODE_ERROR_TYPE;
            }
            String appCode = marqueeSubscribeInfo.appCode;
            int resultCode = NotificationSDK.getInstance().unSubscribe(appCode, type);
            if (resultCode == 0) {
                //移除队列里的订阅消息
                MarqueeSubscribeManager.getInstance().remove(marqueeSubscribeInfo);
            } else {
                ULog.e(TAG, "unsubscribeMarqueeNotice():return code=" + resultCode);
            }
            return resultCode;
        }
        return MarqueeSDKCode.SDK_CODE_SUCCESS;

    }

    public void setLanguage(String lang) {
        ULog.d(TAG, "setLanguage():lang=" + lang);
        if (TextUtils.isEmpty(lang)) {
            ULog.e(TAG, "setLanguage():language is empty!");
            return;
        }

        // Setting the language that is already current does nothing, so no resubscription happens.
        if (!TextUtils.equals(MarqueeGlobalConfig.getInstance().getLanguage(), lang)) {
            MarqueeGlobalConfig.getInstance().setLanguage(lang);
            //如果业务方已经init了跑马灯，在这设置多语言,先更新内存，再重连消息
            if (MarqueeSDKState.sState == MarqueeSDKState.INIT_FINISH) {
                //1、重新注册filter
                MarqueeSubscribeManager.getInstance().updateFiltersByLanguage(lang);
                //2、应用新的filter，取消，并重新订阅
                List<MarqueeSubscribeInfo> subscribeList = MarqueeSubscribeManager.getInstance().getMarqueeSubscribesByLanguage();
                if (subscribeList != null && !subscribeList.isEmpty()) {
                    for (MarqueeSubscribeInfo info : subscribeList) {
                        // Each stored subscription is cancelled and then subscribed again with its
                        // saved filterMap, authType and token. A failure at either step is only
                        // logged, and the loop moves on to the next entry.
                        ULog.d(TAG, "setLanguage():first: unSubscribe key=" + info.key);
                        int resultCode = NotificationSDK.getInstance().unSubscribe(info.appCode, info.type);
                        // 0为成功
                        if (resultCode != 0) {
                            ULog.d(TAG, "setLanguage():return unSubscribe:resultCode=" + resultCode);
                        }

                        ULog.d(TAG, "setLanguage():second: subscribe key" + info.key);
                        resultCode = NotificationSDK.getInstance().subscribe(info.appCode, info.type, info.filterMap, info.authType, info.token, new NotificationMessageCallback() {
                            @Override
                            public void onMessage(String msg) {
                                // The callback is read from the stored info when each message
                                // arrives, not when the subscription is made.
                                if (info.messageCallback != null) {
                                    ULog.d(TAG, "setLanguage():subscribe:onMessage():type=" + info.type + ", msg=" + msg);
                                    info.messageCallback.onMessage(info.type, msg);
                                } else {
                                    ULog.e(TAG, "setLanguage():subscribe:onMessage: messageCallback is null!");
                                }
                            }
                        });
                        // 0为成功
                        if (resultCode != 0) {
                            ULog.d(TAG, "setLanguage():return subscribe:resultCode=" + resultCode);
                        }

                    }
                }
            }

        }
    }


    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and class
     * initialization keeps that creation thread-safe.
     */
    public static MarqueeSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final MarqueeSDK INSTANCE = new MarqueeSDK();
    }
}
