/*
 * Keeps one cached safe area, meaning the pixel insets that content should avoid, and pushes every
 * change to registered listeners. getSafeArea computes the value only on its first call and
 * returns the cached value after that, while updateSafeArea always recomputes it. Android 11 and
 * later read live window insets, including display cutouts. Older versions read the system status
 * bar and navigation bar height resources. Both paths end in checkAndNotifySafeAreaChanged, the
 * only place on the success path that writes the cache and calls the listeners.
 */
package com.quadavio.cloud.coreui.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import androidx.annotation.RequiresApi
import com.quadavio.cloud.core.coreLogger
import com.quadavio.cloud.core.tools.SafeArea

/**
 * 安全区域
 */
object SafeAreaManager {

    private const val TAG = "SafeAreaManager"

    /**
     * Null until the first update. After any call to updateSafeArea it is non-null, because either
     * a computed value or the zero fallback is stored.
     */
    private var safeArea: SafeArea? = null

    /**
     * Listeners are called synchronously in the order they were added. The same listener added
     * twice is called twice.
     */
    private val safeAreaListeners = ArrayList<OnSafeAreaChangedListener>()

    /**
     * 添加安全区域监听器
     */
    fun addSafeAreaListener(listener: OnSafeAreaChangedListener) {
        safeAreaListeners.add(listener)
    }

    /**
     * 移除安全区域监听器
     */
    fun removeSafeAreaListener(listener: OnSafeAreaChangedListener) {
        safeAreaListeners.remove(listener)
    }

    /**
     * 获取安全区域
     * @param context 上下文
     * @param isShowStatusBar 是否显示状态栏
     * @param isShowNavigationBar 是否显示导航栏
     */
    fun getSafeArea(context: Context, isShowStatusBar: Boolean = false, isShowNavigationBar: Boolean = false): SafeArea {
        // The flags only matter on this first computation. Later calls return the cached value
        // whatever flags they pass, until updateSafeArea is called again.
        if (safeArea == null) {
            updateSafeArea(context, isShowStatusBar, isShowNavigationBar)
            coreLogger.d(TAG, "getSafeArea: $safeArea")
        }
        // The non-null assertion holds because updateSafeArea sets the cache on success and sets a
        // zero area on exception.
        return safeArea!!
    }

    /**
     * 获取对称的安全区域
     * @param context 上下文
     * @param isShowStatusBar 是否显示状态栏
     * @param isShowNavigationBar 是否显示导航栏
     */
    fun getSymmetricalSafeArea(context: Context, isShowStatusBar: Boolean = false , isShowNavigationBar: Boolean = false): SafeArea {
        val safeArea = getSafeArea(context, isShowStatusBar, isShowNavigationBar)
        // Each axis takes the larger of its two opposite insets. For example, left 0, right 80,
        // top 100 and bottom 48 give 80, 100, 80, 100.
        val horizontal = safeArea.left.coerceAtLeast(safeArea.right)
        val vertical = safeArea.top.coerceAtLeast(safeArea.bottom)
        // The arguments follow the same positional order as the SafeArea constructor in
        // getSafeAreaUp30: left, top, right, bottom.
        return safeArea.copy(horizontal, vertical, horizontal, vertical)
    }

