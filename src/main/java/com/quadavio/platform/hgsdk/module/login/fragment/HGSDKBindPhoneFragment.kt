/*
 * Dialog page that binds a phone number to a third-party account named by the "ticket" argument.
 * It builds a full-screen root around an HGSDKBindPhoneView and wires the back, send-code and bind
 * controls. Sending a code checks the phone number and starts a countdown on success. Binding
 * checks the phone number and a six-character code, then calls bindThirdPartyByPhone; if the
 * server asks for confirmation, it follows up with confirmBindThirdParty. Success closes the page
 * with result 0, backing out closes it with result 1, and every bind attempt is tracked as start
 * and end events.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.http.business.OnBindPhoneCallback
import com.quadavio.platform.hgsdk.module.ViewHelper
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import org.json.JSONObject

class HGSDKBindPhoneFragment : BaseFragment() {
    /**
     * Created in onCreateView, and read only through safe calls, so handlers do nothing before the
     * view exists.
     */
    private var bindPhoneView: HGSDKBindPhoneView? = null
    private var callback: HGSDKFragmentResultCallback? = null
    /**
     * Taken from the "ticket" argument, or empty if that is absent, and sent unchanged with the
     * bind request.
     */
    private var ticket = ""

    /**
     * This callback gets 0 after a successful bind and 1 when the user confirms leaving; if it is
     * unset, the page still closes.
     */
    fun setFragmentCallback(callback: HGSDKFragmentResultCallback) {
        this.callback = callback;
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Window dimming is set to zero, and the root layout's background color draws the backdrop
        // instead.
        dialog?.window?.attributes = dialog?.window?.attributes?.apply { dimAmount = 0f }
        ticket = arguments?.getString("ticket") ?: ""
        return RelativeLayout(ctx()).apply {
            setBackgroundColor(getColor("color_66000000"))
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            bindPhoneView = HGSDKBindPhoneView(ctx()).also {
                addView(it)
            }

            // Called after bindPhoneView is assigned, so the listeners attach to the new view.
            bindView()
        }
    }

    private fun bindView() {
        bindPhoneView?.apply {
            rlBack?.setOnClickListener {
                showBackConfirmDialog()
            }
            tvSendVerifyCode?.setOnClickListener {
                sendVerifyCode()
            }
            btnBind?.setOnClickListener {
                bindThirdParty()
            }
        }
    }

    override fun onDialogPageResume() {
        super.onDialogPageResume()
        // Logs a page view named by onDialogPageName each time the dialog page resumes.
        EventProperty.obtain("page_view")
            .add("page", onDialogPageName())
            .track()
    }

    override fun onDialogPageName(): String {
        return "account_bind"
    }

    /**
     * The confirm button does nothing, which keeps the user on the page; only the cancel button
     * closes it and reports 1.
     */
    private fun showBackConfirmDialog() {
        TipsDialog(
            ctx(), SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM, false,
            false, 1, false
        )
            .setTitle(getString("hg_platform_system_notice"))
            .setNoticeText(getString("hg_platform_taptap_bind_cancel_confirm_tips"))
            .setConfirmButtonText(getString("hg_platform_taptap_bind_cancel_back"))
            .setCancelButtonText(getString("hg_platform_taptap_bind_cancel_confirm"))
            .isClose(false)
            .setClickListener(object : TipsDialog.OnClickListener {
                override fun onCancelClick() {
                    dismissAllowingStateLoss()
                    callback?.onFragmentResult(1, null)
                }

                override fun onConfirmClick() {}
            })
            .show()
    }

    /**
     * An invalid number marks the phone row with a red stroke and shows a toast without any
     * request; a valid one shows loading until a callback hides it.
     */
    private fun sendVerifyCode() {
        bindPhoneView?.apply {
            val phone = etPhone ?: return
            phone.clearFocus()
            if (Utils.isPhoneNum(phone.text.toString())) {
                loadingShow()
                NewApi.sendPhoneCode(
                    ctx(), phone.text.toString(),
                    104, object : NewApiListener {
                        override fun onSuccess(jsonObject: JSONObject?) {
                            loadingHide()
                            bindPhoneView?.startSendVerifyCodeCountDown()
                        }

                        // If the message is empty, the failure text is shown with the status
                        // appended; for example status 5 shows that text followed by 5.
                        override fun onBizError(status: Int, jsonObject: JSONObject?, message: String) {
                            loadingHide()
                            if (message.isNotEmpty()) {
                                ToastManager.show(ctx(), message)
                            } else {
                                ToastManager.show(
                                    ctx(),
                                    getString("hg_platform_request_failed_error_code") + status
                                )
                            }
                        }

                        override fun onNetworkError(code: Int, message: String) {
                            loadingHide()
                            ToastManager.show(ctx(), message)
                        }
                    })
            } else {
                llPhone?.let {
                    it.background = ViewHelper.whiteShapeRedStrokeDrawable(ctx(), it)
                }
                ToastManager.show(ctx(), getString("hg_platform_illegal_phone_number"))
            }
        }
    }

    /**
     * Checks the phone number first, then the code, stopping at the first failure, before sending
     * the request and tracking its outcome.
     */
    private fun bindThirdParty() {
        bindPhoneView?.apply {
            etPhone?.clearFocus()
            etVerifyCode?.clearFocus()
        }

        // Filled only when validation passes; each return inside these inline apply blocks returns
        // from bindThirdParty itself, so no request is made.
        var phoneNum = ""
        var verifyCode = ""
        bindPhoneView?.apply {
            etPhone?.apply {
                if (Utils.isPhoneNum(text.toString())) {
                    phoneNum = text.toString()
                } else {
                    llPhone?.let {
                        it.background = ViewHelper.whiteShapeRedStrokeDrawable(activity, it)
                    }
                    // A blank field gets the "empty" toast and any other invalid text gets the
                    // "wrong format" toast; the same split is used for the code below.
                    if (text.toString().trim().isEmpty()) {
                        ToastManager.show(
                            ctx(),
                            getString("hg_platform_toast_phone_num_null")
                        )
                    } else {
                        ToastManager.show(
                            ctx(),
                            getString("hg_platform_toast_phone_num_error")
                        )
                    }
                    return
                }
            }

            etVerifyCode?.apply {
                // The length counts the raw text, so spaces count too; "12345" fails, and any six
                // characters pass this check.
                if (text.length != 6) {
                    llVerifyCode?.let {
                        it.background = ViewHelper.whiteShapeRedStrokeDrawable(ctx(), it)
                    }
                    if (text.toString().trim().isEmpty()) {
                        ToastManager.show(
                            ctx(),
                            getString("hg_platform_toast_auth_code_null")
                        )
                    } else {
                        ToastManager.show(
                            ctx(),
                            getString("hg_platform_toast_auth_code_error")
                        )
                    }
                    return
                }
                verifyCode = text.toString()
            }
        }
        // The start event is tracked only after both inputs pass, and every outcome below tracks a
        // matching end event with its code.
        EventProperty.obtain("c_phone_bind_start")
            .thirdPartyType("taptap")
            .track()
        loadingShow()
        NewApi.bindThirdPartyByPhone(
            ctx(),
            ticket,
            phoneNum,
            verifyCode,
            object : OnBindPhoneCallback {
                override fun onSuccess() {
                    EventProperty.obtain("c_phone_bind_end")
                        .thirdPartyType("taptap")
                        .clientCode(0)
                        .track()
                    loadingHide()
                    dismissAllowingStateLoss()
                    callback?.onFragmentResult(0, null)
                }

                // Loading stays visible across the follow-up confirm request, which reuses the
                // same success and error handling with bindTicket.
                override fun onNeedConfirmBind(bindTicket: String) {
                    NewApi.confirmBindThirdParty(ctx(), bindTicket,
                        object : NewApiListener {
                            override fun onSuccess(jsonObject: JSONObject?) {
                                EventProperty.obtain("c_phone_bind_end")
                                    .thirdPartyType("taptap")
                                    .clientCode(0)
                                    .track()
                                loadingHide()
                                dismissAllowingStateLoss()
                                callback?.onFragmentResult(0, null)
                            }

                            override fun onBizError(status: Int, jsonObject: JSONObject?, message: String) {
                                // The end event records the server status as its client code, just
                                // as the network path records its own code.
                                EventProperty.obtain("c_phone_bind_end")
                                    .thirdPartyType("taptap")
                                    .clientCode(status)
                                    .track()
                                loadingHide()
                                if (message.isNotEmpty()) {
                                    ToastManager.show(ctx(), message)
                                } else {
                                    ToastManager.show(
                                        ctx(),
                                        getString("hg_platform_request_failed_error_code") + status
                                    )
                                }
                            }

                            override fun onNetworkError(code: Int, message: String) {
                                EventProperty.obtain("c_phone_bind_end")
                                    .thirdPartyType("taptap")
                                    .clientCode(code)
                                    .track()
                                loadingHide()
                                ToastManager.show(ctx(), message)
                            }

                        })
                }

                override fun onFail(code: Int, message: String?) {
                    EventProperty.obtain("c_phone_bind_end")
                        .thirdPartyType("taptap")
                        .clientCode(code)
                        .track()
                    loadingHide()
                    // A null or empty message falls back to the failure text with the code
                    // appended.
                    if (message.isNullOrEmpty()) {
                        ToastManager.show(ctx(), getString("hg_platform_request_failed_error_code") + code)
                    } else {
                        ToastManager.show(ctx(), message)
                    }
                }
            })
    }

    /**
     * Stops the verify-code countdown started by a successful send.
     */
    override fun onDestroy() {
        super.onDestroy()
        bindPhoneView?.apply {
            stopSendVerifyCodeCountDown()
        }
    }

    /**
     * Left empty, so nothing routes to the login page from here.
     */
    override fun routeToLoginPage() {}

}
