/*
 * Runs once after the first layout of a dialog with no buttons. It removes itself and, only if the
 * dialog is taller than mDialogMaxHeight, has the fragment cap it with no button height.
 */
package com.quadavio.scan.ui.dialog

import android.view.ViewTreeObserver
import android.widget.LinearLayout

internal class DialogHeightLayoutListener(
    private val dialogView: LinearLayout,
    private val fragment: BaseDialogFragment
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        dialogView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (dialogView.measuredHeight <= fragment.mDialogMaxHeight) return
        fragment.calculateDialogWindowHeight(0)
    }
}
