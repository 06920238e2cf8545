/*
 * Reads facts about the host app and the running system: the app's version name, whether a
 * reflected OS brand runs platform version 4.0, and whether a named installer installed the app.
 * Every method catches its own failures and returns a neutral value ("" or false) instead of
 * throwing.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.os.Build;

import com.quadavio.webviewcore.log.ULog;

public class PackageUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ULog.e("getVersionName exception: " + e);
            return "";
        }
    }

    /**
     * HarmonyOS 4.0: the OS brand is "harmony" and its platform version starts with 4.0.
     */
    public static boolean isHarmonyOs400() {
        try {
            // The class is looked up by name, so this compiles without it. On systems where it is
            // absent, the lookup throws into the catch and the method returns false.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            if (!"harmony".equalsIgnoreCase(String.valueOf(brand))) {
                return false;
            }
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // The system-properties getter is reached by reflection and returns an empty string
            // for an unset key, so an unset version fails the prefix test.
            Object version = properties.getMethod("get", String.class).invoke(null, "hw_sc.build.platform.version");
            return String.valueOf(version).startsWith("4.0");
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * True when the app was installed by a Droi installer.
     */
    public static boolean isInstalledByDroi(Context context) {
        try {
            // From API 30 (R) on, the installer name comes from the install source info; older
            // versions use the older installer query on the package manager.
            String installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName()
                    : context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // This is a case-insensitive substring match, so any installer package whose name
            // contains "droi" counts.
            return installer != null && installer.toLowerCase().contains("droi");
        } catch (Exception e) {
            return false;
        }
    }
}
