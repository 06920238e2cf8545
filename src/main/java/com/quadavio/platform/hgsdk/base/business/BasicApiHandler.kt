/*
 * Runs the post-login basic-info step. It requests the account's basic data through NewApi.basic,
 * acts as that request's listener, and routes the user according to the result. A successful
 * response refreshes the cached user profile. It may then send the user to identity verification
 * and an agreement-update prompt, and finally to NecessaryLogicHandler, whose completion reports 0
 * to the stored callback. Business errors branch on status: 3 clears the token and returns to
 * login, 9 offers to cancel a pending account deletion, 10 shows a ban notice, and any other
 * status goes to the callback. Because this is a singleton, start must run first to store the
 * callback and a weak proxy reference, and a later start replaces both.
 */
package com.quadavio.platform.hgsdk.base.business

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.LoginProxy
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.statistic.EventLogManager
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager

import java.lang.ref.WeakReference

import org.json.JSONObject

object BasicApiHandler : NewApiListener {

    /**
     * Receiver of the final result; replaced on every start, so only the latest caller is
     * notified.
     */
    private var mCallBack: HGSDKCallback? = null
    /**
     * Held weakly so this long-lived object does not keep the login UI alive; every listener
     * callback re-reads it and treats a cleared reference as a failure.
     */
    private var mProxyRef: WeakReference<LoginProxy>? = null

    /**
     * Entry point; it must precede the NewApi callbacks because they depend on the fields set
     * here. It is also re-entered from the status 9 flow after a deletion is cancelled, restarting
     * the whole check with the same proxy and callback.
     */
    fun start(from: String, loginProxy: LoginProxy, callback: HGSDKCallback?) {
        mCallBack = callback
        mProxyRef = WeakReference(loginProxy)
        log("start from:$from")
        loginProxy.loadingShow()

        EventProperty.obtain("hg_c_basic_start")
            .loginModelAndLoginType()
            .track()
        // Without a context no request can be sent, so the event is logged with -1 as a
        // local-error marker in the error and server code fields, and the caller gets code 200
        // with an empty message.
        val ctx = loginProxy.ctx()
        if (ctx == null) {
            EventProperty.obtain("hg_c_basic_end")
                .loginModelAndLoginType()
                .payClientCode(0)
                .errorCode(-1)//本地错误
                .errorMsg("loginProxy.ctx() == null")
                .serverCode(-1)//本地错误
                .serverStatus(-1)//本地错误
                .serverMsg("loginProxy.ctx() == null")
                .track()
            handlerNetworkError(200)
            return
        }
        // Passes this object as listener; the outcome arrives in onSuccess, onBizError or
        // onNetworkError.
        NewApi.basic(ctx, this)
    }

    /**
     * A null body, a released proxy or a missing context counts as failure and is reported as code
     * 200, the same as the local failure in start.
     */
    override fun onSuccess(jsonObject: JSONObject?) {
        log("onSuccess $jsonObject")
        val loginProxy = mProxyRef?.get()
        val context = loginProxy?.ctx()
        if (jsonObject == null || loginProxy == null || context == null) {
            EventProperty.obtain("hg_c_basic_end")
                .loginModelAndLoginType()
                .payClientCode(1)
                .errorCode(0)
                .errorMsg("")
                .serverCode(0)
                .serverStatus(0)
                .track(true)
            handlerNetworkError(200)
            if (context == null) {
                log("onSuccess failed by context null")
            }
            return
        }
        //判断实名，如果未实名则跳转实名页面进行实名
        val userInfo = updateUserInfo(context, jsonObject)
        // Only the literal text "null" in identityNum marks the user as not real-named; any other
        // value counts as real-named. The flag is read after updateUserInfo has written the
        // response into the shared profile.
        val isRealName = userInfo.identityNum != "null"
        EventProperty.obtain("hg_c_basic_end")
            .loginModelAndLoginType()
            .payClientCode(1)
            .errorCode(0)
            .errorMsg("")
            .serverCode(0)
            .serverStatus(0)
            .add("is_real_name", isRealName)
            .add("is_minor", userInfo.isMinor)
            .add("is_latest_user_agreement", userInfo.isLatestUserAgreement)
            .track(true)
        // Verification is required only when the user is not real-named and the app config enables
        // it; otherwise the flow goes straight to the agreement check.
        if (!isRealName && HGConfig.appConfig.enableAuthenticate) {
            log("onSuccess->enableAuthenticate:true && !isRealName")
            // 未实名
            loginProxy.loadingHide()
            // The login UI is hidden while the verification page is shown; a non-zero error code
            // from it sends the user back to the login page instead of reporting to mCallBack.
            loginProxy.hide()
            Utils.showVerifyFragment(context) { errCode, _ ->
                if (errCode == 0) {
                    log("verify success->checkUserAgreement")
                    checkUserAgreement(loginProxy)
                } else {
                    log("verify error->routeToLoginPage")
                    loginProxy.routeToLoginPage()
                }
            }
        } else {
            // 已实名或无需实名
            log("onSuccess->checkUserAgreement")
            checkUserAgreement(loginProxy)
        }
    }

