/*
 * Builds JSON requests for the SDK's account, config, QR-scan login, third-party binding,
 * phone-code and pre-order endpoints, and sends them through the inherited getApi, postApi and
 * appendJsonToUrl. Request values come from the UserConfig and SDKConfig singletons at call time.
 * Responses arrive on NewApiListener's three branches: onSuccess, onNetworkError and onBizError.
 * Several methods translate those branches into narrower callback interfaces, analytics events or
 * stored tokens. The third-party flow runs in order: tokenByTapTapLogin returns a ticket on status
 * 101, which feeds bindThirdPartyByPhone (with a code from sendPhoneCode). That call returns a
 * bindTicket on status 101, which feeds confirmBindThirdParty. initConfigSuspend wraps the
 * callback-based config request in a coroutine.
 */
package com.quadavio.platform.hgsdk.http.business

import android.content.Context
import android.text.TextUtils
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.log.ULog
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Singleton declaring no state besides TAG, so each call rebuilds its parameters from the current
 * UserConfig and SDKConfig values.
 */
object NewApi : BaseNewApi() {
    private const val TAG = "NewApi"

    @JvmStatic
    fun basic(context: Context, callback: NewApiListener) {
        // With no token the listener gets onNetworkError(200, "") at once and no request is made,
        // so callers see this case through the network-error branch.
        if (TextUtils.isEmpty(UserConfig.getInstance().token)) {
            callback.onNetworkError(200, "")
            return
        }
        val params = JSONObject()
        // A failed put is swallowed and the request is still sent, just without the token key.
        try {
            params.put("token", UserConfig.getInstance().token)
        } catch (_: Throwable) {
        }
        // This endpoint is a GET, so the token is merged into the path with appendJsonToUrl
        // instead of being sent as a body.
        val uri = appendJsonToUrl(SDKConst.UrlInfo.getBasicPath(), params)
        getApi(context, uri, callback)
    }

    /**
     * [type]
     * 0 通用
     * 1 独立渠道(多个渠道共用)
     * */
    @JvmStatic
    fun grant(
        context: Context,
        type: Int = 0,
        appCode: String = SDKConfig.getInstance().appCode,
        callback: NewApiListener
    ) {
        // Because of @JvmStatic without @JvmOverloads, Java callers must pass every argument; only
        // Kotlin callers get the defaults for type and appCode.
        postApi(
            context, buildGrantParams(type, appCode), SDKConst.UrlInfo.getGrantPath(), callback
        )
    }

    /**
     * Same grant request, routed through ApiCallTracker.post; note that post takes the path before
     * the params, the reverse of postApi.
     */
    fun grant(
        context: Context, type: Int = 0, appCode: String = SDKConfig.getInstance().appCode, tracker: ApiCallTracker
    ) {
        tracker.post(
            context, SDKConst.UrlInfo.getGrantPath(), buildGrantParams(type, appCode)
        )
    }

    /**
     * 构造授权 Api 参数的工具方法
     */
    private fun buildGrantParams(type: Int, appCode: String): JSONObject {
        val params = JSONObject()
        try {
            params.put("token", UserConfig.getInstance().token)
            params.put("type", type)
            params.put("appCode", appCode)
            // A stored deviceToken takes priority; only when it is empty is one looked up by the
            // current user's hgId.
            var deviceToken = UserConfig.getInstance().deviceToken
            if (deviceToken.isEmpty()) {
                deviceToken = UserConfig.getInstance().getDeviceTokenByHgId(UserConfig.getInstance().userInfo.hgId)
            }
            // The key is left out entirely when no device token was found, rather than sent as an
            // empty string.
            if (!TextUtils.isEmpty(deviceToken)) {
                params.put("deviceToken", deviceToken)
            }
        } catch (throwable: Throwable) {
            // The error is only logged: the partly built params are still returned, so grant posts
            // whatever keys were set before the failure.
            error("getGrantApiRequestParams", throwable)
        }
        return params
    }

    /**
     * No parameters are added; the server-time path is requested as is.
     */
    fun getServerTime(context: Context, listener: NewApiListener) {
        getApi(context, SDKConst.UrlInfo.getServerTimePath(), listener)
    }

