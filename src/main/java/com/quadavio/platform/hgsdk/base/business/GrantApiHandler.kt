/*
 * Drives one grant request for the SDK login flow and turns each server answer into a result, a
 * dialog or a retry. start() stores the caller's callback and a weak reference to the LoginProxy,
 * shows loading and sends the request with grantListener attached. The listener's success path
 * updates the global event properties and runs the post-grant plugin step. Its business-error path
 * sends each status to a handler that either shows a dialog, routes back to the login page, or
 * calls start() again once the user or server clears the blocking condition. Every exit reports
 * through the shared mCallBack, which each start() call overwrites.
 */
package com.quadavio.platform.hgsdk.base.business

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.LoginProxy
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.http.business.ApiCallTracker
import com.quadavio.platform.hgsdk.http.business.ApiOutcome
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKDeviceVerifyFragment
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager
import com.quadavio.platform.hgsdk.statistic.EventLogManager
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.DevicesUtils
import com.quadavio.platform.hgsdk.utils.DialogUtils
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

object GrantApiHandler {

    /**
     * Held weakly so that a finished login screen is not kept alive by this singleton; every
     * reader must cope with get() returning null, and getStr and showApiErrorMsg just pass the
     * null context on.
     */
    private var mProxyRef: WeakReference<LoginProxy>? = null
    /**
     * Shared by all paths of the current grant; retries pass it back into start(), so a retried
     * grant reports to the same callback.
     */
    internal var mCallBack: HGSDKCallback? = null
    
    /**
     * Builds a toast from a failed helper call: an empty message becomes the request-failed text
     * plus the status, for example "…404". Statuses 1 and 100000 instead get the network-error
     * prefix followed by the raw message.
     */
    private fun showApiErrorMsg(status: Int, msg: String) {
        var errorMsg = if (TextUtils.isEmpty(msg)) getStr("hg_platform_request_failed_error_code") + status else msg
        if (status == 1 || status == 100000) {
            errorMsg = getStr("hg_platform_network_error") + msg
        }
        ToastManager.show(mProxyRef?.get()?.ctx(), errorMsg)
    }
    
    private fun getStr(key: String): String {
        return HGResource.getString(mProxyRef?.get()?.ctx(), key)
    }
    
    private fun log(message: String) {
        ULog.i("[GRANT]", message)
    }
    
    /**
     * Must be called again for every retry, because it resets both pieces of shared state before
     * sending the request.
     */
    fun start(from: String, loginProxy: LoginProxy, callback: HGSDKCallback?) {
        log("start from:$from")
        mCallBack = callback
        mProxyRef = WeakReference(loginProxy)
        val context = loginProxy.ctx()
        // Without a context no request is sent, so the start and end events are tracked here by
        // hand, with -1 codes and a fixed message, before reporting 200 through
        // handlerNetworkError.
        if (context == null) {
            EventProperty.obtain("hg_c_grant_start")
                    .loginModelAndLoginType()
                    .track()
            EventProperty.obtain("hg_c_grant_end")
                    .loginModelAndLoginType()
                    .payClientCode(0)
                    .errorCode(-1)
                    .errorMsg("loginProxy.ctx() == null")
                    .serverCode(-1)
                    .serverStatus(-1)
                    .serverMsg("loginProxy.ctx() == null")
                    .track()
            handlerNetworkError(200)
            return
        }
        // Loading is shown here and hidden by the dialog handlers and failure branches further
        // down.
        loginProxy.loadingShow()
        val startBuilders = listOf<() -> EventProperty>(
          { EventProperty.obtain("hg_c_grant_start")
                  .loginModelAndLoginType()
          }
        )
        val endBuilders = listOf<(ApiOutcome) -> EventProperty>(
          { outcome -> buildGrantEndEvent(outcome) }
        )
        // The tracker is given the event builders, built as lambdas over the later outcome, along
        // with grantListener, so the end event can carry fields taken from the response.
        val tracker = ApiCallTracker(startBuilders, endBuilders, grantListener)
        NewApi.grant(context, tracker = tracker)
    }

    /**
     * Adds fields only for business errors that have a body: status 107 adds the nonce, and status
     * 102 adds both deletion timestamps, which handlerGrantStatus102Error later formats for the
     * user.
     */
    private fun buildGrantEndEvent(outcome: ApiOutcome): EventProperty {
        val endEvent = EventProperty.obtain("hg_c_grant_end")
                .loginModelAndLoginType()
        if (outcome is ApiOutcome.BizError) {
            val bizBody = outcome.jsonObject
            if (bizBody != null) {
                when (outcome.status) {
                    107 -> endEvent.add("nonce", bizBody.optString("nonce"))
                    102 -> endEvent.add("delete_request_ts", bizBody.optLong("delete_request_ts"))
                            .add("delete_commit_ts", bizBody.optLong("delete_commit_ts"))
                }
            }
        }
        return endEvent
    }
    
