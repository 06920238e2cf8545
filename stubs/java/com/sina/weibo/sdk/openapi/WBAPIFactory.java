/* Stand-in for the Weibo open SDK (com.sina.weibo.sdk), whose native part does not load here.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

/** Registration needs an app key; a share hands the message to the Weibo app by an ACTION_SEND intent. */
public class WBAPIFactory {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context ctx, AuthInfo authInfo, SdkListener listener) {
                if (authInfo == null || TextUtils.isEmpty(authInfo.getAppKey())) {
                    listener.onInitFailure(new IllegalArgumentException("appKey is empty"));
                } else {
                    listener.onInitSuccess();
                }
            }

            @Override
            public void setLoggerEnable(boolean enable) {
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                // clientOnly is ignored: only the Weibo app is targeted, and startActivity throws
                // ActivityNotFoundException if it is missing; with clientOnly false the Weibo SDK
                // can share through a web page instead.
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
                if (message.textObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
                }
                intent.setType("text/plain");
                if (message.multiImageObject != null && message.multiImageObject.imageList != null) {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, message.multiImageObject.imageList)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                activity.startActivity(intent);
            }
        };
    }
}
