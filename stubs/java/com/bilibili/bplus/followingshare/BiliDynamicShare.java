/* Stand-in for the Bilibili dynamic share SDK (com.bilibili.bplus.followingshare), which Maven Central does
 * not serve. Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.bilibili.bplus.followingshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bilibili.bplus.followingshare.api.entity.AppInfo;
import com.bilibili.bplus.followingshare.api.entity.MediaRequest;

/** A post goes to the Bilibili app by an ACTION_SEND intent; the outcome goes to the listener. */
public class BiliDynamicShare {
    private static final String BILI_PACKAGE = "tv.danmaku.bili";

    public static boolean hasSupportShareApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BILI_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareMedia(Activity activity, MediaRequest request, DynamicShareListener listener, AppInfo appInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(BILI_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, request.inputContent)
                .putExtra("app_key", appInfo.appKey);
        if (request.localImages.length > 0 && !request.localImages[0].isEmpty()) {
            intent.setType("image/*").putExtra("local_images", request.localImages);
        }
        try {
            activity.startActivity(intent);
            listener.onShareSuccess();
        } catch (ActivityNotFoundException e) {
            listener.onShareFailed(-1, e.getMessage());
        }
    }
}
