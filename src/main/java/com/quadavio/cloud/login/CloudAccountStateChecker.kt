package com.quadavio.cloud.login

import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.retrofit.response.ResponseErrorData
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R

object CloudAccountStateChecker {
    private const val TAG = "CloudAccountStateChecker"

    fun handleCloudAccountError(
        errorCode: Int, errorData: ResponseErrorData? = null, rightAction: () -> Unit
    ): CommonDialogInfo? {
        // The title is the same for every code; only the description varies.
        val title = UiUtils.getString(R.string.dialog_ui_tips)

        val desc = when (errorCode) {
            12007, 12008, 12009, 12010 -> {
                UiUtils.getString(R.string.login_session_outdate)
            }

            12102 -> {
                UiUtils.getString(R.string.hg_account_disable)
            }

            12106 -> {
                UiUtils.getString(R.string.cloud_game_account_is_deactivated)
            }

            12103 -> {
                UiUtils.getString(R.string.cloud_game_account_disable)
            }

            12108 -> {
                UiUtils.getString(R.string.cloud_account_no_test_permission)
            }

            12104 -> {
                UiUtils.getString(R.string.cloud_game_antiaddiction)
            }

            12201 -> {
                UiUtils.getString(R.string.game_server_close)
            }

            // Server closed: show the end time when the response carries it
            12202 -> {
                // Without errorData the end time is unknown, so the generic server-error text is
                // formatted with the numeric code instead; because errorData defaults to null,
                // callers that omit it always take this branch.
                if (errorData == null) {
                    UiUtils.getStringFormat(R.string.cloud_game_server_error, errorCode)
                } else {
                    UiUtils.getStringFormat(
                        R.string.cloud_game_server_close, DateUtils.formatTimestamp(
                            errorData.endTime
                        )
                    )
                }
            }

            12203 -> {
                UiUtils.getString(R.string.cloud_game_test_finish)
            }

            else -> {
                ""
            }
        }

        // Logging comes before the empty check, so unknown codes are still recorded, with an empty
        // message.
        loginLogger.e(TAG, "handleCloudAccountError() code=${errorCode}, message=${desc}")

        if (desc.isEmpty()) {
            return null
        }
        return CommonDialogInfo(
            true,
            title,
            desc,
            UiUtils.getString(R.string.dialog_btn_text_i_know),
            rightAction
        )
    }
}