    /**
     * Reads the agreement flag from the shared UserConfig profile, which updateUserInfo has just
     * refreshed, not from the response itself. When the agreement is current,
     * NecessaryLogicHandler runs and its completion reports 0 to mCallBack.
     */
    private fun checkUserAgreement(loginProxy: LoginProxy) {
        if (UserConfig.getInstance().userInfo.isLatestUserAgreement) {
            log("checkUserAgreement isLatestUserAgreement true")
            NecessaryLogicHandler.start(loginProxy) {
                mCallBack?.result(0, "necessary logic success")
            }
        } else {
            // 协议未更新
            loginProxy.hide()
            loginProxy.loadingHide()
            log("checkUserAgreement showAgreementUpdate")
            // Shows the update prompt with the proxy hidden. Confirming submits the agreement: on
            // success the prompt is dismissed and the same NecessaryLogicHandler step runs, while
            // on failure the prompt stays open with a toast of the error. Cancelling logs a UI
            // event and returns to the login page.
            Utils.showAgreementUpdate(loginProxy.ctx(), object :
                AgreementUpdateFragment.OnClickListener {
                override fun onConfirmClick(fragment: AgreementUpdateFragment) {
                    log("showAgreementUpdate->onConfirmClick")
                    loginProxy.loadingShow()
                    LoginAction.getInstance()
                        .updateAgreement(loginProxy.ctx()) { errorCode, errMsg ->
                            if (errorCode == 0) {
                                log("updateAgreement success")
                                fragment.dismissAllowingStateLoss()
                                NecessaryLogicHandler.start(loginProxy) {
                                    mCallBack?.result(0, "necessary logic success")
                                }
                            } else {
                                log("updateAgreement failed $errorCode $errMsg")
                                loginProxy.loadingHide()
                                showApiErrorMsg(errorCode, errMsg)
                            }
                        }
                }

                override fun onCancelClick() {
                    log("showAgreementUpdate->onCancelClick")
                    val eventProperties = HashMap<String, Any?>()
                    eventProperties["page"] = "privacyupdate"
                    EventLogManager.getInstance().track(
                        "hg_ui_privacyUpdate_cancel_click",
                        eventProperties, "ui"
                    )
                    loginProxy.routeToLoginPage()
                }
            })
        }
    }

    /**
     * Transport failures log the raw code as both the error code and the server code, then forward
     * the code and message unchanged to the caller.
     */
    override fun onNetworkError(code: Int, msg: String) {
        EventProperty.obtain("hg_c_basic_end")
            .loginModelAndLoginType()
            .payClientCode(0)
            .errorCode(code)
            .errorMsg(msg)
            .serverCode(code)
            .track(true)
        handlerNetworkError(code, msg)
    }

    /**
     * Failure paths end here; the default empty message is used by the local failures that pass
     * 200.
     */
    private fun handlerNetworkError(code: Int, msg: String = "") {
        log("onNetworkError code:$code msg:$msg")

        mCallBack?.result(code, msg)
    }

    /**
     * Handles a response the server marked with a non-success status. The event is built up front
     * so each branch can add fields before it is tracked.
     */
    override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
        val mBasicEndEvent =
            EventProperty.obtain("gf_c_basic_end").loginModelAndLoginType().serverCode(0)
                .serverStatus(status)
        log("onBizError status:$status jsonObject:$jsonObject msg:$msg")

