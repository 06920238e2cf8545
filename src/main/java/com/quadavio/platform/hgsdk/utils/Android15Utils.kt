/*
 * Adapts windows to display cutouts and measures usable screen size on newer Android releases.
 * setWindowCutoutMode picks a cutout layout mode by API level and writes it into LayoutParams that
 * the caller supplies, as DialogWindowTool.initSetting does. getAdapterWidth and getAdapterHeight
 * start from the display metrics in the context's resources. Only above API 34 do they also
 * subtract insets read through getCurrentWindowMetrics. On older releases, or when the metrics
 * can't be read, they return the raw pixel size.
 */
package com.quadavio.platform.hgsdk.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics

object Android15Utils {
    /**
     * 设置状态栏全屏区域。
     * 如果版本不低于 9.0，进行如下设置：
     * 若 android 版本低于 15，使用短边模式
     * 若 android 版本为 15 及以上，使用 ALWAYS 模式
     */
    fun setWindowCutoutMode(params: WindowManager.LayoutParams) {
        // Cutout modes exist only from API 28, so on older releases params is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API 28 through 34 get SHORT_EDGES, and anything newer gets ALWAYS.
            params.layoutInDisplayCutoutMode = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            } else {
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            }
        }
    }

    /**
     * 获取实际窗口大小，获取失败时返回 null
     */
    private fun getCurrentWindowMetrics(context: Context): WindowMetrics? {
        // Any Throwable, such as a failed service lookup or cast, yields null, and callers then
        // subtract nothing.
        return try {
            if (context is Activity) {
                context.windowManager.currentWindowMetrics
            } else {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.currentWindowMetrics
            }
        } catch (e: Throwable) {
            null
        }
    }

    @JvmStatic
    fun getAdapterWidth(context: Context): Int {
        log("screenWidth:" + context.resources.displayMetrics.widthPixels)
        // Insets are read only above API 34. Example: widthPixels 2400, system bars left 0 and
        // right 0, and cutout left 90 and right 0 give 2400 - 90 = 2310.
        val windowMetrics = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) getCurrentWindowMetrics(context) else null
        val horizontal = windowMetrics?.run {
            val systemBarsInset = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            log("systemBarsInsets:$systemBarsInset")
            val displayCutoutInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout())
            log("displayCutoutInsets:$displayCutoutInsets")
            // The left and right sides of both inset kinds are summed, and top and bottom are
            // ignored for width.
            systemBarsInset.left + systemBarsInset.right + displayCutoutInsets.left + displayCutoutInsets.right
        } ?: 0
        return (context.resources.displayMetrics.widthPixels - horizontal).apply {
            log("getAdapterWidth ${context.resources.displayMetrics.widthPixels}-${horizontal}=$this")
        }
    }

    @JvmStatic
    fun getAdapterHeight(context: Context): Int {
        val windowMetrics = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) getCurrentWindowMetrics(context) else null
        val vertical = windowMetrics?.run {
            val navigationInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
            log("navigationBarsInsets:$navigationInsets")
            // Only navigation bar insets count toward height; status bar and cutout insets are not
            // subtracted.
            navigationInsets.top + navigationInsets.bottom
        } ?: 0
        return (context.resources.displayMetrics.heightPixels - vertical).apply {
            log("getAdapterHeight ${context.resources.displayMetrics.heightPixels}-${vertical}=$this")
        }
    }

    /**
     * 导航栏是否手势模式
     */
    private fun isGestureModeOn(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Reads the secure setting with a default of 0, and only the value 2 counts as gesture
            // navigation. Releases below API 29 always report false.
            val navigationMode = Settings.Secure.getInt(context.contentResolver, "navigation_mode", 0)
            return navigationMode == 2
        }
        return false
    }

    private fun log(msg: String) {
    }

}
