package com.quadavio.cloud.coreui.utils

import com.quadavio.cloud.core.model.CloudServerErrorCode
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R

/**
 * Common error-code handler logic.
 */
object CommonErrorHandler {

    /**
     * Handle version too low error.
     *
     * @param errorCode received error code
     * @param rightBtnAction action for "goto website" button
     * @return dialog info the caller should emit, or null if the error code is not handled
     */
    @JvmStatic
    fun handleVersionTooLow(
        errorCode: Int,
        rightBtnAction: () -> Unit
    ): CommonDialogInfo? {
        if (errorCode == CloudServerErrorCode.CLIENT_VERSION_TOO_LOW) {
            return CommonDialogInfo(
                true,
                message = UiUtils.getString(R.string.dialog_message_version_too_low),
                rightText = UiUtils.getString(R.string.dialog_btn_text_goto_website),
                rightBtnAction = rightBtnAction
            )
        }
        return null
    }

    /**
     * Wraps [handleVersionTooLow] as a (Int, String) -> Boolean error handler.
     *
     * - @param emitDialog: how to emit dialog to caller
     * - @param rightBtnActionForVersionTooLow: callback for "goto website" button
     * Returns true if the error code has been handled and the caller should stop the flow.
     */
    @JvmStatic
    fun asCommonErrorHandler(
        emitDialog: (CommonDialogInfo) -> Unit,
        rightBtnActionForVersionTooLow: () -> Unit
    ): (Int, String) -> Boolean {
        // The message argument is ignored, and the decision rests on the error code alone. true
        // means a dialog was emitted and the flow should stop. false leaves the error to other
        // handlers.
        return { errorCode, _ ->
            val dialogInfo = handleVersionTooLow(errorCode, rightBtnActionForVersionTooLow)
            if (dialogInfo != null) {
                emitDialog(dialogInfo)
                true
            } else {
                false
            }
        }
    }
}
