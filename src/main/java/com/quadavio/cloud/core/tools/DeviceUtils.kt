/*
 * Collects device facts: a device id set by the caller, display rotation and size, OS and model
 * strings, chip and CPU names, and the GPU renderer string. Chip and CPU names try the API 31
 * Build.SOC fields first and fall back to /proc/cpuinfo or Build.HARDWARE, returning empty text
 * instead of throwing. The GPU name needs a short-lived EGL display, context and 1x1 pbuffer, made
 * current just long enough to query GL_RENDERER and then torn down.
 */
package com.quadavio.cloud.core.tools

import android.content.Context
import android.graphics.Point
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Build
import android.view.Surface
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.quadavio.cloud.core.ContextHolder
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.jvm.JvmStatic

object DeviceUtils {
    private const val TAG = "DeviceUtils"

    /** 设备 ID，未设置前为空字符串 */
    @Volatile
    private var _deviceId: String = ""

    @JvmStatic
    fun getDeviceId(): String = _deviceId

    @JvmStatic
    fun setDeviceId(value: String) {
        _deviceId = value
    }

    enum class ScreenOrientation {
        LANDSCAPE_LEFT,  // 向左旋转的横向
        LANDSCAPE_RIGHT, // 向右旋转的横向
        OTHER            // 其他方向
    }

    @JvmStatic
    fun getScreenOrientation(context: Context): ScreenOrientation {
        val display = ContextCompat.getDisplayOrDefault(context)
        // Only the 90 and 270 degree rotations count as landscape; 0 and 180 both map to OTHER.
        return when (display.rotation) {
            Surface.ROTATION_90 -> ScreenOrientation.LANDSCAPE_LEFT
            Surface.ROTATION_270 -> ScreenOrientation.LANDSCAPE_RIGHT
            else -> ScreenOrientation.OTHER
        }
    }

    @JvmStatic
    fun getAndroidOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    @JvmStatic
    fun getDeviceName(): String {
        return "${Build.BRAND} ${Build.MODEL}"
    }

    /**
     * 获取真实设备分辨率
     */
    @JvmStatic
    fun getDeviceResolutionPoint(context: Context): Point {
        val windowManager = context.applicationContext
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        val size = Point()
        // getRealSize includes the areas taken by system bars, unlike the app window size.
        defaultDisplay.getRealSize(size)
        return size
    }

    @JvmStatic
    fun getLandscapeScreenHeight(rootView: View): Int {
        val windowInsets = ViewCompat.getRootWindowInsets(rootView)
        // When no insets are available the full height is returned; otherwise, for example, a
        // height of 1080 with a top bar of 0 and a bottom bar of 48 gives 1032.
        return if (windowInsets != null) {
            rootView.height - windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top -
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        } else {
            rootView.height
        }
    }

    /**
     * 获取屏幕密度
     */
    fun getDpi(): Float {
        return ContextHolder.getApplication().resources.displayMetrics.density
    }

    /**
     * 获取芯片名称
     */
    @JvmStatic
    fun getSocName(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Values equal to "unknown" count as blank; for example, manufacturer "unknown" with
            // model "X1" joins to just "X1".
            val manufacturer = Build.SOC_MANUFACTURER.takeIf { it.isNotBlank() && it != "unknown" } ?: ""
            val model = Build.SOC_MODEL.takeIf { it.isNotBlank() && it != "unknown" } ?: ""
            val result = listOf(manufacturer, model).filter { it.isNotBlank() }.joinToString(" ")
            if (result.isNotBlank()) {
                return result
            }
        }
        // Reached below API 31 or when both SOC fields are unusable.
        return Build.HARDWARE.orEmpty()
    }

    /**
     * 获取 CPU 名称。
     */
    @JvmStatic
    fun getCpuInfo(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Build.SOC_MODEL.takeIf { it.isNotBlank() && it != "unknown" }?.let { return it }
        }

        // The fallback order is SOC_MODEL, then the /proc/cpuinfo Hardware line, then
        // Build.HARDWARE.
        val cpuFromProc = readCpuHardwareFromProc()
        if (cpuFromProc.isNotBlank()) {
            return cpuFromProc
        }

        return Build.HARDWARE.orEmpty()
    }

    private fun readCpuHardwareFromProc(): String {
        return try {
            // Takes the first line that starts with Hardware in any letter case; "Hardware : ABC"
            // gives "ABC", and a missing line, a missing colon or a read error gives "".
            File("/proc/cpuinfo").bufferedReader().use { reader ->
                reader.lineSequence()
                    .firstOrNull { line -> line.startsWith("Hardware", ignoreCase = true) }
                    ?.substringAfter(':', "")
                    ?.trim()
                    .orEmpty()
            }
        } catch (_: Exception) {
            ""
        }
    }

    @JvmStatic
    fun getGpuRenderer(): String {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == EGL14.EGL_NO_DISPLAY) return ""

        val version = IntArray(2)
        // Fills version[0] and version[1] with the EGL major and minor version.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return ""
        }

        // Declared outside the try so the finally block can see which handles were created.
        var eglContext = EGL14.EGL_NO_CONTEXT
        var surface = EGL14.EGL_NO_SURFACE

        return try {
            val configAttrs = intArrayOf(
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            // Asks for one config that supports OpenGL ES 2 and pbuffer surfaces; zero matches
            // means no renderer can be read.
            if (!EGL14.eglChooseConfig(display, configAttrs, 0, configs, 0, 1, numConfigs, 0) ||
                numConfigs[0] == 0
            ) {
                return ""
            }

            val config = configs[0] ?: return ""

            eglContext = EGL14.eglCreateContext(
                display,
                config,
                EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE),
                0
            )
            if (eglContext == EGL14.EGL_NO_CONTEXT) return ""

            surface = EGL14.eglCreatePbufferSurface(
                display, config,
                intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE),
                0
            )
            if (surface == EGL14.EGL_NO_SURFACE) return ""

            // glGetString only works with a current context, which is why the pbuffer surface is
            // made.
            if (!EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
                return ""
            }

            val result = GLES20.glGetString(GLES20.GL_RENDERER).orEmpty()
            // Detaches the context before the finally block destroys it.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            result
        } catch (_: Exception) {
            ""
        } finally {
            // Runs on every exit after eglInitialize, including the early returns, so created
            // handles are released and the display is terminated.
            if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
            if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, eglContext)
            EGL14.eglTerminate(display)
        }
    }
}
