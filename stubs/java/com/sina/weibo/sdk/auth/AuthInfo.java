/* Stand-in for the Weibo open SDK (com.sina.weibo.sdk), whose native part does not load here.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    /**
     * Weibo's AuthInfo also keeps redirectUrl and scope.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
