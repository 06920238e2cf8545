/*
 * Listens to the account card's entry animation and puts the card back to its resting look when
 * that animation stops. Both the end and cancel callbacks set the two blur views to a 4dp radius
 * and drop the card's layer type. Only a normal end also lets the home banner show and requests
 * banner data.
 */
package com.quadavio.cloud.home

import android.animation.Animator
import android.view.View
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView

// =========================================================================
// 卡片动画：独立 AnimatorListener 实现
// =========================================================================

internal class AccountCardAnimationListener(
    private val activity: HomeActivity,
    private val blurPlayCard: RealtimeBlurView?,
    private val blurTimeCard: RealtimeBlurView?,
    private val accountCard: View,
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    /**
     * The blur radius is recomputed in pixels from 4dp on each call, so it follows the current
     * screen density.
     */
    override fun onAnimationEnd(animation: Animator) {
        val finalBlur = UiUtils.dp2px(activity, 4).toFloat()
        blurPlayCard?.setBlurRadius(finalBlur)
        blurTimeCard?.setBlurRadius(finalBlur)
        accountCard.setLayerType(View.LAYER_TYPE_NONE, null)

        // 动画结束后显示 Banner
        activity.revealBanner()

        // This runs after revealBanner. It sends a request only if none has been made yet.
        activity.loadBannerOnce()
    }

    /**
     * A cancelled animation restores the blur and layer the same way, but it neither reveals the
     * banner nor requests banner data.
     */
    override fun onAnimationCancel(animation: Animator) {
        val finalBlur = UiUtils.dp2px(activity, 4).toFloat()
        blurPlayCard?.setBlurRadius(finalBlur)
        blurTimeCard?.setBlurRadius(finalBlur)
        accountCard.setLayerType(View.LAYER_TYPE_NONE, null)
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
