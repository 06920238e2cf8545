package com.quadavio.cloud.home.enter.queue

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.home.R
import com.quadavio.cloud.coreui.R as CoreUiR
import kotlin.math.abs

/**
 * The minimised queue: a small floating card over [activity]'s content that shows the estimated
 * wait. It can be dragged within the screen, snaps to the nearer side when let go, and a tap runs
 * [onClick] (the home screen restores the queue dialog).
 */
class QueueSmallWindow(
    private val activity: Activity,
    private val onClick: () -> Unit,
) {
    private var view: TextView? = null
    private val edgeMarginPx = UiUtils.dp2px(activity, EDGE_MARGIN_DP)

    fun show() {
        val window = view ?: createView().also { view = it }
        if (window.parent == null) {
            content().addView(window, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START,
            ))
            window.x = edgeMarginPx.toFloat()
            window.y = UiUtils.dp2px(activity, TOP_DP).toFloat()
        }
        window.visibility = View.VISIBLE
        bringToFront()
    }

    fun hide() {
        view?.visibility = View.GONE
    }

    fun release() {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }

    fun bringToFront() {
        view?.bringToFront()
    }

    fun updateWaitText(text: String) {
        view?.text = activity.getString(R.string.queue_pay_type_wait_prefix) + text
    }

    private fun content(): ViewGroup = activity.findViewById(android.R.id.content)

    @SuppressLint("ClickableViewAccessibility")
    private fun createView(): TextView = TextView(activity).apply {
        val padding = UiUtils.dp2px(activity, 10)
        setPadding(padding, padding, padding, padding)
        setTextColor(UiUtils.getColor(CoreUiR.color.light_text_primary))
        text = activity.getString(R.string.cloud_queue_entering)
        background = GradientDrawable().apply {
            cornerRadius = UiUtils.dp2px(activity, 8).toFloat()
            setColor(UiUtils.getColor(CoreUiR.color.brand_yellow))
        }
        val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var dragging = false
        setOnTouchListener { v, event ->
            val parent = v.parent as? View ?: return@setOnTouchListener false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX - v.x
                    downY = event.rawY - v.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = event.rawX - downX
                    val y = event.rawY - downY
                    if (!dragging && (abs(x - v.x) > touchSlop || abs(y - v.y) > touchSlop)) dragging = true
                    if (dragging) {
                        v.x = x.toInt().coerceIn(range(parent.width, v.width)).toFloat()
                        v.y = y.toInt().coerceIn(range(parent.height, v.height)).toFloat()
                    }
                }
                MotionEvent.ACTION_UP -> if (dragging) snapToSide(v, parent.width) else onClick()
            }
            true
        }
    }

    private fun range(screenSize: Int, windowSize: Int) =
        QueueWindowMetrics.smallWindowPositionRange(screenSize, windowSize, edgeMarginPx, 0)

    /** Moves the window to the left or right edge, whichever is nearer. */
    private fun snapToSide(v: View, screenWidth: Int) {
        val (toStart, toEnd) = QueueWindowMetrics.smallWindowEdgeDistances(v.x.toInt(), screenWidth, v.width, 0)
        val positions = range(screenWidth, v.width)
        v.animate().x((if (toStart <= toEnd) positions.first else positions.last).toFloat()).setDuration(SNAP_MS).start()
    }

    private companion object {
        const val EDGE_MARGIN_DP = 12
        const val TOP_DP = 80
        const val SNAP_MS = 200L
    }
}
