/*
 * Handles back presses on home. A press is ignored while the enter-game flow is starting; while
 * the home root is visible, an exit dialog is shown whose confirm button finishes the whole task's
 * activities.
 */
package com.quadavio.cloud.home

import android.view.View
import androidx.activity.OnBackPressedCallback
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.home.utils.homeLogger

internal class HomeBackPressedCallback(
    private val activity: HomeActivity,
    enabled: Boolean,
) : OnBackPressedCallback(enabled) {

    override fun handleOnBackPressed() {
        // While the game is being entered, back does nothing, so the flow can't be interrupted
        // from here.
        if (activity.isEnteringGameFlow) {
            homeLogger.d("HomeActivity", "handleOnBackPressed() ignored, entering game flow")
            return
        }

        val homeRoot = activity.mViewBinding.homeActivityRoot
        // When the home root is not visible, the press is only logged and no dialog is shown.
        if (homeRoot.visibility == View.VISIBLE) {
            DialogUtils.showExitGameDialog(
                fragmentManager = activity.supportFragmentManager,
                onConfirm = { activity.finishAffinity() },
            )
            return
        }
        homeLogger.d("HomeActivity", "handleOnBackPressed() ignored, home root not visible")
    }
}
