/*
 * One-shot layout listener that caps the dialog height using the button-row height reported by
 * GLBottomButton.
 */
package com.quadavio.scan.ui.dialog

import android.view.ViewTreeObserver

internal class ButtonHeightLayoutListener(
    private val fragment: BaseDialogFragment,
    private val height: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed first so the relayout caused by the new content height does not trigger it
        // again.
        fragment.mDialogView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        fragment.calculateDialogWindowHeight(height)
    }
}
