/* Stand-in for the Weibo open SDK (com.sina.weibo.sdk), whose native part does not load here.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo, SdkListener listener);

    void setLoggerEnable(boolean enable);

    boolean isWBAppInstalled();

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);
}
