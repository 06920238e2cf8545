/*
 * Turns an error code from the queue dispatch step or the queue polling step into a dialog
 * description, leaving the caller to show it. Each handler first offers the code to the login
 * service's cloud-account check and then to its account check, and the first non-null dialog
 * returned wins. Only when both give null, or no login service is present, does the local when
 * over queue codes pick a dialog. Button behaviour comes in as caller lambdas, so this object only
 * builds CommonDialogInfo and never runs an action itself.
 */
package com.quadavio.cloud.home.enter.queue

import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IModuleFacade
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.retrofit.response.ResponseErrorData
import com.quadavio.cloud.core.tools.TopActivityManager
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R

/**
 * 排队异常分发。登录账号类错误统一委托 [ILoginService]，首页仅处理排队专属错误码。
 */
internal object CloudQueueErrorHandler {

    /**
     * Can return null, unlike handlePollError, because code 12105 maps to no dialog at all.
     */
    fun handleDispatchError(
        services: IModuleFacade,
        errorCode: Int,
        errorData: ResponseErrorData? = null,
        onFinishEnterGame: () -> Unit,
        changeNodeAction: () -> Unit,
        logoutAndBackSplashAction: () -> Unit,
    ): CommonDialogInfo? {
        // The lambda is the follow-up action handed to the login service: code 12201 ends the
        // enter flow, and any other account error logs out and goes back to the splash screen.
        services.loginService?.handleCloudAccountError(errorCode, errorData) {
            if (errorCode == 12201) {
                onFinishEnterGame()
            } else {
                logoutAndBackSplashAction()
            }
        }?.let { return it }

        // Runs only when the cloud-account check gave null, so a code both checks know gets the
        // first check's dialog.
        services.loginService?.handleAccountCheckError(errorCode) { logoutAndBackSplashAction() }?.let { return it }

        return when (errorCode) {
            // Single-button dialog whose only button ends the enter flow.
            21002 ->
                CommonDialogInfo(
                    isSingle = true,
                    message = UiUtils.getString(R.string.dialog_save_game_in_progress),
                    rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                    rightBtnAction = onFinishEnterGame,
                )

            // Right button switches node and left button gives up, so the user can retry elsewhere
            // instead of waiting.
            21003 ->
                CommonDialogInfo(
                    isSingle = false,
                    title = UiUtils.getString(R.string.dialog_title_info),
                    message = UiUtils.getString(R.string.dialog_too_many_in_queue),
                    rightText = UiUtils.getString(R.string.dialog_btn_text_change_node),
                    rightBtnAction = changeNodeAction,
                    leftText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                    leftBtnAction = onFinishEnterGame,
                )

            // Null tells the caller to show no dialog for this code.
            12105 -> null

            // The recharge button ends the enter flow first, then opens the shop from the top
            // activity. If that activity is not a FragmentActivity, only the flow is ended.
            24005 ->
                CommonDialogInfo(
                    isSingle = false,
                    title = UiUtils.getString(R.string.dialog_title_info),
                    message = UiUtils.getString(R.string.cloud_game_duration_less),
                    rightText = UiUtils.getString(R.string.cloud_game_goto_recharge),
                    rightBtnAction = {
                        onFinishEnterGame()
                        val act = TopActivityManager.getTopActivity()
                        if (act is FragmentActivity) {
                            services.homeService?.showShop(act, ShopOpenSource.DIALOG_WALLET_INSUFFICIENT)
                        }
                    },
                    leftText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                    leftBtnAction = onFinishEnterGame,
                )

            else ->
                CommonDialogInfo(
                    isSingle = true,
                    message = ContextHolder.application.getString(R.string.dialog_message_start_game_failed, errorCode),
                    rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                    rightBtnAction = onFinishEnterGame,
                )
        }
    }

    /**
     * Never returns null: every dialog's dismiss path calls onCancelQueue, and only the 21003
     * change-node button restarts instead.
     */
    fun handlePollError(
        services: IModuleFacade,
        errorCode: Int,
        errorData: ResponseErrorData?,
        onCancelQueue: () -> Unit,
        onResetAndRestart: () -> Unit,
        logoutAndBackSplashAction: () -> Unit,
    ): CommonDialogInfo {
        services.loginService?.handleCloudAccountError(errorCode, errorData) {
            if (errorCode == 12201) {
                onCancelQueue()
            } else {
                logoutAndBackSplashAction()
            }
        }?.let { return it }

        // The logout action is passed straight through rather than wrapped, since no code here
        // needs a different branch.
        services.loginService
            ?.handleAccountCheckError(errorCode, logoutAndBackSplashAction)
            ?.let { return it }

        return when (errorCode) {
            22001 -> CommonDialogInfo(
                isSingle = true,
                message = UiUtils.getString(R.string.dialog_message_queue_time_out),
                rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                rightBtnAction = onCancelQueue,
            )

            22002 -> CommonDialogInfo(
                isSingle = true,
                message = UiUtils.getString(R.string.dialog_message_queue_kick_out_on_other_device),
                rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                rightBtnAction = onCancelQueue,
            )

            // Same text as the dispatch 21003 dialog, but change node resets and restarts the
            // queue rather than calling a separate node-change action.
            21003 -> CommonDialogInfo(
                isSingle = false,
                title = UiUtils.getString(R.string.dialog_title_info),
                message = UiUtils.getString(R.string.dialog_too_many_in_queue),
                rightText = UiUtils.getString(R.string.dialog_btn_text_change_node),
                rightBtnAction = onResetAndRestart,
                leftText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                leftBtnAction = onCancelQueue,
            )

            else -> CommonDialogInfo(
                isSingle = true,
                message = ContextHolder.application.getString(R.string.dialog_exception_in_queuing, errorCode),
                rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                rightBtnAction = onCancelQueue,
            )
        }
    }
}
