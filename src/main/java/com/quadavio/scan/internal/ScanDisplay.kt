/*
 * Converts design-size dp and sp values into pixels scaled to the screen's shorter usable edge,
 * and sets the window's display cutout mode by API level. Both converters and both edge helpers go
 * through getAdapterWidth and getAdapterHeight. On API 35 and above these read the live
 * WindowMetrics and subtract system insets; below that they use the resources' displayMetrics
 * unchanged. No state is kept, so each call reads the screen afresh and follows rotation or window
 * resizing.
 */
package com.quadavio.scan.internal

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics

object ScanDisplay {
    /**
     * Reference shorter edge that dp and sp inputs are sized against; an input of this size maps
     * to the whole usable shorter edge.
     */
    private const val STANDARD_SCREEN_MIN_EDGE = 390f
    private const val ANDROID_15 = Build.VERSION_CODES.VANILLA_ICE_CREAM

    fun dp2Px(context: Context, dpValue: Float): Int {
        val minEdge = minEdge(context)
        // Scales by the ratio of the real shorter edge to the reference: with a 1080 px shorter
        // edge, 20 dp gives 20 / 390 * 1080 = 55.38, truncated to 55 px.
        return (dpValue / STANDARD_SCREEN_MIN_EDGE * minEdge).toInt()
    }

    fun sp2Px(context: Context, spValue: Float): Float {
        val minEdge = minEdge(context)
        // Same scaling as dp2Px but kept as a Float, so text sizes are not truncated.
        return spValue / STANDARD_SCREEN_MIN_EDGE * minEdge
    }

    fun minEdge(context: Context): Int {
        // Takes the shorter of usable width and height, so the scale stays the same in portrait
        // and landscape.
        return minOf(getAdapterWidth(context), getAdapterHeight(context))
    }

    fun maxEdge(context: Context): Int {
        return maxOf(getAdapterWidth(context), getAdapterHeight(context))
    }

    /**
     * 设置刘海屏布局模式（Android 9+）
     *
     * - API 28–34：使用 {@code LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES}，
     *   允许窗口延伸到刘海区。
     * - API 35+：使用 {@code LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS}，
     *   允许窗口布局进入刘海区域。
     */
    fun setWindowCutoutMode(params: WindowManager.LayoutParams) {
        // The cutout mode field exists only from API 28; below that the params are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT >= ANDROID_15) {
                params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            } else {
                params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    /** 可用屏幕宽（px）：API 35+ 用 WindowMetrics 并扣除系统栏/刘海的左右 inset，否则用 displayMetrics */
    fun getAdapterWidth(context: Context): Int {
        // WindowMetrics is consulted only on API 35 and above; a null result from
        // currentWindowMetrics falls back to displayMetrics, and the inset lookups below then add
        // 0.
        val bounds = if (Build.VERSION.SDK_INT >= ANDROID_15) currentWindowMetrics(context)?.bounds else null
        val fullWidth = bounds?.width() ?: context.resources.displayMetrics.widthPixels
        val cutoutOrSystemInsets = when {
            Build.VERSION.SDK_INT >= ANDROID_15 -> {
                val wm = currentWindowMetrics(context)
                val systemInsets =
                    wm?.windowInsets?.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                val cutoutInsets =
                    wm?.windowInsets?.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout())
                // On each side the larger of the system bar and cutout insets is removed, so an
                // overlap is not counted twice: with a 40 px bar and an 80 px cutout on the left,
                // only 80 px is taken. Insets are read ignoring visibility, so hidden bars still
                // count.
                val leftInset = maxOf(systemInsets?.left ?: 0, cutoutInsets?.left ?: 0)
                val rightInset = maxOf(systemInsets?.right ?: 0, cutoutInsets?.right ?: 0)
                leftInset + rightInset
            }

            else -> 0
        }
        val base = fullWidth - cutoutOrSystemInsets
        // Clamped so large insets can never yield a negative size.
        return base.coerceAtLeast(0)
    }

    /** 可用屏幕高（px）：API 35+ 用 WindowMetrics 并扣除导航栏的上下 inset，否则用 displayMetrics */
    fun getAdapterHeight(context: Context): Int {
        val bounds = if (Build.VERSION.SDK_INT >= ANDROID_15) currentWindowMetrics(context)?.bounds else null
        val fullHeight = bounds?.height() ?: context.resources.displayMetrics.heightPixels
        val navigationBarHeight = when {
            Build.VERSION.SDK_INT >= ANDROID_15 -> {
                val wm = currentWindowMetrics(context)
                val navInsets =
                    wm?.windowInsets?.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
                (navInsets?.top ?: 0) + (navInsets?.bottom ?: 0)
            }

            else -> 0
        }
        val base = fullHeight - navigationBarHeight
        return base.coerceAtLeast(0)
    }

    private fun currentWindowMetrics(context: Context): WindowMetrics? {
        return try {
            // An Activity's own window manager gives that window's metrics, and any other context
            // uses the WINDOW_SERVICE. Any throwable, including a failed cast, yields null so
            // callers fall back to displayMetrics.
            if (context is Activity) context.windowManager.currentWindowMetrics
            else (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics
        } catch (e: Throwable) {
            null
        }
    }

}
