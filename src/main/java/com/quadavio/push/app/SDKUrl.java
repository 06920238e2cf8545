/*
 * Picks the websocket address the SDK should reach from the region and environment held by SDKEnv.
 * getRemoteUrl chooses one of two URL sets by region, and that set's getter then chooses a URL by
 * environment, falling back to the set's production entry.
 */
package com.quadavio.push.app;

import android.text.TextUtils;

import com.quadavio.push.utils.log.ULog;

/**
 * SDK Url
 */
public class SDKUrl {

    private static final String TAG = "SDKUrl";
    private String mQuadavioDevUrl = "wss://notification-dev.cn-push.example/ws";
    private String mQuadavioStableUrl = "wss://notification-stable.cn-push.example/ws";
    private String mQuadavioPreUrl = "wss://notification-pre.cn-push.example/ws";
    private String mQuadavioStagingUrl = "wss://notification-staging.cn-push.example/ws";
    private String mQuadavioProdUrl = "wss://notification.cn-push.example/ws";
    /**
     * Takes its value from mQuadavioProdUrl, so it must stay declared after that field, because
     * field initialisers run in textual order.
     */
    private String mQuadavioRemoteUrl = mQuadavioProdUrl;

    private String mGryphlineDevUrl = "wss://notification-stable.global-push.example/ws";
    private String mGryphlineStableUrl = "wss://notification-stable.global-push.example/ws";
    private String mGryphlinePreUrl = "wss://notification-stable.global-push.example/ws";
    private String mGryphlineStagingUrl = "wss://notification-stable.global-push.example/ws";
    private String mGryphlineProdUrl = "wss://notification.global-push.example/ws";
    /**
     * In this set every non-production environment resolves to the same address, and only PROD
     * differs.
     */
    private String mGryphlineRemoteUrl = mGryphlineProdUrl;


    private static class Holder {
        private static final SDKUrl INSTANCE = new SDKUrl();
    }

    private SDKUrl() {
    }

    public static SDKUrl getInstance() {
        return SDKUrl.Holder.INSTANCE;
    }

    public String getRemoteUrl() {
        String region = SDKEnv.getInstance().getRegion();
        // A null or empty region counts as "cn", so callers that never set a region get the
        // mQuadavio* set.
        if (TextUtils.isEmpty(region)) {
            region = SDKConst.SDK_REGION_TAG_CN;
        }

        String remoteUrl = mQuadavioRemoteUrl;
        switch (region) {
            case SDKConst.SDK_REGION_TAG_CN:
                remoteUrl = getQuadavioRemoteUrl();
                break;
            case SDKConst.SDK_REGION_TAG_SG:
                remoteUrl = getGryphlineRemoteUrl();
                break;
            // Any other region, e.g. "us", keeps mQuadavioRemoteUrl, the production URL of that
            // set, and ignores the environment.
            default:
                break;
        }

        ULog.d(TAG, "getRemoteUrl():remoteUrl=" + remoteUrl);
        return remoteUrl;
    }

    public String getQuadavioRemoteUrl() {
        String env = SDKEnv.getInstance().getEnvironment();
        // SDKEnv.setEnvironment never stores an empty value, so this branch is only a guard; PROD
        // and any unknown value also end in the production URL.
        if (TextUtils.isEmpty(env)) {
            return mQuadavioRemoteUrl;
        }
        switch (env) {
            case SDKEnv.DEV:
                return mQuadavioDevUrl;
            case SDKEnv.STABLE:
                return mQuadavioStableUrl;
            case SDKEnv.PRE:
                return mQuadavioPreUrl;
            case SDKEnv.STAGING:
                return mQuadavioStagingUrl;
            case SDKEnv.PROD:
            default:
                return mQuadavioRemoteUrl;
        }
    }

    public String getGryphlineRemoteUrl() {
        String env = SDKEnv.getInstance().getEnvironment();
        // Same environment mapping as getQuadavioRemoteUrl, applied to the mGryphline* set.
        if (TextUtils.isEmpty(env)) {
            return mGryphlineRemoteUrl;
        }
        switch (env) {
            case SDKEnv.DEV:
                return mGryphlineDevUrl;
            case SDKEnv.STABLE:
                return mGryphlineStableUrl;
            case SDKEnv.PRE:
                return mGryphlinePreUrl;
            case SDKEnv.STAGING:
                return mGryphlineStagingUrl;
            case SDKEnv.PROD:
            default:
                return mGryphlineRemoteUrl;
        }
    }

}
