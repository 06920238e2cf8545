/*
 * Reads this package's version name and code, reopens the app's launch entry and passes a fixed
 * site address to an external browser through IWebViewService. Lookup failures are logged and
 * become empty or zero values instead of exceptions.
 */
package com.quadavio.cloud.core.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import com.quadavio.cloud.core.coreLogger
import com.quadavio.cloud.core.di.IWebViewService

object AppUtils {

    const val OFFICIAL_WEBSITE = "https://official.example/cloud"

    fun getAppVersionName(context: Context): String {
        // Stays empty when the lookup throws or the package reports no version name.
        var versionName = ""
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo?.versionName ?: ""
        } catch (e: Exception) {
            coreLogger.e("AppUtils", "e=$e")
        }
        return versionName
    }

    fun getAppVersionCode(context: Context): Long {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28, longVersionCode is read, which also carries the high version bits;
            // older releases only have the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            coreLogger.e("AppUtils", "e=$e")
            0L
        }
    }

    /**
     * 有 launcher 入口 → 复用其 Intent；无入口 → 以 MAIN/LAUNCHER 构造本包 Intent 拉起。
     */
    fun startLauncherActivity(activity: Activity) {
        val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        if (launch != null) {
            // Assigning flags replaces any flags the launch intent already had; CLEAR_TOP with
            // SINGLE_TOP brings an existing instance forward instead of stacking a new copy.
            launch.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(launch)
            return
        }
        val intent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            setPackage(activity.packageName)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        activity.startActivity(intent)
    }

    fun gotoOfficialWebSite(webService: IWebViewService?){
        webService?.openExternalBrowser(OFFICIAL_WEBSITE)
    }

}
