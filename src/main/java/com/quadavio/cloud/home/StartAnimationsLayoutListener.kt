/*
 * A one-shot global-layout listener that removes itself on the first layout, sets the activity's
 * started flag and starts the background, account-card and start-button entry animations.
 */
package com.quadavio.cloud.home

import android.view.View
import android.view.ViewTreeObserver

internal class StartAnimationsLayoutListener(
    private val rootView: View,
    private val activity: HomeActivity,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removing the listener first ensures the animations start only on the first layout pass.
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        activity.hasAnimationStarted = true
        activity.startCloudBgScaleAnimation()
        activity.startAccountCardAnimation()
        activity.startStartGameButtonAnimation()
    }
}
