/*
 * Gathers stateless UI helpers: strings and colors from the application held by ContextHolder, dp,
 * px and sp conversions based on display density, stream reading, vibration and display size. It
 * also sets up immersive full screen and checks orientation and tablet size. The methods are
 * independent, so they can be called in any order. Several branch on the SDK level to pick an API
 * that exists on the running device.
 */
package com.quadavio.cloud.core.tools

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.coreLogger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.math.min

object UiUtils {
    private const val TAG = "UiUtils"

    fun getString(stringId: Int): String {
        return ContextHolder.application.getString(stringId)
    }

    fun getStringFormat(stringId: Int, vararg formatArgs: Any?): String {
        return ContextHolder.application.getString(stringId, *formatArgs)
    }

    @ColorInt
    fun getColor(@ColorRes colorId: Int): Int {
        return ContextHolder.application.getColor(colorId)
    }

    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun px2dp(context: Context, px: Int): Int {
        // Truncates without rounding: 28 px at density 2.75 gives 10.18, returned as 10.
        return (px / context.resources.displayMetrics.density).toInt()
    }

    fun sp2px(context: Context, sp: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp.toFloat(),
            context.resources.displayMetrics
        )
    }

    @Throws(IOException::class)
    fun readStringFromIs(inputStream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(inputStream))
        val content = StringBuffer()
        var str: String? = null

        while ((reader.readLine().also { str = it }) != null) {
            content.append(str)
        }

        try {
            reader.close()
        } catch (e: IOException) {
        }

        return content.toString()
    }

    /**
     * 震动
     */
    fun doVibrate(vibrator: Vibrator?) {
        // Delegates with a fixed 20 ms duration.
        doVibrate(vibrator, 20L)
    }

    /**
     * 震动
     */
    fun doVibrate(vibrator: Vibrator?, milliseconds: Long) {
        // A null vibrator makes the call a no-op.
        vibrator?.let {
            // Below API 26 only the duration overload exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(milliseconds)
            } else {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        }
    }

    fun getDisplay(context: Context): Display {
        val wm = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The WindowManager is only used below API 30; from API 30 the display comes from the
        // context itself.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.display
        } else {
            @Suppress("DEPRECATION")
            wm.defaultDisplay
        }
    }

    fun getScreenDefaultSize(context: Context): Point {
        val display = getDisplay(context)
        val point = Point()
        // getRealSize fills the point with the whole display size in pixels, without subtracting
        // system decoration areas.
        display.getRealSize(point)
        return point
    }

    /** 隐藏底部虚拟按键  */
    @JvmStatic
    fun hideBottomUIMenu(window: Window) {
        // The fullscreen window flag is added on every API level, before the version-specific
        // hiding.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = window.insetsController
            controller?.let {
                controller.hide(WindowInsets.Type.navigationBars());
                controller.hide(WindowInsets.Type.statusBars());
                // Hidden bars reappear temporarily after a swipe from the screen edge.
                controller.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility =
                when {
                    // On models matched by isAndroidBox the hide-navigation flag is left out, so
                    // the navigation bar stays visible there.
                    isAndroidBox() -> ((View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
                    else -> (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                }
        }
    }

    private fun isAndroidBox(): Boolean {
        @Suppress("SpellCheckingInspection")
        val model = Build.MODEL.lowercase(Locale.getDefault())

        if (TextUtils.isEmpty(model)) {
            return false
        }

        @Suppress("SpellCheckingInspection")
        if (model.contains("cm201") || model.contains("hg680")) {
            return true
        }
        return false
    }

    @JvmStatic
    fun dp2px(dp: Int, context: Context): Int {
        // Same result as dp2px(context, dp), with the arguments in reverse order.
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * 是否pad
     * @param context [Context]
     * @return true - pad。false - 手机等非pad设备。
     */
    fun isTablet(context: Context): Boolean {
        val screenPx = DeviceUtils.getDeviceResolutionPoint(context)
        val density = context.resources.displayMetrics.density
        // A non-positive density cannot give a meaningful dp size, so the device is reported as
        // not a tablet.
        if (density <= 0f) {
            return false
        }
        // Example: a 1200 x 1920 px screen at density 2.0 has a 600 dp short side and counts as a
        // tablet; at density 3.0 it has 400 dp and does not.
        val shortSideDp = min(screenPx.x, screenPx.y).toFloat() / density
        coreLogger.d(TAG, "isTablet shortSideDp=$shortSideDp")
        return shortSideDp >= 600f
    }
}
