/*
 * Rotates a list of banners through one BannerView child, showing the banner at currentIndex and
 * passing it to the click callback. submit resets the index and any pending switch. Every shown
 * banner computes an absolute uptime deadline in switchAtUptimeMs and posts advanceRunnable on the
 * main handler for it; advance then moves to the next index and repeats. Detach and a hidden
 * window only remove the posted runnable, so resuming reposts the same deadline instead of
 * restarting the display time. An empty list fades the container out and reports through the
 * hidden listener once the fade finishes.
 */
package com.quadavio.cloud.home.banner

import android.animation.TimeInterpolator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.quadavio.cloud.core.model.BannerUi
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.coreui.widget.BannerView

/**
 *描述：首页Banner容器
 */
class HomeBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The enter and exit values time the container alpha fades. FADE_DURATION_MS is the image
     * crossfade and is also added to the delay before the next switch.
     */
    companion object {
        private const val ENTER_FADE_DURATION_MS = 200L
        private const val EXIT_FADE_DURATION_MS = 200L
        private const val FADE_DURATION_MS = 750L
    }

    private val bannerView = BannerView(context)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so every removeCallbacks call finds the one that was posted.
     */
    private val advanceRunnable = Runnable { advance() }

    private var banners: List<BannerUi> = emptyList()

    private var currentIndex: Int = 0
    /**
     * Absolute SystemClock.uptimeMillis time of the next switch. A value of 0 means nothing is
     * scheduled, which makes resumeRotation do nothing.
     */
    private var switchAtUptimeMs: Long = 0
    /**
     * True from a non-empty submit until an empty one; advance and scheduling stop while it is
     * false.
     */
    private var running: Boolean = false

    private var clickListener: ((BannerUi) -> Unit)? = null
    private var hiddenListener: (() -> Unit)? = null

    init {
        addView(bannerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Reads the banner at click time. An empty list or an out-of-range index makes the click
        // do nothing.
        setOnDebouncedClickListener(this) {
            val current = banners.getOrNull(currentIndex) ?: return@setOnDebouncedClickListener
            clickListener?.invoke(current)
        }
    }

    fun setOnBannerClickListener(listener: ((BannerUi) -> Unit)?) {
        clickListener = listener
    }

    fun setOnHiddenListener(listener: (() -> Unit)?) {
        hiddenListener = listener
    }

    fun submit(list: List<BannerUi>) {
        // The pending switch is removed before the list is replaced, so an old deadline can never
        // advance into the new list.
        mainHandler.removeCallbacks(advanceRunnable)
        switchAtUptimeMs = 0L
        banners = list
        currentIndex = 0
        if (list.isEmpty()) {
            running = false
            hideComponent()
            return
        }

        running = true
        // Cancelling here also drops a running fade-out. ViewPropertyAnimator does not run end
        // actions on cancel, so that fade-out's hide step is skipped.
        animate().cancel()
        translationY = 0f
        // A hidden container starts from alpha 0 so the fade-in below runs the whole way. A
        // visible one caught mid-fade continues from its current alpha.
        if (visibility != View.VISIBLE) {
            alpha = 0f
            visibility = View.VISIBLE
        }
        if (alpha < 1f) {
            fadeInComponent(ENTER_FADE_DURATION_MS)
        }
        // The first banner is not a switch, so its deadline leaves out the crossfade time.
        showCurrent(isSwitch = false)
    }

    fun submitWithEnterTranslation(
        list: List<BannerUi>,
        fromTranslationY: Float,
        durationMs: Long,
        interpolator: TimeInterpolator,
    ) {
        if (list.isEmpty()) {
            submit(list)
            return
        }

        // Alpha and visibility are set before submit so that submit skips its own fade-in.
        // translationY is set after submit because submit resets it to 0.
        animate().cancel()
        alpha = 1f
        visibility = View.VISIBLE
        submit(list)
        translationY = fromTranslationY
        animate()
            .translationY(0f)
            .setDuration(durationMs)
            .setInterpolator(interpolator)
            .withLayer()
            .start()
    }

    private fun showCurrent(isSwitch: Boolean) {
        val current = banners.getOrNull(currentIndex) ?: return

        bannerView.loadImage(
            url = current.imageUrl,
            placeholderRes = R.drawable.banner_image_default,
            fadeMs = FADE_DURATION_MS,
        )
        onBannerShown(current, isSwitch)
    }

    private fun onBannerShown(banner: BannerUi, isSwitch: Boolean) {
        // Cleared first so that a stopped rotation or a single banner leaves no deadline behind
        // for resumeRotation.
        switchAtUptimeMs = 0L
        if (!running || banners.size <= 1) {
            return
        }

        val fadeDurationMs = if (isSwitch) {
            FADE_DURATION_MS
        } else {
            0L
        }
        val displayDurationMs = banner.displayDurationMs

        // Example: with displayDurationMs 3000, a switch gets now + 750 + 3000 and the first
        // banner gets now + 3000.
        switchAtUptimeMs = SystemClock.uptimeMillis() + fadeDurationMs + displayDurationMs
        scheduleSwitch()
    }

    private fun scheduleSwitch() {
        mainHandler.removeCallbacks(advanceRunnable)
        mainHandler.postAtTime(advanceRunnable, switchAtUptimeMs)
    }

    private fun advance() {
        if (!running || banners.size <= 1) {
            return
        }

        // Wraps around: with 3 banners, index 2 goes back to 0.
        currentIndex = (currentIndex + 1) % banners.size

        showCurrent(isSwitch = true)
    }

    private fun fadeInComponent(durationMs: Long) {
        animate()
            .alpha(1f)
            .setDuration(durationMs)
            .setInterpolator(BannerView.FADE_INTERPOLATOR)
            .start()
    }

    private fun hideComponent() {
        // When already hidden, only the image is cleared, with no animation and no hidden
        // callback.
        if (visibility != VISIBLE) {
            bannerView.clearImage()
            return
        }

        animate().cancel()
        translationY = 0f

        animate()
            .alpha(0f)
            .setDuration(EXIT_FADE_DURATION_MS)
            .setInterpolator(BannerView.FADE_INTERPOLATOR)
            .withEndAction {
                // A non-empty submit that arrives during the fade keeps the container shown,
                // because the check reads the list current when the fade ends.
                if (banners.isNotEmpty()) {
                    return@withEndAction
                }

                visibility = GONE
                // Alpha is restored while the view is GONE; submit sets it back to 0 before the
                // next fade-in.
                alpha = 1f
                bannerView.clearImage()
                hiddenListener?.invoke()
            }
            .start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        resumeRotation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // pauseRotation keeps switchAtUptimeMs, so reattaching reposts the same deadline. A
        // deadline already in the past runs as soon as the handler reaches it.
        pauseRotation()
        bannerView.hideLoading()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            resumeRotation()
        } else {
            pauseRotation()
        }
    }

    private fun pauseRotation() {
        mainHandler.removeCallbacks(advanceRunnable)
        bannerView.settleImage()
    }

    private fun resumeRotation() {
        if (!running || banners.size <= 1 || switchAtUptimeMs == 0L) {
            return
        }

        scheduleSwitch()
    }
}
