/* Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.xingin.xhssharesdk.model.other.VersionCheckResult;

public class XhsShareSdkTools {
    public static final String XHS_PACKAGE = "com.xingin.xhs";

    public static VersionCheckResult isSupportShareNote(Context context) {
        try {
            context.getPackageManager().getPackageInfo(XHS_PACKAGE, 0);
            return new VersionCheckResult(0);
        } catch (PackageManager.NameNotFoundException e) {
            return new VersionCheckResult(1);
        }
    }
}
