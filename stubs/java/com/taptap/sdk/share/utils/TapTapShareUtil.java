/* Stand-in for the TapTap SDK (com.taptap.sdk), which Maven Central does not serve.
 * Not the vendor's code: only the members this project calls, written from its callers. */
package com.taptap.sdk.share.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class TapTapShareUtil {
    public static final String TAPTAP_PACKAGE = "com.taptap";

    public static boolean checkTapTapInstall(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(TAPTAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkTapTapSupportShare(Activity activity) {
        return checkTapTapInstall(activity);
    }
}
