/*
 * Shows a short message using the shared cloud_toast_layout view, either in a Snackbar attached to
 * a view hierarchy or in a system Toast created from the application context. The Activity
 * extension only finds the content frame and passes the call to the View extension. That function
 * hides the Snackbar's own text and removes its padding and background, so only the inflated
 * layout shows.
 */
package com.quadavio.cloud.coreui.widget

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import com.google.android.material.snackbar.Snackbar
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.dpToPx
import com.quadavio.cloud.coreui.utils.FontUtil

fun Activity.showToast(
    message: String,
    duration: Int = Snackbar.LENGTH_SHORT,
    gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
    yOffset: Int = 36.dpToPx()
) {
    // android.R.id.content is the activity's content frame, used as the anchor view passed to
    // Snackbar.make.
    val rootView = findViewById<View>(android.R.id.content)
    rootView.showToast(message, duration, gravity, yOffset)
}

fun View.showToast(
    message: String,
    duration: Int = Snackbar.LENGTH_SHORT,
    gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
    yOffset: Int = 36.dpToPx()
) {
    Snackbar.make(this, message, duration).apply {
        this.animationMode = Snackbar.ANIMATION_MODE_FADE

        // 设置 Snackbar 的内容
        (view as ViewGroup).apply {
            // This listener replaces the Snackbar's own inset handling and returns the insets with
            // the system-window part consumed.
            setOnApplyWindowInsetsListener { _, windowInsets ->
                windowInsets.consumeSystemWindowInsets()
            }

            findViewById<View>(
                com.google.android.material.R.id.snackbar_text
            ).isVisible = false

            setPadding(0, 0, 0, 0)
            setBackgroundColor(Color.TRANSPARENT)

            // 设置位置
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                this.gravity = gravity
                leftMargin = 0
                rightMargin = 0
                // Each test masks the gravity and compares it with the whole constant. With the
                // default BOTTOM|CENTER_HORIZONTAL only the second test matches, so yOffset
                // becomes the bottom margin. A vertically centered gravity matches neither test
                // and leaves both margins at zero.
                if (gravity and Gravity.TOP == Gravity.TOP) {
                    topMargin = yOffset
                } else if (gravity and Gravity.BOTTOM == Gravity.BOTTOM) {
                    bottomMargin = yOffset
                }
            }

            // Inflated with no parent, so the layout attributes on the root of the XML are not
            // applied.
            val cloudToastContainerView = LayoutInflater.from(this@showToast.context).inflate(
                R.layout.cloud_toast_layout, null
            )

            cloudToastContainerView.findViewById<TextView>(
                R.id.tv_cloud_toast
            ).apply {
                text = message
                FontUtil.setTextViewFont(
                    this,
                    this@showToast.context,
                    400,
                    false
                )
            }

            // Index 0 puts the custom view first among the Snackbar layout's children, ahead of
            // the hidden default text.
            addView(cloudToastContainerView, 0)
        }
        show()
    }
}

fun showGlobalToast(
    message: String,
    time: Int = Toast.LENGTH_SHORT, //0/1
    gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
    yOffset: Int = 36.dpToPx()
) {
    // Uses the application object from ContextHolder, so this works without any activity.
    val context = ContextHolder.getApplication()
    val cloudToastContainerView = LayoutInflater.from(context)
        .inflate(R.layout.cloud_toast_layout, null)

    cloudToastContainerView.findViewById<TextView>(
        R.id.tv_cloud_toast
    ).apply {
        text = message
        FontUtil.setTextViewFont(
            this,
            context,
            400,
            false
        )
    }

    Toast(context).apply {
        setDuration(time)
        view = cloudToastContainerView
        // The x offset is fixed at 0, and yOffset is measured from the edge that gravity selects.
        this.setGravity(gravity, 0, yOffset)
    }.show()
}
