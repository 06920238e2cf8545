/*
 * Configures dialog windows for edge-to-edge display. initSetting gives a window a transparent,
 * undimmed, centered, full-size layout with translucent system bars and the cutout mode chosen by
 * Android15Utils. setNavigationBarColor and setFullScreenFlags are separate adjustments. Each
 * method does nothing when the window is null.
 */
package com.quadavio.platform.hgsdk.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

object DialogWindowTool {
    /**
     * 进行 Dialog 展示的基本配置:
     * - 窗口背景设置
     * - 半透明状态栏、导航栏设置
     * - 去掉窗口边距
     * - 全屏居中显示
     * - 刘海区域适配
     */
    fun initSetting(window: Window?) {
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            //允许窗口获取焦点
            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            //保留半透明的系统信息栏，内容不会偏移
            it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            //保留半透明导航栏，内容不会偏移
            it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            //去掉窗口边距
            it.decorView.setPadding(0, 0, 0, 0)
            // The attributes object is edited here and then reassigned below; the reassignment is
            // what makes the window apply the new values.
            val layoutParams = it.attributes
            //重置 dialog 对其内容的对其方式
            layoutParams.gravity = Gravity.CENTER
            //重置为全屏显示
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            //重置背景的暗淡度
            layoutParams.dimAmount = 0.0f
            // 根据 Android15 的适配要求进行全面屏的设置
            Android15Utils.setWindowCutoutMode(layoutParams)
            it.attributes = layoutParams
        }
    }

    /**
     * 设置导航栏颜色
     */
    fun setNavigationBarColor(window: Window?, color: Int) {
        window?.let {
            // The navigation bar color takes effect only while the window draws system bar
            // backgrounds, so that flag is added first.
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.navigationBarColor = color
        }
    }

    fun setFullScreenFlags(window: Window?, hideNavBar: Boolean = true) {
        //是否去掉导航栏，去掉时布局延伸到导航栏区域
        val uiOptions = if (hideNavBar) {
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        } else {
            0
        }
        val view = window?.decorView
        // Assigning replaces every visibility flag set earlier, and with hideNavBar false the
        // navigation bar stays visible. IMMERSIVE rather than sticky immersive means a swipe
        // brings the bars back.
        view?.systemUiVisibility =
            //保持全屏
            uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    // 不添加view的边界
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    // 不因系统信息而影响app的布局
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    // 沉浸模式
                    View.SYSTEM_UI_FLAG_IMMERSIVE
    }
}
