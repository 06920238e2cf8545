/*
 * Decides whether the device counts as running HarmonyOS, and only ever for Huawei- or
 * Honor-branded hardware. It tries signals in order: the release and codename strings, then two
 * system properties read through reflection, and finally the API level. It logs each positive or
 * brand-negative decision through ULog.i, which prints only in ULog debug mode.
 */
package com.quadavio.platform.hgsdk.utils;

import android.os.Build;

import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.lang.reflect.Method;

public class SystemUtils {
    /**
     * Returns false at once unless BRAND is HUAWEI or HONOR or MANUFACTURER is HUAWEI, compared
     * case-insensitively; a null field just fails its comparison.
     */
    public static boolean isHuaweiHarmonyOS() {
        //检查品牌
        if (!("HUAWEI".equalsIgnoreCase(Build.BRAND) || "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND))) {
            log("isHuaweiDevice = false");
            return false;
        }

        try {
            String versionRelease = Build.VERSION.RELEASE;
            String versionCodename = Build.VERSION.CODENAME;
            if (versionRelease != null && versionRelease.toUpperCase().contains("HARMONYOS")) {
                log("isHuaweiDevice = true, versionRelease = HARMONYOS");
                return true;
            }
            if (versionCodename != null && versionCodename.toUpperCase().contains("HARMONYOS")) {
                log("isHuaweiDevice = true, versionCodename = HARMONYOS");
                return true;
            }

            //检查关键字hw_scf.version.harmony和ro.build.version.emui
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            // SystemProperties.get is a hidden API, so it is reached by reflection; any failure is
            // swallowed and control falls through to the API-level check.
            String harmonyVersion =  (String) method.invoke(null, "hw_scf.version.harmony", "");
            String emuiVersion =  (String) method.invoke(null, "ro.build.version.emui", "");
            if ((harmonyVersion != null && !harmonyVersion.isEmpty()) || (emuiVersion != null && emuiVersion.toUpperCase().contains("HARMONYOS"))) {
                log("isHuaweiDevice = true, harmonyVersion != null && emuiVersion = HARMONYOS");
                return true;
            }

        } catch (Exception e) {
            // ignore
        }
        //检查SDK_INT >= Android 9版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Any Huawei or Honor device on API 28 or later is reported true even when no
            // HarmonyOS marker above matched.
            log("isHuaweiDevice = true, SDK_INT >= P");
            return true;
        }

        return false;
    }

    private static void log(String text) {
        ULog.i("SystemUtils", text);
    }
}
