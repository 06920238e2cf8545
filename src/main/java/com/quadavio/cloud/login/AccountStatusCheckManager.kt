/*
 * Turns an account-check result code into an optional dialog description: the success codes 0, 1
 * and 1000 return null after a debug log, 1001, 1002 and 1003 each get their own message, and 1001
 * also switches the title to the network-error one.
 */
package com.quadavio.cloud.login

import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R

object AccountStatusCheckManager {
    private const val TAG = "AccountStatusCheckManager"
    fun handleAccountCheckError(
        errorCode: Int, rightAction: () -> Unit
    ): CommonDialogInfo? {
        // Codes that count as success and need no dialog
        if (errorCode in arrayOf(
                0,
                1,
                1000
            )
        ) {
            loginLogger.d(TAG, "success code, ignore")
            return null
        }
        // 1001 is the network error code
        val title = if (errorCode == 1001) {
            UiUtils.getString(R.string.cloud_account_check_net_error_title)
        } else {
            UiUtils.getString(R.string.cloud_account_check_title)
        }
        val desc = when (errorCode) {
            1001 -> UiUtils.getString(R.string.dialog_message_net_error)
            1002 -> UiUtils.getString(R.string.login_session_outdate)
            1003 -> UiUtils.getString(R.string.login_account_state_invalid)
            else -> ""
        }
        // Any other code, for example 1004, reaches the else branch with an empty description and
        // returns null silently, without the debug log that success codes get.
        if (desc.isEmpty()) {
            return null
        }
        return CommonDialogInfo(
            true,
            title,
            desc,
            UiUtils.getString(R.string.cloud_account_check_negative),
            rightAction
        )
    }
}
