/*
 * Shows a rotating set of banners in a full-size BannerView child and cycles them on the
 * main-thread Handler. submit replaces the list, resets to the first banner and fades the
 * component in, or out when the list is empty. showCurrent loads the image, then onBannerShown
 * stores an absolute uptime deadline and scheduleSwitch posts advanceRunnable for it; advance
 * moves to the next index and repeats the cycle. Detaching or hiding the window removes the
 * pending post, and reattaching or showing reposts it at the stored deadline. A click reports the
 * banner currently on screen.
 */
package com.quadavio.cloud.cloudgame.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.FrameLayout
import com.quadavio.cloud.core.model.BannerUi
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.coreui.widget.BannerView

class GameSettingBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val bannerView = BannerView(context)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var banners: List<BannerUi> = emptyList()
    private var currentIndex: Int = 0
    private var running: Boolean = false
    /**
     * Absolute SystemClock.uptimeMillis deadline for the next switch; 0 means no switch is due,
     * which resumeRotation checks before reposting.
     */
    private var switchAtUptimeMs: Long = 0L
    private var clickListener: ((BannerUi) -> Unit)? = null
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the pending post.
     */
    private val advanceRunnable: Runnable = Runnable { advance() }

    init {
        addView(bannerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnDebouncedClickListener(this) {
            // currentIndex is read at click time, so the callback gets whichever banner is
            // showing; an empty list gives no callback.
            val banner = banners.getOrNull(currentIndex) ?: return@setOnDebouncedClickListener
            clickListener?.invoke(banner)
        }
    }

    fun setOnBannerClickListener(listener: ((BannerUi) -> Unit)?) {
        clickListener = listener
    }

    fun submit(list: List<BannerUi>) {
        // Cancel any pending switch first so a deadline from the old list cannot advance the new
        // one.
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
        // Stops a fade-out that is still running; the fade-in below then continues from whatever
        // alpha it had reached.
        animate().cancel()
        if (visibility != VISIBLE) {
            // A hidden view starts fully transparent so it fades in rather than appearing at once.
            alpha = 0f
            visibility = VISIBLE
        }
        if (alpha < 1f) {
            fadeInComponent(ENTER_FADE_DURATION_MS)
        }
        showCurrent(isSwitch = false)
    }

    private fun showCurrent(isSwitch: Boolean) {
        val banner = banners.getOrNull(currentIndex) ?: return
        bannerView.loadImage(
            banner.imageUrl,
            R.drawable.banner_image_default,
            FADE_DURATION_MS,
        )
        onBannerShown(banner, isSwitch)
    }

    private fun onBannerShown(banner: BannerUi, isSwitch: Boolean) {
        switchAtUptimeMs = 0L
        // A single banner never rotates, and switchAtUptimeMs stays 0 so resumeRotation skips it
        // too.
        if (!running || banners.size <= 1) return

        // On a switch the display time counts from the end of the image fade: with
        // displayDurationMs 5000, a switched banner changes 5750 ms from now, while the first
        // banner changes after 5000 ms.
        val fadeDelay = if (isSwitch) FADE_DURATION_MS else 0L
        switchAtUptimeMs = SystemClock.uptimeMillis() + fadeDelay + banner.displayDurationMs
        scheduleSwitch()
    }

    private fun scheduleSwitch() {
        mainHandler.removeCallbacks(advanceRunnable)
        // postAtTime uses the uptime clock, the same base as the stored deadline.
        mainHandler.postAtTime(advanceRunnable, switchAtUptimeMs)
    }

    private fun advance() {
        if (!running || banners.size <= 1) return
        // Wraps back to the start, e.g. with 3 banners index 2 becomes 0.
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
        // Already hidden: drop the image without animating.
        if (visibility != VISIBLE) {
            bannerView.clearImage()
            return
        }
        animate().cancel()
        animate()
            .alpha(0f)
            .setDuration(EXIT_FADE_DURATION_MS)
            .setInterpolator(BannerView.FADE_INTERPOLATOR)
            .withEndAction {
                // A list submitted while the fade ran keeps the view visible.
                if (banners.isNotEmpty()) return@withEndAction
                visibility = GONE
                alpha = 1f
                bannerView.clearImage()
            }
            .start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        resumeRotation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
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
        // Reposting keeps the original deadline; if it has already passed, the Handler runs
        // advance as soon as possible.
        if (!running || banners.size <= 1 || switchAtUptimeMs == 0L) return
        scheduleSwitch()
    }

    companion object {
        /**
         * Used both as the image fade length and as the extra delay before the next switch.
         */
        private const val FADE_DURATION_MS = 750L
        private const val ENTER_FADE_DURATION_MS = 200L
        private const val EXIT_FADE_DURATION_MS = 200L
    }
}