    /**
     * Single shared listener object; it reads the proxy and callback from the object's fields at
     * response time, not from the values in place when the request was sent.
     */
    private val grantListener: NewApiListener = object : NewApiListener {
        override fun onSuccess(jsonObject: JSONObject?) {
            log("end onSuccess $jsonObject")
            // A success with no body is reported with the same code 200 that other failure paths
            // use.
            if (jsonObject == null) {
                handlerNetworkError(200)
                return
            }
            // The open_id global property is set from the response uid only when a global property
            // map already exists.
            val globalProperty: HashMap<String, Any>? = EventLogManager.getInstance().getGlobalProperty()
            if (globalProperty != null) {
                globalProperty["open_id"] = jsonObject.optString("uid")
                EventLogManager.getInstance().setGlobalProperty(globalProperty)
            }
            val ctx = mProxyRef?.get()?.ctx()
            if (ctx != null) {
                // Maps the plugin result: code 0 becomes 200001 with the whole grant response as
                // text, and any other code is forwarded with the plugin's own result string.
                val callback: (Int, String) -> Unit = { code, result ->
                    if (code == 0) {
                        if (mCallBack != null) {
                            mCallBack!!.result(200001, jsonObject.toString())
                        }
                    } else {
                        if (mCallBack != null) {
                            mCallBack!!.result(code, result)
                        }
                    }
                }
                PluginAfterGrantHandler.start(ctx, callback)
            } else {
                // If the proxy or its context is gone, the plugin step is skipped and 200 with an
                // empty string is reported.
                if (mCallBack != null) {
                    mCallBack!!.result(200, "")
                }
            }
        }

        override fun onNetworkError(code: Int, msg: String) {
            handlerNetworkError(code, msg)
        }

        // Needs a live proxy and context for every branch, because each one either shows UI or
        // calls start() again.
        override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
            log("end onBizError status:$status jsonObject:$jsonObject msg:$msg")
            val proxy = mProxyRef?.get()
            val ctx = proxy?.ctx()
            if (proxy == null || ctx == null) {
                log("onBizError failed by context null")
                handlerNetworkError(200)
                return
            }
            // Statuses 107, 109, 110, 112 and 102 can lead back to start(), so one grant may loop
            // several times before it reaches the callback; status 3 drops the current token and
            // sends the user back to the login page.
            when (status) {
                109 -> handlerGrantStatus109Error(proxy)
                110 -> {
                    if (jsonObject == null) {
                        handlerNetworkError(200)
                        return
                    }
                    handlerGrantStatus110Error(proxy, jsonObject)
                }

                // Unlike status 110, the test device is bound right away with no confirmation;
                // result 400005 counts as success and restarts the grant.
                112 -> {
                    LoginAction.getInstance().bindTestDevice(ctx) { code, result ->
                        if (code == 400005) {
                            start("grant 112 bind success", proxy, mCallBack)
                        } else {
                            proxy.loadingHide()
                            showApiErrorMsg(code, result)
                            handlerNetworkError(code, result)
                        }
                    }
                }

                111 -> handlerGrantStatus111Error(proxy)
                113 -> handlerGrantStatus113Error(proxy)
                // Statuses 107, 110 and 102 need their response body. A null body ends the grant
                // with 200 before any UI is shown.
                107 -> {
                    if (jsonObject == null) {
                        handlerNetworkError(200)
                        return
                    }
                    handlerGrantStatus107Error(proxy, jsonObject)
                }
                3 -> {
                    UserConfig.getInstance().removeCurrentTokenAndRefreshNextOne(ctx, "grant->TOKEN_ERROR")
                    proxy.loadingHide()
                    proxy.routeToLoginPage()
                    ToastManager.show(ctx, msg)
                }
                102 -> {
                    if (jsonObject == null) {
                        handlerNetworkError(200)
                        return
                    }
                    handlerGrantStatus102Error(proxy, jsonObject)
                }
                106 -> {
                    if (msg.isEmpty()) {
                        handlerNetworkError(200)
                        return
                    }
                    handlerGrantStatus106Error(proxy, msg)
                }
                else -> {
                    if (mCallBack != null) {
                        mCallBack!!.result(status, msg)
                    }
                }
            }
        }
    }
    
    /**
     * The common end for failures; it only logs and forwards, and does not hide loading.
     */
    private fun handlerNetworkError(code: Int, msg: String = "") {
        log("end onNetworkError code:$code msg:$msg")
        if (mCallBack != null) {
            mCallBack!!.result(code, msg)
        }
    }
    
    /**
     * Shows the pending-deletion notice with both timestamps shown in bold and the accent color.
     * Confirming cancels the unbind and retries the grant, and declining logs a UI event and
     * returns to login.
     */
    private fun handlerGrantStatus102Error(loginProxy: LoginProxy, jsonObject: JSONObject) {
        loginProxy.hide()
        loginProxy.loadingHide()
        val day1ts = jsonObject.optLong("delete_request_ts")
        val day7ts = jsonObject.optLong("delete_commit_ts")
        val color = HGResource.getColor(loginProxy.ctx(), "color_text_accent")
        val str = getStr("hg_platform_delete_game_data_recover_notice")
        var toastText = str.replace("{time}", Utils.formatData("yyyy-MM-dd HH:mm:ss", day1ts))
        toastText = toastText.replace("{time2}", Utils.formatData("yyyy-MM-dd HH:mm:ss", day7ts))
        // Offsets come from the template, not from toastText. For "A {time} B {time2}", startD1=2
        // and endD1=21, and "{time2}" moves from 11 to 24, so the second span is 24..43. This
        // relies on "{time}" coming before "{time2}".
        val startD1 = str.indexOf("{time}")
        val startD7 = str.indexOf("{time2}")
        // A formatted date is 19 chars; replacing "{time}" shifts the second placeholder by 13
        val endD1 = startD1 + 19
        val shiftedStartD7 = startD7 + 13
        val endD7 = startD7 + 32
        val spannableString = SpannableStringBuilder(toastText)
        // If a placeholder is missing, indexOf gives -1 and setSpan throws; the exception is
        // swallowed and the notice is shown without styling.
        try {
            spannableString.setSpan(ForegroundColorSpan(color), startD1, endD1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), startD1, endD1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(color), shiftedStartD7, endD7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), shiftedStartD7, endD7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Throwable) {
            // ignore
        }
        val dialog = TipsDialog(loginProxy.ctx(), SDKConst.DialogSizeType.MIDDLE,
                SDKConst.DialogButtonType.CONFIRM)
        dialog.setTitle(getStr("hg_platform_system_notice"))
                .setNoticeText(spannableString)
                .setNoticeOnLeft().isClose(true)
                .setConfirmButtonText(getStr("hg_platform_continue_login"))
                .setCancelButtonText(getStr("hg_platform_abandon_login"))
                .setDialogCallBack { type, dialogFragment ->
                    if (type == SDKConst.DialogCallBackType.YES) {
                        // The dialog is dismissed only after the unbind succeeds, so on failure it
                        // stays open for another try and only loading is hidden.
                        loginProxy.loadingShow()
                        LoginAction.getInstance().cancelUnbind(loginProxy.ctx()) { code, result ->
                            if (code == 0) {
                                dialogFragment.dismissAllowingStateLoss()
                                start("grant 102->cancel unbind success", loginProxy, mCallBack)
                            } else {
                                loginProxy.loadingHide()
                                showApiErrorMsg(code, result)
                            }
                        }
                    } else {
                        // The decline click is logged under the deleteOpenidLogin page before the
                        // dialog closes.
                        val map: HashMap<String, Any> = HashMap()
                        map["page"] = "deleteOpenidLogin"
                        EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click", map, "ui")
                        dialogFragment.dismissAllowingStateLoss()
                        loginProxy.routeToLoginPage()
                    }
                }.show()
    }

    /**
     * Shows the server message in a TIPS-style dialog; its confirm button only routes to login and
     * its cancel button does nothing.
     */
    private fun handlerGrantStatus106Error(proxy: LoginProxy, responseMsg: String) {
        proxy.hide()
        proxy.loadingHide()
        TipsDialog(proxy.ctx(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS,
                false, false, 3, false)
                .setTitle(getStr("hg_platform_system_notice"))
                .setNoticeText(responseMsg)
                .setConfirmButtonText(getStr("hg_platform_confirm"))
                .setClickListener(object : TipsDialog.OnClickListener {
                    override fun onConfirmClick() {
                        proxy.routeToLoginPage()
                    }
                    override fun onCancelClick() {}
                }).show()
    }

    /**
     * Sends the nonce from the 107 body to the check call. On success the grant is retried; on
     * failure loading is hidden and the user is routed to login with the result shown as a toast.
     */
    private fun handlerGrantStatus107Error(proxy: LoginProxy, jsonObject: JSONObject) {
        val nonce = jsonObject.optString("nonce")
        LoginAction.getInstance().check(proxy.ctx(), nonce) { code, result ->
            if (code == 0) {
                // A result that is not valid JSON skips saving the device timestamp but still lets
                // the retry go ahead.
                try {
                    val resp = JSONObject(result)
                    val ts = resp.optLong("ts")
                    DevicesUtils.getInstance().saveDeviceInfo(proxy.ctx(), ts)
                } catch (ignore: JSONException) { }
                start("grant 107 check success", proxy, mCallBack)
            } else {
                proxy.loadingHide()
                proxy.routeToLoginPage()
                ToastManager.show(proxy.ctx(), result)
            }
        }
    }

    /**
     * Opens login-type device verification; code 0 retries the grant, and any other code returns
     * to the login page.
     */
    private fun handlerGrantStatus109Error(proxy: LoginProxy) {
        proxy.hide()
        proxy.loadingHide()
        Utils.showDeviceVerify(proxy.ctx(), HGSDKDeviceVerifyFragment.TYPE_LOGIN_VERIFY, null) { code, _ ->
            if (code == 0) {
                start("grant 109 verify success", proxy, mCallBack)
            } else {
                proxy.routeToLoginPage()
            }
        }
    }

    /**
     * Two dialogs in a row: the bind offer, showing the server's bindingLimit, then a
     * confirmation.
     */
    private fun handlerGrantStatus110Error(proxy: LoginProxy, jsonObject: JSONObject) {
        proxy.hide()
        proxy.loadingHide()
        val testBindingLimit = jsonObject.optString("bindingLimit")
        DialogUtils.showTestDeviceBindDialog(proxy.ctx(), testBindingLimit) { type, dialogFragment ->
            if (type == SDKConst.DialogCallBackType.YES) {
                DialogUtils.showTestDeviceBindConfirmDialog(proxy.ctx()) { typeConfirm, dialogFragmentConfirm ->
                    if (typeConfirm == SDKConst.DialogCallBackType.YES) {
                        proxy.loadingShow()
                        LoginAction.getInstance().bindTestDevice(proxy.ctx()) { code, result ->
                            proxy.loadingHide()
                            // On success both dialogs are closed before the retry. Any other code
                            // leaves them open and shows the result as a toast, so the user can
                            // try again.
                            if (code == 400005) {
                                dialogFragment.dismissAllowingStateLoss()
                                dialogFragmentConfirm.dismissAllowingStateLoss()
                                start("grant 110 bind success", proxy, mCallBack)
                            } else {
                                ToastManager.show(proxy.ctx(), result)
                            }
                        }
                    } else {
                        dialogFragmentConfirm.dismissAllowingStateLoss()
                    }
                }
            } else {
                dialogFragment.dismissAllowingStateLoss()
                proxy.routeToLoginPage()
            }
        }
    }

    /**
     * Test-device limit reached: confirm closes the dialog and goes to login, while the other
     * button opens customer service and leaves the dialog open.
     */
    private fun handlerGrantStatus111Error(proxy: LoginProxy) {
        proxy.hide()
        proxy.loadingHide()
        DialogUtils.showTestDeviceNumReachMaxDialog(proxy.ctx()) { type, dialogFragment ->
            if (type == SDKConst.DialogCallBackType.YES) {
                dialogFragment.dismissAllowingStateLoss()
                proxy.routeToLoginPage()
            } else {
                UserCenterManager.getInstance().openCustomerService(proxy.ctx())
            }
        }
    }

    /**
     * Same flow as status 111 but with the game-device limit dialog; only the confirm path closes
     * the dialog.
     */
    private fun handlerGrantStatus113Error(proxy: LoginProxy) {
        proxy.hide()
        proxy.loadingHide()
        DialogUtils.showGameDeviceNumReachMaxDialog(proxy.ctx()) { type, dialogFragment ->
            if (type == SDKConst.DialogCallBackType.YES) {
                dialogFragment.dismissAllowingStateLoss()
                proxy.routeToLoginPage()
            } else {
                UserCenterManager.getInstance().openCustomerService(proxy.ctx())
            }
        }
    }
}
