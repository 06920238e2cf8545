/*
 * Runs a gating sequence before the caller may continue. It shows loading, optionally queries the
 * paid-app order, then runs the minor anti-addiction check, and invokes the stored listener only
 * when that check returns 0. Calls always go start, then queryAppOrder, then
 * checkMinorsAntiAddiction. Failure branches hide the loading and main pages and send the user to
 * the login page, either with a toast or with an anti-addiction notice dialog.
 */
package com.quadavio.platform.hgsdk.base.business

import android.content.Context
import android.text.TextUtils

import com.quadavio.platform.hgsdk.callback.LoginProxy
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.module.pay.PayAction
import com.quadavio.platform.hgsdk.statistic.EventPageTracker
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager

import kotlin.jvm.JvmStatic

internal object NecessaryLogicHandler {

    /**
     * Set by start and read only when the anti-addiction check passes. There is one slot on a
     * singleton, so a second start before that replaces the first listener.
     */
    private var mListener: (() -> Unit)? = null

    @JvmStatic
    fun start(loginProxy: LoginProxy, listener: () -> Unit) {
        log("start")
        mListener = listener

        // Branches that stop the flow hide this loading view themselves. The branch that reaches
        // the listener leaves it showing.
        loginProxy.loadingShow()
        queryAppOrder(loginProxy)
    }

    private fun queryAppOrder(loginProxy: LoginProxy) {
        log("queryAppOrder")

        // When paid apps are disabled, the order query is skipped and the flow goes straight to
        // the anti-addiction check.
        if (!HGConfig.appConfig.enablePaidApp) {
            checkMinorsAntiAddiction("enablePaidApp false", loginProxy)
            return
        }
        EventProperty.obtain("hg_c_queryAppOrder_start")
            .loginModelAndLoginType()
            .add("paid_app", SDKConst.PaidApp.isPaidApp)
            .track()
        PayAction.getInstance().queryAppOrder(loginProxy.ctx()) { code, msg ->
            log("queryAppOrder result code:$code msg:$msg")

            EventProperty.obtain("hg_c_queryAppOrder_end")
                .loginModelAndLoginType()
                .add("paid_app", SDKConst.PaidApp.isPaidApp)
                .track(true)
            // Code 0 means the query succeeded, and isPaidApp then tells whether the app is
            // already bought. Any other code is treated as a request failure.
            if (code == 0) {
                if (SDKConst.PaidApp.isPaidApp) {
                    checkMinorsAntiAddiction("isPaidApp true", loginProxy)
                } else {
                    // 需要先隐藏主页和 loading 页面
                    loginProxy.hide()
                    loginProxy.loadingHide()
                    // 如果配置参数配了直接充值的参数就拉起sdk内买断制的充值页面 如果没配就展示登录页面
                    if (!TextUtils.isEmpty(SDKConfig.getInstance().appName) && !TextUtils.isEmpty(
                            SDKConfig.getInstance().appAmount
                        )
                    ) {
                        // This is reached only when both appName and appAmount are non-empty. Only
                        // an inner code of 0 shows loading again and continues the check; other
                        // inner codes end the flow here.
                        Utils.showAppPayFragment(loginProxy.ctx()) {innerCode, response ->
                            if (innerCode == 0) {
                                loginProxy.loadingShow()
                                checkMinorsAntiAddiction("showAppPayFragment INNER_SUCCESS", loginProxy)
                            }
                        }
                    }else{
                        // With no direct-purchase parameters configured, the user is sent to the
                        // login page instead of the pay screen.
                        loginProxy.routeToLoginPage()
                    }
                }
            } else {
                // On failure the loading view is hidden before routing and the toast. For example,
                // code 5 with an empty msg shows the request-failed text followed by "5".
                loginProxy.loadingHide()
                loginProxy.routeToLoginPage()
                showApiErrorMsg(loginProxy.ctx(), code, msg)
            }
        }
    }

    /**
     * Codes 1 and 100000 show the network-error text with msg appended. Other codes show msg, or
     * the request-failed text plus the code when msg is empty.
     */
    private fun showApiErrorMsg(context: Context, code: Int, msg: String) {
        val defaultErrMsg = if (TextUtils.isEmpty(msg)) {
            getStr(context, "hg_platform_request_failed_error_code") + code
        } else {
            msg
        }
        ToastManager.show(
                context, if (code == 1 || code == 100000) {
            getStr(context, "hg_platform_network_error") + msg
        } else {
            defaultErrMsg
        }
        )
    }

    private fun checkMinorsAntiAddiction(from: String, proxy: LoginProxy) {
        // 再检查未成年人防沉迷
        log("checkMinorsAntiAddiction $from")
        // Code 0 continues to the listener, and 200103 blocks with a notice. Any other code takes
        // no action in this callback.
        LoginAction.getInstance().checkIsMinor(proxy.ctx()) { code, msg ->
            if (code == 0) {
                mListener?.invoke()
            } else if (code == 200103) {
                proxy.hide()
                proxy.loadingHide()
                EventProperty.obtain("hg_ui_antiAddiction_exposure")
                    .page("antiAddiction")
                    .fromPage(EventPageTracker.getLastPage())
                    .track()
                TipsDialog(
                    proxy.ctx(),
                    SDKConst.DialogSizeType.MIDDLE,
                    SDKConst.DialogButtonType.TIPS
                ).setTitle(
                    getStr(
                        proxy.ctx(), "hg_platform_anti_addiction_notice_title"
                    )
                ).setNoticeOnLeft().setNoticeText(
                    getStr(proxy.ctx(), "hg_platform_anti_addiction_notice_text")
                ).setConfirmButtonText(getStr(proxy.ctx(), "hg_platform_confirm"))
                    .setClickListener(object : TipsDialog.OnClickListener {
                        // Cancel leaves the user on the dialog's outcome without routing anywhere.
                        override fun onCancelClick() {
                        }

                        // Confirm is the only way out of the blocked state, and it returns the
                        // user to login.
                        override fun onConfirmClick() {
                            proxy.routeToLoginPage()
                        }
                    }).show()
            }
        }
    }

    /**
     * Looks up a localized string by resource key name instead of a generated resource id.
     */
    private fun getStr(context: Context, key: String): String {
        return HGResource.getString(context, key)
    }

    private fun log(msg: String) {
        ULog.i("NecessaryLogic", msg)
    }
}
