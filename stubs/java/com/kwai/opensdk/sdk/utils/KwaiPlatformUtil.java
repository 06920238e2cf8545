/* Stand-in for the Kuaishou open SDK (com.kwai.opensdk.sdk), which Maven Central does not serve.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.kwai.opensdk.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class KwaiPlatformUtil {
    /** The package of the first platform in the request that is installed, or null. */
    public static String getPackageNameByReq(Context context, BaseReq req) {
        for (String platform : req.getPlatformArray()) {
            String pkg = "kwai_app".equals(platform) ? "com.smile.gifmaker"
                    : "nebula_app".equals(platform) ? "com.kuaishou.nebula" : null;
            try {
                if (pkg != null) {
                    context.getPackageManager().getPackageInfo(pkg, 0);
                    return pkg;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }
}