    /**
     * 更新安全区域
     * @param context 上下文
     * @param isShowStatusBar 是否显示状态栏
     * @param isShowNavigationBar 是否显示导航栏
     */
    fun updateSafeArea(context: Context, isShowStatusBar: Boolean = false, isShowNavigationBar: Boolean = false) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11+
                getSafeAreaUp30(context, isShowStatusBar, isShowNavigationBar)
            } else {
                getSafeAreaUnder30(context, isShowStatusBar, isShowNavigationBar)
            }
        } catch (e: Exception) {
            coreLogger.e(TAG, "updateSafeArea" + " exception: " + e.stackTraceToString())
            // A failure after a successful update keeps the old value and does not notify
            // listeners. Only a first-time failure stores the zero area.
            if (safeArea == null) {
                safeArea = SafeArea(0, 0, 0, 0)
            }
        }
    }

    /**
     * 获取安全区域 - Android 11 版本以上
     * @param context 上下文
     * @param isShowStatusBar 是否显示状态栏
     * @param isShowNavigationBar 是否显示导航栏
     */
    @RequiresApi(Build.VERSION_CODES.R)
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    private fun getSafeAreaUp30(context: Context, isShowStatusBar: Boolean, isShowNavigationBar: Boolean) {
        // 通过 WindowManager 获取当前窗口的信息
        val windowMetrics = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics

        // 获取系统栏 insets（状态栏、导航栏，排除刘海区域）
        val systemBarsInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

        // 获取刘海屏/挖孔屏的 insets
        val cutoutInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout())

        // 计算状态栏和导航栏的高度
        val statusBarHeight = if (isShowStatusBar) systemBarsInsets.top else 0
        // Insets are read ignoring visibility, so a hidden bar still counts. The flags only decide
        // whether the top and bottom bar heights are included at all.
        val navigationBarHeight = if (isShowNavigationBar) systemBarsInsets.bottom else 0

        // 综合系统栏和刘海屏的安全区域（取最大值）
        val left = maxOf(systemBarsInsets.left, cutoutInsets.left)
        // Left and right always include the side system bars, whatever the two flags are.
        val right = maxOf(systemBarsInsets.right, cutoutInsets.right)
        // With the status bar excluded, a cutout can still push the top down. For example, a bar
        // of 96 with the flag false and a cutout top of 120 gives max(0, 120) = 120.
        val top = maxOf(statusBarHeight, cutoutInsets.top)
        val bottom = maxOf(navigationBarHeight, cutoutInsets.bottom)

        val newSafeArea = SafeArea(left, top, right, bottom)

        checkAndNotifySafeAreaChanged(newSafeArea)
    }

    /**
     * 获取安全区域 - Android 11 版本以下
     * @param context 上下文
     * @param isShowStatusBar 是否显示状态栏
     * @param isShowNavigationBar 是否显示导航栏
     */
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    private fun getSafeAreaUnder30(context: Context, isShowStatusBar: Boolean, isShowNavigationBar: Boolean) {
        // 获取状态栏高度
        var statusBarHeight = 0
        if (isShowStatusBar) {
            val statusBarHeightResourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the resource is not found, so the height stays 0.
            if (statusBarHeightResourceId > 0) {
                statusBarHeight = context.resources.getDimensionPixelSize(statusBarHeightResourceId)
            }
        }

        // 获取导航栏高度
        var navigationBarHeight = 0
        if (isShowNavigationBar) {
            val navigationBarHeightResourceId =
                context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (navigationBarHeightResourceId > 0) {
                navigationBarHeight = context.resources.getDimensionPixelSize(navigationBarHeightResourceId)
            }
        }

        // Before Android 11, left and right are always 0 and cutouts are not considered.
        val newSafeArea = SafeArea(0, statusBarHeight, 0, navigationBarHeight)

        checkAndNotifySafeAreaChanged(newSafeArea)
    }

    /**
     * 检查并通知安全区域变化
     */
    private fun checkAndNotifySafeAreaChanged(newSafeArea: SafeArea) {
        // The comparison uses SafeArea's equals, so recomputing an identical area neither rewrites
        // the cache nor notifies listeners.
        if (safeArea == null || newSafeArea != safeArea) {
            safeArea = newSafeArea
            coreLogger.d(TAG, "safeArea change: $safeArea")
            safeAreaListeners.forEach { listener ->
                listener.onSafeAreaChanged(newSafeArea)
            }
        }
    }

    /**
     * 安全区域变化监听器
     */
    interface OnSafeAreaChangedListener {
        /**
         * 安全区域变化
         * @param safeArea 安全区域
         */
        fun onSafeAreaChanged(safeArea: SafeArea)
    }

}
