/* Stand-in for the QQ open SDK (com.tencent.tauth), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** A share hands the request bundle to the QQ app by an ACTION_SEND intent and reports to the listener. */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static boolean permissionGranted;

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /** Null until the user's permission is granted, as the SDK may not run before it. */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return permissionGranted && appId != null && !appId.isEmpty() ? new Tencent() : null;
    }

    public static boolean isSupportShareToQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSupportPushToQZone(Context context) {
        return isSupportShareToQQ(context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    private void send(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                    .setType("image/*").putExtras(params));
            // onComplete fires as soon as the intent starts and is handed the request bundle,
            // unlike the QQ SDK, which calls the listener only after QQ hands its result back
            // through Tencent.onActivityResultData.
            listener.onComplete(params);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
    }
}
