/*
 * Shows a marquee message in its own strip window added to the host activity's WindowManager and
 * scrolls the text from right to left for a set number of rounds. attach() must succeed before
 * play() does anything. play() measures the text and drives a linear ValueAnimator over the total
 * pixels to scroll, keeping progressPx current so that pause or release can hand it back as a
 * resume offset. When the animator ends without being cancelled, the window hides, the state
 * resets and the finish callback gets that message's seqNo. bringToFront() re-adds the same root
 * view so it sits above windows added since.
 */
package com.quadavio.cloud.cloudgame.message.marquee

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import kotlin.math.ceil

/**
 * 走马灯胶囊窗口：挂在宿主 Activity 上的独立子窗口（可置于设置弹窗之上），
 * 文案从右向左滚动 displayCount 轮后回调播放结束。
 *
 * 进度以"已滚动像素"计，暂停/释放时返回，续播时作为 startOffset 传回。
 */
class MarqueeWindow(private val activity: ComponentActivity) {

    /**
     * Every dp size here (padding, window height, top offset and scroll speed) is turned into
     * pixels by multiplying by this.
     */
    private val density = activity.resources.displayMetrics.density
    /**
     * The TextView is kept to a single line so that measureText of the whole content in play()
     * matches the laid-out width. The 12 dp side padding is added into that width.
     */
    private val textView = TextView(activity).apply {
        setTextColor(Color.WHITE)
        textSize = 14f
        setSingleLine(true)
        setPadding((12 * density).toInt(), (4 * density).toInt(), (12 * density).toInt(), (4 * density).toInt())
    }
    /**
     * The semi-transparent strip clips its child, so text translated past either edge is cut off.
     * It stays GONE until play() shows it.
     */
    private val root = FrameLayout(activity).apply {
        setBackgroundColor(0x99000000.toInt())
        clipChildren = true
        addView(textView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        visibility = View.GONE
    }
    /**
     * Stops the root from being added twice, and makes play() and bringToFront() do nothing before
     * attach() or after release().
     */
    private var attached = false
    private var animator: ValueAnimator? = null
    /**
     * Lets play() skip a restart for the same message while it is still running. It is cleared on
     * a natural end and by stopAndFadeOut(), but not by a pause.
     */
    private var playingSeqNo: String? = null
    /**
     * Pixels scrolled across all rounds, from the clamped start offset up to totalPx. It is the
     * value handed out by pauseAndFadeOut() and release().
     */
    private var progressPx = 0f
    private var onPlaybackFinished: ((String) -> Unit)? = null

    /**
     * Built fresh for each addView call. The window is full width, 32 dp tall, anchored at the top
     * 24 dp down, and neither focusable nor touchable, so input passes to the windows beneath it.
     */
    private fun layoutParams() = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        (32 * density).toInt(),
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        PixelFormat.TRANSLUCENT,
    ).apply {
        gravity = Gravity.TOP
        y = (24 * density).toInt()
    }

