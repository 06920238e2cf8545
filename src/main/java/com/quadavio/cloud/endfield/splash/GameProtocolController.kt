/*
 * Runs the splash-screen agreement check and reports the outcome through Callback. start asks the
 * server for the agreement state with the cached U8 token. The reply either completes at once with
 * onAgreed, or opens one of two dialogs. Agreeing in either dialog sends an update request, and
 * only its success calls onAgreed. Cancelling calls onRejected, while a null service or a failed
 * request goes through handleNetworkError. The same traceId is passed to both requests.
 */
package com.quadavio.cloud.endfield.splash

import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.core.data.OneChannelRepository
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.request.OneChannelLoginHelper
import com.quadavio.cloud.core.retrofit.request.UpdateAgreementVersionBody
import com.quadavio.cloud.core.retrofit.response.GetAgreementVersionResponse
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.RetrofitBaseObserver
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.widget.showGlobalToast
import com.quadavio.cloud.endfield.R
import com.quadavio.cloud.endfield.appLogger

/**
 * 开屏协议流程控制器。
 *
 * 负责协议校验的网络请求、弹窗展示与按钮回调；
 * 对外只暴露 [start] 和回调接口 [Callback]。
 */
class GameProtocolController(
    private val activity: FragmentActivity,
    private val webViewService: IWebViewService,
    private val callback: Callback
) {

    /**
     * Every finished path through the flow ends in one of these three calls. Leaving a dialog open
     * without clicking a button calls none of them.
     */
    interface Callback {
        /** 用户已完成协议确认。 */
        fun onAgreed()

        /** 用户拒绝协议。 */
        fun onRejected()

        /** 协议相关接口发生网络错误。 */
        fun onNetworkError()
    }

    /**
     * One repository per controller. Its service can be null, so each request checks it first.
     */
    private val repository = OneChannelRepository()

    /** 开始执行协议校验流程。 */
    fun start(traceId: String) {
        requestAgreementVersion(traceId)
    }

    private fun requestAgreementVersion(traceId: String) {
        // A missing service is handled exactly like a failed request: toast plus onNetworkError.
        val service = repository.service ?: run {
            appLogger.e(TAG, "requestAgreementVersion() service is null")
            handleNetworkError()
            return
        }
        val observer = object : RetrofitBaseObserver<GetAgreementVersionResponse>() {
            override fun onSuccess(response: GetAgreementVersionResponse) {
                appLogger.d(
                    TAG,
                    "getAgreementVersion() success authorized=${response.data.authorized}, isLatest=${response.data.isLatestUserAgreement}"
                )
                // The traceId is carried forward so that a later updateAgreementVersion call
                // subscribes under the same trace.
                handleAgreementVersion(response, traceId)
            }

            override fun onFail(errorBean: HttpErrorBean) {
                appLogger.e(TAG, "getAgreementVersion() fail: $errorBean")
                handleNetworkError()
            }
        }
        // The token is read at request time, so it must already be cached before start is called.
        RetrofitFactory.subscribe(service.getAgreementVersion(OneChannelLoginHelper.cacheU8Token), observer, traceId)
    }

    /**
     * Decision table: authorized and latest calls onAgreed directly; not authorized opens the full
     * dialog whatever isLatestUserAgreement says; authorized but not latest opens the update
     * dialog.
     */
    private fun handleAgreementVersion(response: GetAgreementVersionResponse, traceId: String) {
        val data = response.data
        if (data.authorized && data.isLatestUserAgreement) {
            callback.onAgreed()
        } else if (!data.authorized) {
            // 未授权，弹出游戏协议弹框；同意后直接 updateAgreementVersion()
            showGameProtocolDialog(traceId)
        } else {
            // 游戏协议有版本更新，弹出游戏协议更新弹框
            showGameProtocolUpdateDialog(response, traceId)
        }
    }

    private fun showGameProtocolDialog(traceId: String) {
        val dialog = GameProtocolDialog.create()
        dialog.setOnLinkClickListener { url ->
            webViewService.openMiniWebView(activity, url)
        }
        dialog.setOnCancelClickListener {
            dialog.dismiss()
            callback.onRejected()
        }
        dialog.setOnAgreeClickListener {
            dialog.dismiss()
            updateAgreementVersion(traceId)
        }
        // Fixed tags go to show, so GameProtocolDialog uses these instead of generating its own
        // UUID tag.
        dialog.show(activity.supportFragmentManager, TAG_GAME_PROTOCOL_DIALOG)
    }

    private fun showGameProtocolUpdateDialog(response: GetAgreementVersionResponse, traceId: String) {
        val dialog = GameProtocolUpdateDialog.create()
        dialog.setAgreementData(response)
        dialog.setOnLinkClickListener { url ->
            webViewService.openMiniWebView(activity, url)
        }
        dialog.setOnSummaryClickListener {
            val updateOverview = response.data.agreementUrl.updateOverview
            if (updateOverview.isNotEmpty()) {
                webViewService.openMiniWebView(activity, updateOverview)
            }
        }
        // The cancel toast is shown here. GameProtocolDialog shows the same toast inside its own
        // cancel button handler, so each rejection path shows it once.
        dialog.setOnCancelClickListener {
            dialog.dismiss()
            showGlobalToast(UiUtils.getString(R.string.game_protocol_cancel_toast), gravity = Gravity.CENTER)
            callback.onRejected()
        }
        dialog.setOnAgreeClickListener {
            dialog.dismiss()
            updateAgreementVersion(traceId)
        }
        dialog.show(activity.supportFragmentManager, TAG_GAME_PROTOCOL_UPDATE_DIALOG)
    }

    /**
     * Only reached from an agree button. The user counts as agreed only after the server accepts
     * the update, and a failure here ends in onNetworkError instead.
     */
    private fun updateAgreementVersion(traceId: String) {
        val service = repository.service ?: run {
            appLogger.e(TAG, "updateAgreementVersion() service is null")
            handleNetworkError()
            return
        }
        // The response body is ignored; only success or failure matters.
        val observer = object : RetrofitBaseObserver<Any>() {
            override fun onSuccess(response: Any) {
                appLogger.d(TAG, "updateAgreementVersion() success")
                callback.onAgreed()
            }

            override fun onFail(errorBean: HttpErrorBean) {
                appLogger.e(TAG, "updateAgreementVersion() fail: $errorBean")
                handleNetworkError()
            }
        }
        val cacheU8Token = OneChannelLoginHelper.cacheU8Token
        RetrofitFactory.subscribe(
            service.updateAgreementVersion(UpdateAgreementVersionBody(cacheU8Token)),
            observer,
            traceId
        )
    }

    /**
     * Shared error exit used by both requests and both null-service checks: toast first, then the
     * callback.
     */
    private fun handleNetworkError() {
        showGlobalToast(UiUtils.getString(R.string.game_protocol_net_error_toast), gravity = Gravity.CENTER)
        callback.onNetworkError()
    }

    companion object {
        private const val TAG = "GameProtocolController"
        private const val TAG_GAME_PROTOCOL_DIALOG = "GameProtocolDialog"
        private const val TAG_GAME_PROTOCOL_UPDATE_DIALOG = "GameProtocolUpdateDialog"
    }
}
