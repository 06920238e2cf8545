/*
 * Keeps the process-wide server environment and region in one lazily created singleton, and SDKUrl
 * reads both on every URL lookup, so a change takes effect on the next getRemoteUrl call. The
 * environment always holds one of the five constants, while the region is stored exactly as given.
 */
package com.quadavio.push.app;

import android.text.TextUtils;

public class SDKEnv {
    // 开发服
    public static final String DEV = "dev";
    // 测试服
    public static final String STABLE = "stable";
    // 预发布服
    public static final String PRE = "pre";
    // 预上线内测服
    public static final String STAGING = "staging";
    // 生产服
    public static final String PROD = "prod";

    private String mEnv = PROD;

    public String mRegion;

    private static class Holder {

        private static final SDKEnv INSTANCE = new SDKEnv();
    }

    private SDKEnv() {
    }

    public static SDKEnv getInstance() {
        return SDKEnv.Holder.INSTANCE;
    }

    /**
     * Null, empty or unrecognised values all fall back to PROD, e.g. "test" leaves mEnv as "prod",
     * so getEnvironment never returns an empty string.
     */
    public void setEnvironment(String env) {
        if (TextUtils.isEmpty(env)) {
            mEnv = PROD;
            return;
        }
        switch (env) {
            case DEV:
                mEnv = DEV;
                break;
            case STABLE:
                mEnv = STABLE;
                break;
            case PRE:
                mEnv = PRE;
                break;
            case STAGING:
                mEnv = STAGING;
                break;
            case PROD:
            default:
                mEnv = PROD;
                break;
        }
    }

    public String getEnvironment() {
        return mEnv;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public String getRegion() {
        return mRegion;
    }

}