    /** 挂到宿主窗口上；宿主已结束或窗口令牌无效时返回 false。 */
    fun attach(): Boolean {
        // Calling attach() again after it has succeeded is a no-op that reports success.
        if (attached) return true
        // A finishing or destroyed host gets false without any call to the window manager.
        if (activity.isFinishing || activity.isDestroyed) return false
        return try {
            // addView can throw, for example WindowManager.BadTokenException when the host
            // window's token is not valid. The catch turns that into false and leaves attached
            // unset.
            activity.windowManager.addView(root, layoutParams())
            attached = true
            true
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "attach() failed: ${e.message}")
            false
        }
    }

    fun setOnPlaybackFinished(callback: (String) -> Unit) {
        onPlaybackFinished = callback
    }

    /** 播放；同一条消息正在滚动时不打断。 */
    fun play(seqNo: String, message: ServerMarqueeMessage, startOffset: Float) {
        if (!attached) return
        // Repeated delivery of the same seqNo does not restart it from a new offset while it is
        // scrolling. A different seqNo, or the same one after a pause (animator is null then),
        // starts over.
        if (playingSeqNo == seqNo && animator?.isRunning == true) return
        // Cancelling makes the old listener mark itself cancelled, so its end callback neither
        // hides the window nor reports the old message as finished.
        animator?.cancel()
        playingSeqNo = seqNo
        textView.text = message.content
        root.visibility = View.VISIBLE
        root.alpha = 1f
        // Before layout the decor view's width is 0, so the screen width in pixels is used
        // instead.
        val width = activity.window.decorView.width.takeIf { it > 0 } ?: activity.resources.displayMetrics.widthPixels
        // Example: 200 px of text plus 12 dp of padding on each side at density 2 gives 248 px.
        val textWidth = textView.paint.measureText(message.content) + textView.paddingLeft + textView.paddingRight
        // Setting an explicit width stops the parent from shrinking a wrap_content child to the
        // window's width, so a long message keeps its full width and scrolls through whole.
        textView.layoutParams = textView.layoutParams.apply { this.width = ceil(textWidth).toInt() }
        // One round takes the text from just off the right edge to just off the left, which is the
        // window width plus the text width. Example: 1080 + 248 = 1328 px per round; with
        // displayCount 3, totalPx is 3984.
        val roundPx = width + textWidth
        val totalPx = roundPx * message.displayCount
        // A negative offset starts from 0. An offset past totalPx is clamped to it, which leaves
        // nothing to scroll and a zero duration.
        val from = startOffset.coerceIn(0f, totalPx)
        progressPx = from
        animator = ValueAnimator.ofFloat(from, totalPx).apply {
            // The duration is the remaining pixels over a speed of 80 dp/s in pixels, in
            // milliseconds. Example: at density 2 the speed is 160 px/s, so 3984 px from 0 takes
            // 24900 ms.
            duration = ((totalPx - from) / (SPEED_DP_PER_S * density) * 1000).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener {
                progressPx = it.animatedValue as Float
                // The modulo restarts the position each round. Progress 1500 with 1328-px rounds
                // gives 172, so x = 1080 − 172 = 908, early in the second round. Just before a
                // wrap, x nears −248, which is fully off the left edge.
                textView.translationX = width - progressPx % roundPx
            }
            addListener(object : AnimatorListenerAdapter() {
                // onAnimationEnd also runs after a cancel. This per-listener flag keeps a
                // cancelled run from being treated as finished.
                private var cancelled = false
                override fun onAnimationCancel(animation: Animator) { cancelled = true }
                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) return
                    root.visibility = View.GONE
                    playingSeqNo = null
                    progressPx = 0f
                    // Reports the seqNo captured by this play() call, not whatever playingSeqNo
                    // holds now.
                    onPlaybackFinished?.invoke(seqNo)
                }
            })
            start()
        }
    }

    /** 暂停并隐藏，返回当前滚动进度（像素）。 */
    fun pauseAndFadeOut(): Float {
        // The cancel sets the listener's flag, so no finish callback runs. progressPx and
        // playingSeqNo are left as they are, so the returned value can be passed back to play() as
        // startOffset.
        animator?.cancel()
        animator = null
        root.visibility = View.GONE
        return progressPx
    }

    /** 停止当前消息并隐藏，进度清零。 */
    fun stopAndFadeOut() {
        // Unlike a pause, this forgets both the message and its progress.
        animator?.cancel()
        animator = null
        playingSeqNo = null
        progressPx = 0f
        root.visibility = View.GONE
    }

    /** 重新挂载窗口，使其位于宿主其它窗口（如设置弹窗）之上。 */
    fun bringToFront() {
        if (!attached) return
        try {
            // Removing the root and adding it back puts it at the top of the host's window stack.
            // A failure is only logged, and attached stays true.
            activity.windowManager.removeViewImmediate(root)
            activity.windowManager.addView(root, layoutParams())
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "bringToFront() failed: ${e.message}")
        }
    }

    /** 移除窗口，返回当前滚动进度供新窗口续播。 */
    fun release(): Float {
        // The animator is cancelled before the view is removed, so it cannot keep moving a
        // detached view, and the progress is captured first.
        val progress = pauseAndFadeOut()
        if (attached) {
            // attached is cleared before the removal, so even if removeViewImmediate throws, later
            // calls treat the window as gone.
            attached = false
            try {
                activity.windowManager.removeViewImmediate(root)
            } catch (e: Exception) {
                cloudGameLogger.e(TAG, "release() failed: ${e.message}")
            }
        }
        return progress
    }

    private companion object {
        const val TAG = "MarqueeWindow"
        /**
         * The scroll speed in dp per second, used by play() for the duration.
         */
        const val SPEED_DP_PER_S = 80f
    }
}