        val loginProxy = mProxyRef?.get()
        val context = loginProxy?.ctx()
        // A released proxy or a missing context aborts with code 200, as in onSuccess.
        if (loginProxy == null || context == null) {
            mBasicEndEvent.track(true)
            handlerNetworkError(200)
            if (context == null) {
                log("onBizError failed by context null")
            }
            return
        }
        when (status) {
            // Status 3: the stored token is dropped in favour of the next one, the user is sent to
            // the login page and the server message is toasted; this branch sends no result to
            // mCallBack.
            3 -> {
                //登录态丢失/过期
                //提示错误信息，并跳转至登录页
                UserConfig.getInstance()
                    .removeCurrentTokenAndRefreshNextOne(context, "BASIC->TOKEN_ERROR")
                loginProxy.loadingHide()
                loginProxy.routeToLoginPage()
                ToastManager.show(
                    context,
                    msg
                )
                return
            }
            // Status 10: a missing body is treated as a local failure; otherwise the profile is
            // refreshed and the ban notice takes over, tracking the event itself.
            10 -> {
                //封禁
                if (jsonObject == null) {
                    mBasicEndEvent.track(true)
                    handlerNetworkError(200)
                    return
                }
                val userInfo = updateUserInfo(context, jsonObject)
                val isRealName = userInfo.identityNum != "null"
                mBasicEndEvent
                    .add("is_real_name", isRealName)
                    .add("is_minor", userInfo.isMinor)
                    .add("is_latest_user_agreement", userInfo.isLatestUserAgreement)
                handlerBasicStatus10Error(loginProxy, jsonObject, mBasicEndEvent)
                return
            }
            // Status 9: handled like status 10, but the deletion notice receives mCallBack so that
            // a successful cancellation can restart the flow for the same caller.
            9 -> {
                //删除
                if (jsonObject == null) {
                    mBasicEndEvent.track(true)
                    handlerNetworkError(200)
                    return
                }
                val userInfo = updateUserInfo(context, jsonObject)
                val isRealName = userInfo.identityNum != "null"
                mBasicEndEvent
                    .add("is_real_name", isRealName)
                    .add("is_minor", userInfo.isMinor)
                    .add("is_latest_user_agreement", userInfo.isLatestUserAgreement)
                handlerBasicStatus9Error(loginProxy, jsonObject, mCallBack, mBasicEndEvent)

                return
            }
            else -> {
                // Any other status is forwarded to the caller with the server message.
                mBasicEndEvent.track(true)
                mCallBack?.result(
                    status,
                    msg
                )
                return
            }
        }
    }


    /**
     * Shows the pending-deletion notice. Both timestamps default to 0 through optLong when absent.
     * They are formatted and substituted for {time} and {time2} in the localized template, and the
     * formatted values and the cancel URL are stored in SDKConst static fields, overwriting
     * earlier values.
     */
    private fun handlerBasicStatus9Error(
        loginProxy: LoginProxy,
        obj: JSONObject,
        callback: HGSDKCallback?,
        mBasicEndEvent: EventProperty
    ) {
        loginProxy.loadingHide()
        loginProxy.hide()
        // 首先 弹时间弹框给用户
        val deleteRequestTime = obj.optLong("delete_request_ts")
        val deleteCommitTime = obj.optLong("delete_commit_ts")
        mBasicEndEvent.add("delete_request_ts", deleteRequestTime)
            .add("delete_commit_ts", deleteCommitTime)
            .track(true)
        var hg_platform_delete_account_data_recover_notice =
            getStr("hg_platform_delete_account_data_recover_notice")
        SDKConst.sDeleteRequestTs = Utils.formatData(
            "yyyy-MM-dd HH:mm:ss",
            deleteRequestTime
        )
        hg_platform_delete_account_data_recover_notice =
            hg_platform_delete_account_data_recover_notice.replace(
                "{time}",
                SDKConst.sDeleteRequestTs
            )
        SDKConst.sDeleteCommitTs = Utils.formatData(
            "yyyy-MM-dd HH:mm:ss",
            deleteCommitTime
        )
        hg_platform_delete_account_data_recover_notice =
            hg_platform_delete_account_data_recover_notice.replace(
                "{time2}",
                SDKConst.sDeleteCommitTs
            )
        SDKConst.sCancelDeactivateUrl = obj.optString("cancel_deactivate_url")
        // The URL wrapped in 【】 is kept alongside the bare URL.
        SDKConst.sCancelDeactivateUrlFlag = "【" + SDKConst.sCancelDeactivateUrl + "】"
        val spannableString = SpannableStringBuilder(hg_platform_delete_account_data_recover_notice)
        val themeColor = HGResource.getColor(loginProxy.ctx(), "color_text_accent")
        // Highlights the request time at its first occurrence. For example, if the formatted text
        // is 19 characters and starts at index 10, the span covers [10, 29). If the text is
        // absent, indexOf gives -1, setSpan throws, and the empty catch leaves that part of the
        // notice unstyled.
        try {
            val startIndex =
                hg_platform_delete_account_data_recover_notice.indexOf(SDKConst.sDeleteRequestTs)
            val endIndex = startIndex + SDKConst.sDeleteRequestTs.length
            spannableString.setSpan(
                ForegroundColorSpan(themeColor),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Throwable) {
        }
        // Same for the commit time; if both timestamps format to the same text, indexOf again
        // finds the first occurrence and this span lands on the request time.
        try {
            val startIndex =
                hg_platform_delete_account_data_recover_notice.indexOf(SDKConst.sDeleteCommitTs)
            val endIndex = startIndex + SDKConst.sDeleteCommitTs.length
            spannableString.setSpan(
                ForegroundColorSpan(themeColor),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Throwable) {
        }
        val tipsDialog = TipsDialog(
            loginProxy.ctx(),
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM
        )
            .setTitle(getStr("hg_platform_system_notice"))
            .setNoticeText(spannableString)
            .setNoticeOnLeft()
            .isClose(true)
            .setConfirmButtonText(getStr("hg_platform_continue_login"))
            .setCancelButtonText(getStr("hg_platform_abandon_login"))
            .setDialogCallBack { type, dialogFragment ->
                if (type == SDKConst.DialogCallBackType.YES) {
                    // Confirm asks the server to cancel the deletion. On success the dialog closes
                    // and start reruns the basic check with the same proxy and callback, so the
                    // account is loaded afresh; on failure the dialog stays open with an error
                    // toast.
                    loginProxy.loadingShow()
                    LoginAction.getInstance().cancelDeleteAccount(
                        loginProxy.ctx()
                    ) { errCode: Int, errMsg: String? ->
                        if (errCode == 0) {
                            dialogFragment.dismissAllowingStateLoss()
                            start(
                                "basic 9->cancel delete account success",
                                loginProxy,
                                callback
                            )
                        } else {
                            loginProxy.loadingHide()
                            showApiErrorMsg(errCode, errMsg)
                        }
                    }
                } else {
                    // Any other choice closes the dialog and returns to login without notifying
                    // the callback.
                    dialogFragment.dismissAllowingStateLoss()
                    loginProxy.routeToLoginPage()
                }
            }
        tipsDialog.show()
    }


    /**
     * Shows the ban notice. The start time, end time and reason replace {time}, {time2} and
     * {reason} in the localized template and are also stored in SDKConst. Missing fields become 0,
     * or an empty reason, through optLong and optString.
     */
    private fun handlerBasicStatus10Error(
        loginProxy: LoginProxy,
        obj: JSONObject,
        mBasicEndEvent: EventProperty,
    ) {
        //-- status 10 封禁
        loginProxy.loadingHide()
        loginProxy.hide()
        val startTime = obj.optLong("banStartTs")
        val endTime = obj.optLong("banEndTs")
        val reason = obj.optString("banReason")
        mBasicEndEvent.add("ban_start_ts", startTime)
            .add("ban_end_ts", endTime)
            .add("ban_reason", reason)
            .track(true)
        var hg_platform_disable_account_notice =
            getStr("hg_platform_disable_account_notice")
        SDKConst.sBanStartTs = Utils
            .formatData("yyyy-MM-dd HH:mm:ss", startTime)
        hg_platform_disable_account_notice = hg_platform_disable_account_notice.replace(
            "{time}",
            SDKConst.sBanStartTs
        )
        SDKConst.sBanEndTs = Utils
            .formatData("yyyy-MM-dd HH:mm:ss", endTime)
        hg_platform_disable_account_notice = hg_platform_disable_account_notice.replace(
            "{time2}",
            SDKConst.sBanEndTs
        )
        SDKConst.sBanReason = reason
        hg_platform_disable_account_notice = hg_platform_disable_account_notice.replace(
            "{reason}",
            SDKConst.sBanReason
        )
        val themeColor = HGResource.getColor(loginProxy.ctx(),  "color_text_accent")
        val spannableString = SpannableStringBuilder(hg_platform_disable_account_notice)
        // Only the end time and the reason are highlighted, and only when both are non-empty; each
        // span starts at the first occurrence found by indexOf.
        if (!TextUtils.isEmpty(SDKConst.sBanEndTs) && !TextUtils.isEmpty(SDKConst.sBanReason)) {
            spannableString.setSpan(
                ForegroundColorSpan(themeColor),
                hg_platform_disable_account_notice.indexOf(SDKConst.sBanEndTs),
                hg_platform_disable_account_notice.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                hg_platform_disable_account_notice.indexOf(SDKConst.sBanEndTs),
                hg_platform_disable_account_notice.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(themeColor),
                hg_platform_disable_account_notice.indexOf(SDKConst.sBanReason),
                hg_platform_disable_account_notice.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                hg_platform_disable_account_notice.indexOf(SDKConst.sBanReason),
                hg_platform_disable_account_notice.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val tipsDialog =
            TipsDialog(
                loginProxy.ctx(),
                SDKConst.DialogSizeType.MIDDLE,
                SDKConst.DialogButtonType.TIPS
            )
                .setTitle(getStr("hg_platform_system_notice"))
                .setNoticeText(spannableString)
                .setNoticeOnLeft()
                .setConfirmButtonText(getStr("hg_platform_app_has_paid_game_btn"))
                .setDialogCallBack { type, dialogFragment ->
                    dialogFragment.dismissAllowingStateLoss()
                    // The dialog is dismissed first whatever was pressed; only the confirm button
                    // returns to login.
                    if (type == SDKConst.DialogCallBackType.YES) {
                        loginProxy.routeToLoginPage()
                    }
                }
        tipsDialog.show()
    }

    /**
     * Writes the response into the shared UserConfig profile in place and returns that same
     * object, so callers and checkUserAgreement see the new values. Missing string keys become
     * empty strings and missing booleans become false through the opt getters.
     */
    private fun updateUserInfo(context: Context, data: JSONObject): UserConfig.UserInfo {
        //基础信息更新
        val userInfo = UserConfig.getInstance().userInfo
        userInfo.hgId = data.optString("hgId")
        userInfo.phone = data.optString("phone")
        userInfo.email = data.optString("email")
        userInfo.identityName = data.optString("identityName")
        userInfo.identityNum = data.optString("identityNum")
        userInfo.isMinor = data.optBoolean("isMinor")
        userInfo.isLatestUserAgreement = data.optBoolean("isLatestUserAgreement")
        // The list is cleared before refilling so agreements from an earlier response don't
        // linger. It is filled only when the agreement is out of date; for example, an array of
        // two entries yields two strings.
        userInfo.listUpdateAgreement.clear()
        if (!userInfo.isLatestUserAgreement) {
            val array = data.optJSONArray("updatedAgreement")
            if (array != null && array.length() > 0) {
                for (i in 0 until array.length()) {
                    userInfo.listUpdateAgreement.add(array.optString(i))
                }
            }
        }
        // Runs after hgId is set so the global property carries the new id.
        UserConfig.getInstance().syncHgIdToGlobalProperty()
        //缓存更新
        UserConfig.getInstance().addUserCache(context, userInfo)
        //DeviceToken更新
        if (TextUtils.isEmpty(userInfo.deviceToken)) {
            // A token already on the profile is kept; only an empty one is looked up by hgId, and
            // the result is then saved with the id through addDeviceToken.
            userInfo.deviceToken = UserConfig.getInstance()
                .getDeviceTokenByHgId(userInfo.hgId)
        }
        UserConfig.getInstance().addDeviceToken(
            context, UserConfig.CacheDeviceToken(
                userInfo.hgId,
                userInfo.deviceToken
            )
        )
        return userInfo
    }

    /**
     * Resolves a localized string with the proxy's current context, which is null once the proxy
     * has been released.
     */
    private fun getStr(str: String): String {
        return HGResource.getString(mProxyRef?.get()?.ctx(), str)
    }

    /**
     * An empty or null msg falls back to the request-failed text followed by the code; for
     * example, code 500 shows that text and then "500". Codes 1 and 100000 instead prefix msg with
     * the network-error text.
     */
    private fun showApiErrorMsg(code: Int, msg: String?) {
        var text = if (!TextUtils.isEmpty(msg)) msg else getStr("hg_platform_request_failed_error_code") + code
        if (code == 1 || code == 100000) {
            text = getStr("hg_platform_network_error") + msg
        }
        ToastManager.show(mProxyRef?.get()?.ctx(), text)
    }

    /**
     * All logs share the [BASIC] tag at info level.
     */
    private fun log(msg: String) {
        ULog.i("[BASIC]", msg)
    }
}
