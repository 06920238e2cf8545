/*
 * Configures an Activity or dialog window for an edge-to-edge scan screen. Both public entry
 * points call configureEdgeToEdge, which lets content draw under the system bars and display
 * cutouts and makes the bar colors transparent. applyFullScreen then hides only the status bar.
 * applyDialogFullScreen first removes the dialog's background, padding and dim, stretches it to
 * match parent, and then hides every system bar. In both cases the bars reappear briefly when the
 * user swipes from the screen edge.
 */
package com.quadavio.scan.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.quadavio.scan.internal.ScanDisplay

@Suppress("DEPRECATION")
object ScanWindow {

    /**
     * Zero as a color int is ARGB 0x00000000, which is fully transparent.
     */
    internal val transparentSystemBarColor: Int = 0

    fun applyFullScreen(window: Window) {
        configureEdgeToEdge(window)

        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.statusBars())
    }

    fun applyDialogFullScreen(window: Window) {
        // Transparent background so the default dialog window background does not show.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Clears the decor's padding so the content can reach the window edges.
        window.decorView.setPadding(0, 0, 0, 0)

        val params = window.attributes
        params.gravity = Gravity.CENTER
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.dimAmount = 0f
        ScanDisplay.setWindowCutoutMode(params)
        // The attributes take effect only once they are assigned back to the window.
        window.attributes = params

        configureEdgeToEdge(window)

        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    private fun configureEdgeToEdge(window: Window) {
        // Passing false lets the layout extend under the status and navigation bars, so the
        // content itself must handle the insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val attributes = window.attributes
        ScanDisplay.setWindowCutoutMode(attributes)
        window.attributes = attributes

        // Without this flag, the statusBarColor and navigationBarColor settings below are ignored.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = transparentSystemBarColor
        window.navigationBarColor = transparentSystemBarColor

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Stops the system from adding a contrast scrim behind the navigation bar, which keeps
            // the bar transparent.
            window.isNavigationBarContrastEnforced = false
        }
    }

}
