/*
 * Receives a dialog's confirm result, which may be null, or its cancel.
 */
package com.quadavio.cloud.coreui.dialog

/**
 * Button result of a [BaseDialogFragment].
 */
interface OnDialogClick<T> {
    fun onSureClick(t: T?)

    fun onCancelClick()
}