    /**
     * 认证信息请求
     *
     *
     * @param phoneCode
     * @param name
     * @param idCardNumber
     * @param newApiListener
     */
    fun requestUnbindGrant(
        context: Context, phoneCode: String, name: String, idCardNumber: String, newApiListener: NewApiListener
    ) {
        // The idCardNumber argument is sent under the key idCardNum, and the token and appCode are
        // read at call time.
        val params = JSONObject()
        try {
            params.put("phoneCode", phoneCode)
            params.put("appCode", SDKConfig.getInstance().appCode)
            params.put("token", UserConfig.getInstance().token)
            params.put("name", name)
            params.put("idCardNum", idCardNumber)
        } catch (_: Throwable) {
        }
        postApi(context, params, SDKConst.UrlInfo.getUnbindPath(), newApiListener)
    }

    /**
     * Suspends until initConfig reports a result. A success with a body resumes with that
     * JSONObject; a null body, a network error or a business error resume with an Exception whose
     * message carries the code or status. Each branch checks isActive so that a result arriving
     * after cancellation is not delivered. No cancellation handler is registered, so cancelling
     * only stops the wait.
     */
    suspend fun initConfigSuspend(context: Context, fromInit: Boolean): JSONObject =
        suspendCancellableCoroutine<JSONObject> { continuation ->
        initConfig(context, fromInit, object : NewApiListener {
            override fun onNetworkError(code: Int, msg: String) {
                if (continuation.isActive) {
                    continuation.resumeWithException(Exception("onNetworkError code:$code msg:$msg"))
                }
            }

            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                if (continuation.isActive) {
                    continuation.resumeWithException(Exception("onBizError status:$status msg:$msg"))
                }
            }

            override fun onSuccess(jsonObject: JSONObject?) {
                if (continuation.isActive) {
                    jsonObject?.let {
                        continuation.resume(it)
                    } ?: let {
                        continuation.resumeWithException(Exception("onSuccess jsonObject null"))
                    }

                }
            }
        })
    }

    /**
     * @param isInit 是否是 hgsdk 初始化触发的请求
     *               上报的 request_type：1 表示是，2 表示不是
     */
    private fun initConfig(context: Context, isInit: Boolean, listener: NewApiListener) {
        // Without an appCode the listener gets onNetworkError(200, "appCode null") before any
        // event is tracked, so no start/end event pair is recorded.
        if (SDKConfig.getInstance().appCode.isNullOrEmpty()) {
            listener.onNetworkError(200, "appCode null")
            return
        }
        // Example: a call from initConfigSuspend(context, true) reports request_type 1 on both the
        // start and end events; any other trigger reports 2.
        val requestType = if (isInit) 1 else 2
        EventProperty.obtain("hg_c_config_start")
            .add("request_type", requestType)
            .track()
        val params = JSONObject()
        try {
            params.put("appCode", SDKConfig.getInstance().appCode)
            params.put("platform", 1)
        } catch (_: Throwable) {
        }
        getApi(context, appendJsonToUrl(SDKConst.UrlInfo.getConfigPath(), params), object : NewApiListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                // A null body is routed through onNetworkError below. That branch records the end
                // event with serverCode 200 and then forwards the call, so each request that
                // reaches the server still produces exactly one end event.
                if (jsonObject == null) {
                    onNetworkError(200, "")
                    return
                }
                // On success the end event records serverCode 0 and serverStatus 0 before the
                // result is handed to the caller.
                EventProperty.obtain("hg_c_config_end")
                    .add("request_type", requestType)
                    .serverCode(0)
                    .serverStatus(0)
                    .track()
                listener.onSuccess(jsonObject)
            }

            override fun onNetworkError(code: Int, msg: String) {
                // Network failures record only serverCode; serverStatus is not set on this branch.
                EventProperty.obtain("hg_c_config_end")
                    .add("request_type", requestType)
                    .serverCode(code)
                    .track()
                listener.onNetworkError(code, msg)
            }

            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                // Business errors record serverCode 0 and the server's status, then pass the
                // status, body and message through unchanged.
                EventProperty.obtain("hg_c_config_end")
                    .add("request_type", requestType)
                    .serverCode(0)
                    .serverStatus(status)
                    .track()
                listener.onBizError(status, jsonObject, msg)
            }
        })
    }

    @JvmStatic
    fun scanLogin(context: Context, scanId: String, pageFrom: String?, callBack: OnScanLoginCallBack?) {
        val params = JSONObject()
        try {
            // This request uses currentToken, while basic, grant and the order calls send token.
            params.put("token", UserConfig.getInstance().currentToken)
            params.put("appCode", SDKConfig.getInstance().appCode)
            params.put("scanId", scanId)
        } catch (_: JSONException) {
        }
        val url = SDKConst.UrlInfo.getScanLoginUrl()
        postApi(context, params, url, object : NewApiListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                // optString gives an empty string for a missing key, and the elvis covers a null
                // body, so ScanLoginModel always receives non-null strings.
                val appName = jsonObject?.optString("appName") ?: ""
                val iconUrl = jsonObject?.optString("iconUrl") ?: ""
                val appCode = jsonObject?.optString("appCode") ?: ""
                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", pageFrom)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("target_app_id", appCode)
                    .add("result_type", "qr_code_valid")
                    .track()
                callBack?.onSuccess(
                    ScanLoginModel(scanId, appCode, appName, iconUrl)
                )

            }

            override fun onNetworkError(code: Int, msg: String) {
                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", pageFrom)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("result_type", "network_error")
                    .track()
                callBack?.onError(msg)
            }

            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                // Example: status 101 is tracked as qr_code_already_used. Any status other than
                // 100, 101, 102 and 3 is tracked as network_error, the same label used for real
                // network failures.
                val resultType = when (status) {
                    100 -> "qr_code_expired"
                    101 -> "qr_code_already_used"
                    102 -> "qr_code_invalid"
                    3 -> "qr_code_session_expired"
                    else -> "network_error"
                }
                EventProperty.obtain("c_scan_qr_code")
                    .add("entrance_source", pageFrom)
                    .add("qr_code_id", scanId)
                    .add("qr_code_type", "login")
                    .add("result_type", resultType)
                    .track()
                // The callback receives the raw status and message whatever result_type was chosen
                // for tracking.
                callBack?.onBizFailed(status, msg)
            }
        })
    }

    @JvmStatic
    fun updateScanStatus(context: Context, scanId: String, callBack: OnUpdateScanStatusCallBack?) {
        val params = JSONObject()
        try {
            params.put("token", UserConfig.getInstance().currentToken)
            params.put("scanId", scanId)
        } catch (_: JSONException) {

        }
        val url = SDKConst.UrlInfo.getUpdateScanStatusUrl()
        log("updateScanStatus start scanId:$scanId url:$url")
        postApi(context, params, url, object : NewApiListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                // The response body is ignored; success carries no data.
                callBack?.apply { onSuccess() }
            }

            override fun onNetworkError(code: Int, msg: String) {
                callBack?.apply { onError(code, msg) }
            }

            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                // Business errors are reported through the same onError as network failures, with
                // the server status in the code position.
                callBack?.apply { onError(status, msg) }
            }
        })
    }

    @JvmStatic
    fun getScanLoginTypeUrl(context: Context, listener: NewApiListener) {
        val params = JSONObject()
        try {
            params.put("appCode", SDKConfig.getInstance().appCode)
            // Remember-login is always requested here; tokenByScanCode later reads the matching
            // rememberLogin flag from its response.
            params.put("enableRememberLogin", true)
        } catch (_: JSONException) {
        }
        val url = SDKConst.UrlInfo.getGenScanLoginUrl()
        // Only a start event is tracked here; the caller's listener receives the raw result and
        // handles any end-of-request tracking.
        EventProperty.obtain("c_qr_code_generate_request_start")
            .track()
        postApi(context, params, url, listener)
    }

    @JvmStatic
    fun loopScanStatus(context: Context, scanId: String, listener: NewApiListener) {
        // The GET carries scanId as a query parameter built by plain string concatenation.
        val url = SDKConst.UrlInfo.getScanStatusPath() + "?scanId=" + scanId
        getApi(context, url, listener)
    }

    /**
     * 扫码获取 token 与 deviceToken
     *
     * @param context context
     * @param scanCode 扫码获取的参数
     */
    @JvmStatic
    fun tokenByScanCode(context: Context, scanCode: String?, listener: OnTokenByScanCodeListener?) {
        val params = JSONObject()
        try {
            params.put("appCode", SDKConfig.getInstance().appCode)
            params.put("from", 0)
            // In org.json, putting a null value removes the key, so a null scanCode sends the
            // request without scanCode.
            params.put("scanCode", scanCode)
        } catch (_: JSONException) {
        }
        val url = SDKConst.UrlInfo.getTokenByScanCodePath()
        log("tokenByScanCode start params:$params url:$url")
        postApi(context, params, url, object : NewApiListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                // A null body gives rememberLogin false and null token and deviceToken; a body
                // without those keys gives empty strings instead.
                val rememberLogin = jsonObject?.optBoolean("rememberLogin") ?: false
                listener?.onSuccess(
                    jsonObject?.optString("token"),
                    jsonObject?.optString("deviceToken"),
                    rememberLogin
                )
            }

            override fun onNetworkError(code: Int, msg: String) {
                listener?.onFail(code, msg)
            }

            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                listener?.onFail(status, msg)
            }
        })
    }

    /**
     * <h3>第三方登录 (TapTap)</h3>
     * <br/>
     * 成功时保存返回的 token；状态 101 时返回绑定票据以引导绑定手机号
     *
     * @param context context
     * @param channelToken 渠道 Token
     * */
    @JvmStatic
    fun tokenByTapTapLogin(context: Context, channelToken: String, callback: OnTokenByTapTapCallback?) {
        val params = JSONObject()
        try {
            params.put("appCode", SDKConfig.getInstance().appCode)
            params.put("channelId", 5) // 渠道 ID 固定值
            params.put("from", 0)
            params.put("channelToken", channelToken)
        } catch (_: JSONException) { }

        val url = SDKConst.UrlInfo.getTokenByThirdParty()
        ULog.d("[TapLogin] tokenByTapTapLogin start url:$url")
        postApi(context, params, url, object : NewApiListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                val token = jsonObject?.optString("token") ?: ""
                ULog.d("[TapLogin] get token success")
                // The token is stored before the callback fires, so onSuccess can rely on
                // UserConfig; a missing token is stored as an empty string.
                UserConfig.getInstance().setToken(token, true)
                callback?.apply { onSuccess() }
            }

            override fun onNetworkError(code: Int, msg: String) {
                callback?.apply { onFail(code, msg) }
            }

            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                // Status 101 means a phone binding is required; its ticket is what
                // bindThirdPartyByPhone expects next.
                when (status) {
                    101 -> {
                        try {
                            // A null body throws from the !! operator and a missing key throws
                            // JSONException; both are caught and turned into onFail(-1, "").
                            val bindTicket = jsonObject!!.getString("ticket")
                            callback?.apply { onNeedBindPhone(bindTicket) }
                        } catch (e: Exception) {
                            ULog.e("[TapLogin] parse bind ticket exception: ${e.stackTraceToString()}")
                            callback?.apply { onFail(-1, "") }
                        }
                    }
                    else -> callback?.apply { onFail(status, msg) }
                }
            }
        })
    }

    /**
     * <h3>第三方绑定手机号</h3>
     *
     * @param context context
     * @param ticket 第三方绑定票据（请求返回）
     * @param mobile 手机号
     * @param verifyCode 短信验证码
     */
    fun bindThirdPartyByPhone(
        context: Context, ticket: String, mobile: String, verifyCode: String,
        callback: OnBindPhoneCallback?
    ) {
        // ticket is the value returned by tokenByTapTapLogin's status 101, and verifyCode comes
        // from the SMS sent by sendPhoneCode.
        val params = JSONObject()
        try {
            params.put("ticket", ticket)
            params.put("phone", mobile)
            params.put("code", verifyCode)
            params.put("appCode", SDKConfig.getInstance().appCode)
        } catch (_: JSONException) { }

        val url = SDKConst.UrlInfo.getBindThirdPartyByPhone()
        log("bindThirdPartyByPhone start params:$params url:$url")
        postApi(context, params, url, object : NewApiListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                val token = jsonObject?.optString("token") ?: ""
                ULog.d("[TapLogin] bind phone success")
                UserConfig.getInstance().setToken(token, true)
                callback?.apply { onSuccess() }
            }

            override fun onNetworkError(code: Int, msg: String) {
                callback?.apply { onFail(code, msg) }
            }

            // Status 101 here asks for a second confirmation. The ticket is read from bindTicket,
            // not ticket, and goes to confirmBindThirdParty.
            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                when (status) {
                    101 -> {
                        try {
                            val bindTicket = jsonObject!!.getString("bindTicket")
                            callback?.apply { onNeedConfirmBind(bindTicket) }
                        } catch (e: Exception) {
                            ULog.e("[TapLogin] parse confirm bind ticket exception: ${e.stackTraceToString()}")
                            callback?.apply { onFail(-1, "") }
                        }
                    }
                    else -> callback?.apply { onFail(status, msg) }
                }
            }
        })
    }

    /**
     * <h3>二次确认第三方绑定</h3>
     *
     * 是否要绑定到指定 HGID
     *
     * @param context context
     * @param bindTicket 第三方绑定指定 HGID 的确认激活码
     * */
    fun confirmBindThirdParty(
        context: Context, bindTicket: String,
        callback: NewApiListener
    ) {
        val params = JSONObject()
        try {
            params.put("bindTicket", bindTicket)
        } catch (_: JSONException) { }

        val url = SDKConst.UrlInfo.getConfirmBindThirdParty()
        log("confirmBindThirdParty start params:$params url:$url")
        postApi(context, params, url, object : NewApiListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                val token = jsonObject?.optString("token") ?: ""
                val deviceToken = jsonObject?.optString("deviceToken") ?: ""
                ULog.d("[TapLogin] confirm bind phone success")

                // Both tokens are saved before the callback, so the listener sees the new login
                // state; empty strings are stored when the keys are missing.
                UserConfig.getInstance().setToken(token, true)
                UserConfig.getInstance().setDeviceToken(deviceToken)

                // The raw body is forwarded after storage, so the caller can read any further
                // fields itself.
                callback.onSuccess(jsonObject)
            }

            override fun onNetworkError(code: Int, msg: String) {
                callback.onNetworkError(code, msg)
            }

            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                callback.onBizError(status, jsonObject, msg)
            }
        })
    }

    /**
     * <h3>发送手机验证码</h3>
     *
     * @param context context
     * @param mobile 手机号
     * @param type 验证码业务类型
     */
    fun sendPhoneCode(
        context: Context, mobile: String, type: Int, callback: NewApiListener
    ) {
        val params = JSONObject()
        try {
            params.put("phone", mobile)
            params.put("type", type)
        } catch (_: JSONException) { }

        // This URL is built by joining the remote base and the path here, while the other methods
        // pass their UrlInfo value straight to postApi.
        val url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getSendPhoneCodePath()

        log("sendPhoneCode start params:$params url:$url")
        postApi(context, params, url, callback)
    }

    fun log(msg: String) {
        // longDebug is used because messages here include whole parameter objects and URLs.
        ULog.longDebug(TAG, msg)
    }

    fun error(msg: String, throwable: Throwable) {
        // Logs under the shared TAG; used when building grant parameters fails.
        ULog.e(TAG, msg, throwable)
    }

    /**
     * 预下单
     */
    @JvmStatic
    fun advanceCreateOrder(
        context: Context,
        productCode: String?,
        signParams: String?,
        deviceProperties: String?,
        source: Int,
        listener: NewApiListener
    ) {
        val params = JSONObject()
        try {
            params.put("token", UserConfig.getInstance().token)
            params.put("appCode", SDKConfig.getInstance().appCode)
            // productCode and signParams are left out when null or empty, while a null
            // deviceProperties is still sent, as an empty string.
            if (!productCode.isNullOrEmpty()) {
                params.put("productCode", productCode)
            }
            if (!signParams.isNullOrEmpty()) {
                params.put("signParams", signParams)
            }
            params.put("deviceProperties", deviceProperties ?: "")
            // platform 1 is the same fixed value initConfig sends with its config request.
            params.put("platform", 1)
            params.put("source", source)
        } catch (_: Throwable) { }

        // 发送 apiPost 请求
        postApi(
            context,
            params,
            SDKConst.UrlInfo.getAdvanceCreateOrder(),
            listener,
        )
    }
}
