/*
 * A reminder bar that fades in and either stays shown or hides itself after a delay. Each public
 * show or hide method first clears pending handler tasks and any running animation, so only the
 * latest call decides the final state. The auto-hide path runs as a chain: fade in, then a delayed
 * task on the main handler, then a fade-out whose end action sets GONE. A stored callback is
 * invoked once that chain finishes. The host is notified through onStackLayoutChanged whenever the
 * bar's visibility changes or is confirmed.
 */
package com.quadavio.cloud.cloudgame.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quadavio.cloud.cloudgame.R

/**
 * 通用游戏内提示条。
 * 两种用法：
 * - [showPersistent]：常驻显示；
 * - [showWithAutoHide]：淡入后停留 [DISPLAY_MS]，再淡出并隐藏。
 */
class ReminderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Stay time in milliseconds. Both fades last ANIM_MS, so one auto-hide cycle takes about
         * 160 + 5000 + 160 ms.
         */
        private const val DISPLAY_MS = 5000L
        private const val ANIM_MS = 160L
    }

    /**
     * Every delayed hide is posted here. The handler is private, so
     * removeCallbacksAndMessages(null) cancels only this view's pending tasks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val reminderTextView: TextView
    private var hideRunnable: Runnable? = null
    /**
     * Held until a fade-out completes. Any later show or hide call replaces or clears it, so a
     * superseded callback never runs.
     */
    private var pendingAutoHiddenCallback: (() -> Unit)? = null

    /** 可见性变化影响当前提示区域时通知宿主重排。 */
    var onStackLayoutChanged: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.game_reminder_view, this, true)
        reminderTextView = findViewById(R.id.tv_mobile_network_reminder)
        // The attribute text is used when set; an absent or empty value falls back to the default
        // string below.
        context.obtainStyledAttributes(attrs, R.styleable.ReminderView, defStyleAttr, 0).apply {
            getText(R.styleable.ReminderView_reminderText)?.let {
                reminderTextView.text = it
            }
            recycle()
        }
        if (reminderTextView.text.isNullOrEmpty()) {
            reminderTextView.setText(R.string.play_game_mobile_network_reminder)
        }
        // Starts hidden at alpha 0, so the first show fades in from nothing.
        visibility = GONE
        alpha = 0f
        isClickable = false
        isFocusable = false
        // 裁剪超出自身边界的子视图
        clipChildren = true
        clipToPadding = true
    }

    /** 设置提示文案；null 按空串处理。 */
    fun setReminderText(text: CharSequence?) {
        reminderTextView.text = text ?: ""
    }

    fun setReminderText(resId: Int) {
        reminderTextView.setText(resId)
    }

    /**
     * 常驻显示：先淡入，到达后停留不再自动隐藏，直到 [hideImmediately] 或 visibility 被外部置 GONE。
     */
    fun showPersistent() {
        mainHandler.removeCallbacksAndMessages(null)
        cancelRunningAnimation()
        pendingAutoHiddenCallback = null
        // Already fully shown: skip the fade and only let the host relayout.
        if (visibility == VISIBLE && alpha >= 0.999f) {
            onStackLayoutChanged?.invoke()
            return
        }
        visibility = VISIBLE
        onStackLayoutChanged?.invoke()
        alpha = 0f
        animate()
            .alpha(1f)
            .setDuration(ANIM_MS)
            .start()
    }

    /**
     * 短时提示：淡入后停留 [DISPLAY_MS]，然后淡出并隐藏。
     * 已可见时直接重置定时；隐藏完成后调用 [onAutoHidden]。
     */
    fun showWithAutoHide(onAutoHidden: (() -> Unit)? = null) {
        mainHandler.removeCallbacksAndMessages(null)
        cancelRunningAnimation()
        pendingAutoHiddenCallback = onAutoHidden
        // Already shown: restart the timer without fading again, so repeated calls extend the
        // display by a fresh 5000 ms.
        if (visibility == VISIBLE && alpha >= 0.999f) {
            scheduleAutoHideAfterDisplay()
            return
        }
        visibility = VISIBLE
        onStackLayoutChanged?.invoke()
        alpha = 0f
        animate()
            .alpha(1f)
            .setDuration(ANIM_MS)
            .withEndAction { scheduleAutoHideAfterDisplay() }
            .start()
    }

    /** 立刻隐藏（取消任何等待中的自动隐藏任务与动画）。 */
    fun hideImmediately() {
        mainHandler.removeCallbacksAndMessages(null)
        cancelRunningAnimation()
        pendingAutoHiddenCallback = null
        alpha = 0f
        visibility = GONE
        onStackLayoutChanged?.invoke()
    }

    private fun scheduleAutoHideAfterDisplay() {
        hideRunnable = Runnable { hideWithFadeOut() }
        mainHandler.postDelayed(hideRunnable!!, DISPLAY_MS)
    }

    private fun hideWithFadeOut() {
        animate()
            .alpha(0f)
            .setDuration(ANIM_MS)
            .withEndAction {
                visibility = GONE
                // The callback is read and cleared before invoking. This keeps a callback that
                // shows the bar again from having its new callback wiped.
                val cb = pendingAutoHiddenCallback
                pendingAutoHiddenCallback = null
                onStackLayoutChanged?.invoke()
                cb?.invoke()
            }
            .start()
    }

    private fun cancelRunningAnimation() {
        // A cancelled ViewPropertyAnimator skips its withEndAction, so an interrupted fade-out
        // neither sets GONE nor fires the callback.
        animate().cancel()
    }
}
