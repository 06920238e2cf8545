/*
 * Implements the app's login service on top of the HGSDK singleton, covering SDK setup, login,
 * logout, payment, scan login, the user center and anti-addiction hooks. Methods without the cloud
 * prefix report to the caller's callback. The cloud variants turn the SDK result into a JSON
 * message sent through cloudGameService.sendMessageToGame, echoing the command's eventId. The
 * class keeps the last OAuth2 code and token in cachedOauth2Model: successful login() and
 * queryLastestOauth2Model() calls set it, and onLogout clears it. An SDK-initiated logout reported
 * by the init callback runs the same onLogout cleanup as an explicit logout().
 */
package com.quadavio.cloud.login

import android.app.Activity
import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.quadavio.cloud.config.EnvironmentManager
import com.quadavio.cloud.config.LocalConfigHelper
import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IServerMessageManager
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.AdTrackEvent
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.model.CloudUploadCommand
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.LoginOauth2Model
import com.quadavio.cloud.core.retrofit.response.ResponseErrorData
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.TopActivityManager
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.platform.hgsdk.HGSDK
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback
import com.quadavio.platform.hgsdk.callback.kt.HGSDKPayResultCallbackV2
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.WelcomeFragment

import javax.inject.Inject

import org.json.JSONObject

/**
 * 登录服务实现
 * - 封装SDK的初始化、登录、登出、支付、用户中心等功能
 */
class LoginService @Inject constructor(
    private val cloudGameService: IGameService,
    private val webviewService: IWebViewService,
    private val eventlogService: IEventLogService,
    private val serverMessageManager: IServerMessageManager,
    private val walletManager: IWalletManager
) : ILoginService {

    /**
     * TAG labels every log line; CLOUD_PAY_POLL_DELAY_MS is the wait before polling after a
     * successful cloud payment.
     */
    companion object {
        private const val TAG = "LoginService"
        // hgsdk 支付成功后延迟3s发起轮询拉取服务器信息
        private const val CLOUD_PAY_POLL_DELAY_MS = 3000L
    }

    // 防沉迷监听器
    private var antiAddictionListener: (() -> Unit)? = null

    /**
     * SDK登录信息缓存
     */
    @Volatile
    private var cachedOauth2Model: LoginOauth2Model? = null

    /**
     * 暂存云登录信息
     */
    @Volatile
    private var loginInfo: JSONObject = JSONObject()

    /**
     * 注册SDK的云游中SDK页面打开的监听器
     */
    private var cloudMaskOpenListener: ((Boolean) -> Unit)? = null

    /**
     * Returns the live loginInfo object rather than a copy, so callers see whatever cloudLogin
     * last stored. It starts as an empty JSONObject, and onLogout does not reset it.
     */
    override val cloudLoginInfo: JSONObject
        get() = loginInfo

    /**
     * Never returns null. Before any successful login, or after onLogout clears the cache, it
     * returns a freshly constructed default LoginOauth2Model.
     */
    override fun getCacheOauth2Model(): LoginOauth2Model {
        return cachedOauth2Model ?: LoginOauth2Model()
    }

    /**
     * SDK初始化
     */
    override fun init(activity: Activity, appCode: String) {
        loginLogger.d(TAG, "init() start")
        // Environment and config setup runs before HGSDK init, so the SDK is already configured
        // when init is called. In one-channel mode the appCode passed to init can differ from the
        // argument.
        val sdkAppCode = setupSdkConfig(appCode)

        // SDK debug logging is switched on only for debug runtime builds.
        if (RuntimeConfigManager.isDebug()) {
            ULog.setDebug(true)
        }

        // switch=true 时通知防沉迷监听器，否则按登出处理
        val ret = HGSDK.getInstance().init(activity, sdkAppCode) { switch ->
            loginLogger.d(TAG, "init callback logout: $switch")
            // If no anti-addiction listener is registered, a true switch does nothing. A false
            // switch calls onLogout with jumpToSplash defaulting to true, so the launcher activity
            // is restarted.
            if (switch) {
                antiAddictionListener?.invoke()
            } else {
                onLogout(activity)
            }
        }
        // The init return value is only logged and does not change control flow.
        loginLogger.d(TAG, "init result: $ret")
    }

    /**
     * 配置 SDK 环境。
     * 一渠一服模式：使用 OneChannelConfigHelper 提供的配置
     * 其他模式：设置 SDK 的环境标识
     * @return 返回用于 HGSDK init 调用的 appCode
     */
    private fun setupSdkConfig(appCode: String): String {
        val pkgConfig = OneChannelConfigHelper.getNode("channel")
        // Both conditions are required. If one-channel mode is enabled but the "channel" node is
        // null, the else branch runs: it sets the URL environment from
        // RuntimeConfigManager.environment and returns the caller's appCode unchanged.
        return if (OneChannelConfigHelper.isEnabled() && pkgConfig != null) {
            HGSDK.getInstance().setupGlobalConfig(LocalConfigHelper.getOneChannelGlobalConfig())
            HGSDK.getInstance().setupSDKConfig(OneChannelConfigHelper.sdkEnv, pkgConfig, null)
            OneChannelConfigHelper.hgAppCode
        } else {
            val sdkEnv = EnvironmentManager.getHGSDKEnvName(RuntimeConfigManager.environment)
            SDKConst.UrlInfo.setEnvironment(sdkEnv)
            appCode
        }
    }

    /**
     * Only one listener is held, so a later registration replaces the earlier one.
     */
    override fun registerCloudMaskOpenListener(callback: (Boolean) -> Unit) {
        cloudMaskOpenListener = callback
    }

    /**
     * 通用登出处理
     * 清除本地缓存数据
     * @param initActivity SDK初始化的Activity
     * @param jumpToSplash 是否跳转至开屏页
     */
    private fun onLogout(initActivity: Activity, jumpToSplash: Boolean = true) {
        // Cleanup order: reset the server-message and wallet managers and drop the cached OAuth2
        // model, then optionally navigate, then clear the web session token and stored ids, and
        // finally log the logout event.
        loginLogger.d(TAG, "onLogout() start")
        serverMessageManager.resetOnLogout()
        walletManager.resetOnLogout()
        cachedOauth2Model = null

        // The top activity is preferred over the one passed in, so the activity that is finished
        // is the one currently on screen. If the top activity is null, initActivity is used
        // instead.
        if (jumpToSplash) {
            //优先使用栈顶的activity，没有则使用初始化时的activity
            val activity = TopActivityManager.getTopActivity() ?: initActivity
            //跳转至开屏页
            AppUtils.startLauncherActivity(activity)
            //关闭当前actvity
            activity.finish()
        }

        //清除webview session
        webviewService.setSessionToken("")

        //清除token
        MMKVWrapper.remove(MMKVKey.HG_ID.key)
        // Both the HG_ID and SESSION_ID entries are removed from MMKV storage.
        MMKVWrapper.remove(MMKVKey.SESSION_ID.key)
        // 埋点
        eventlogService.trackUserLogout()
    }

    /**
     * 非云游中拉起的hgsdk的登录页，如登出账号、重复登录等
     */
    override fun login(activity: Activity, callback: (Int, String, String) -> Unit) {
        loginLogger.d(TAG, "login() start")
        HGSDK.getInstance().login(activity, object : HGSDKLoginResultCallback {
            override fun onHGSDKLoginResult(
                status: Int,
                oauth2Code: String,
                oauth2Token: String
            ) {
                loginLogger.d(TAG, "login() callback: status=$status")
                // Status 0 caches the new code and token and pushes the SDK token into the web
                // view session. Any other status reaches the caller as 1 with two empty strings.
                if (status == 0) {
                    cachedOauth2Model = LoginOauth2Model(oauth2Code, oauth2Token)
                    //缓存SDK返回的token
                    webviewService.setSessionToken(HGSDK.getInstance().getToken())
                    callback.invoke(0, oauth2Code, oauth2Token)
                } else {
                    callback.invoke(1, "", "")
                }
            }

            override fun onHGSDKLoginResult(
                status: Int,
                message: String
            ) {

            }
        })
    }

    /**
     * 云游中拉起SDK的登录页
     * - 登录的结果，以通信信道的方式，传递给云游戏
     */
    override fun cloudLogin(activity: Activity, model: AppCommandModel<String>) {
        loginLogger.d(TAG, "cloudLogin() start")
        // Success depends on the 1000 code that queryLastestOauth2Model produces.
        queryLastestOauth2Model(activity) { code, oauth2Code, oauth2Token ->
            val msg = JSONObject()
            val loginCode: Int
            // Example: code 1000 builds
            // {"msg":{"code":<oauth2Code>,"isSuc":true,"type":1},"code":0}. Code 1002 builds
            // {"msg":1002,"code":2}. The token is never included.
            if (code == 1000) {
                loginCode = 0   // 登录成功
                val oauth2 = JSONObject().apply {
                    put("code", oauth2Code)
                    put("isSuc", true)
                    put("type", 1)
                }
                msg.put("msg", oauth2)
            } else {
                loginCode = 2   // 登录失败或取消
                msg.put("msg", code)
            }

            // loginInfo holds the same object that "code" is added to on the next line, so the
            // stored info also carries the result code.
            this.loginInfo = msg
            msg.put("code", loginCode)

            // The result goes to the game under OnLoginResult, tagged with the command's eventId
            // so the game can match it to its request.
            cloudGameService.sendMessageToGame(
                CloudUploadCommand.OnLoginResult.key,
                false,
                model.eventId,
                msg
            )
        }
    }

    /**
     * 获取最新的oauth2Code和oauth2Token
     */
    override fun queryLastestOauth2Model(context: Context, callback: (Int, String, String) -> Unit) {
        loginLogger.d(TAG, "queryLastestOauth2Model() start")
        // Uses the appCode from the remote channel config, not the appCode given to init.
        HGSDK.getInstance().getOauth2Code(
            context,
            RuntimeConfigManager.getRemoteConfig().channel.appCode,
            0
        ) { payload ->
            loginLogger.d(TAG, "queryLastestOauth2Model() callback: code=${payload.code}, status=${payload.status}")
            // Payload code 0 caches the model and maps to the cloud success code 1000.
            if (payload.code == 0) {
                // 登录成功
                cachedOauth2Model = LoginOauth2Model(payload.oauth2Code, payload.oauth2Token)
                callback.invoke(1000, payload.oauth2Code, payload.oauth2Token)
            } else {
                // 登录失败
                val code: Int = when (payload.code) {
                    1 -> 1001
                    2 -> 1002
                    3 -> 1003
                    else -> 1001
                }
                callback.invoke(code, "", "")
            }
        }
    }

    override fun logout(activity: Activity, jumpToSplash: Boolean) {
        loginLogger.d(TAG, "logout() start")
        // The SDK logs out first, then local state is cleared. jumpToSplash decides whether the
        // launcher is reopened.
        HGSDK.getInstance().logout(activity)
        onLogout(activity, jumpToSplash)
    }

    /**
     * 非云游中拉起支付页
     */
    override fun pay(
        context: Context,
        productCode: String,
        signParams: String,
        revenue: Long,
        onPayResult: ((Int, Int) -> Unit)?
    ) {
        loginLogger.d(TAG, "pay() start")
        // The shared preset event properties are passed into the payment call.
        HGSDK.getInstance().payByPaymentV2(
            context,
            productCode,
            signParams,
            eventlogService.staticPresetProperties,
            1,
            object : HGSDKPayResultCallbackV2 {
                override fun onPayResult(status: Int, data: JSONObject) {
                    // When data has no "status" field, realPayRes is -1.
                    val realPayRes = data.optInt("status", -1) // SDK 返回的实际支付状态
                    loginLogger.d(TAG, "hgsdk payByPaymentV2 callback: {status: $status, data: $data}")
                    // Only outer status 0 records a PURCHASE ad-track event with the given
                    // revenue. The caller's callback receives both statuses in every case.
                    if (status == 0) {
                        loginLogger.d(TAG, "pay() result: success")
                        eventlogService.adtrackEvent(
                            AdTrackEvent.PURCHASE,
                            hashMapOf("revenue" to revenue)
                        )
                    }
                    onPayResult?.invoke(status, realPayRes)
                }
            }
        )
    }

    /**
     * 云游中拉起支付页
     */
    override fun cloudPay(context: Context, model: AppCommandModel<String>) {
        loginLogger.d(TAG, "cloudPay() start")
        try {
            // Malformed model.data makes this constructor throw, which lands in the catch block
            // and is reported as a cancel. Missing keys yield empty strings through optString.
            val json = JSONObject(model.data)
            val orderId = json.optString("orderID")
            val paySignature = json.optString("extension")
            // A failure reported by the callback leads to a cancel message, and so does a non-zero
            // return value below.
            val ret = HGSDK.getInstance().payByPayment(
                context, null, paySignature
            ) { payResult ->
                if (payResult == 0) {
                    // hgsdk支付成功后，延迟3s发起轮询拉取服务器信息
                    ThreadUtil.postToUiThreadDelayed(CLOUD_PAY_POLL_DELAY_MS) {
                        // Runs on the UI thread 3000 ms after the SDK reports success; the game
                        // message below is sent without waiting for it.
                        serverMessageManager.pollAfterCloudPaySuccess()
                    }
                    // 向云游戏发送成功消息
                    cloudGameService.sendMessageToGame(
                        CloudUploadCommand.OnPayResult.key,
                        false,
                        model.eventId,
                        JSONObject().apply {
                            // Success shape:
                            // {"code":0,"msg":{"status":0,"extension":{"channelOrderId":""},"outTradeNo":<orderID>}}.
                            put("code", 0)
                            put("msg", JSONObject().apply {
                                put("status", 0)
                                put("extension", JSONObject().apply {
                                    put("channelOrderId", "")
                                })
                                put("outTradeNo", orderId)
                            })
                        }
                    )
                } else {
                    loginLogger.d(TAG, "hgsdk payByPayment() callback: $payResult")
                    // 向云游戏发送失败消息
                    notifyPayCancel(CloudUploadCommand.OnPayResult.key, model.eventId)
                }
            }
            loginLogger.d(TAG, "hgsdk payByPayment() result: $ret")
            // A non-zero return value is treated as a failure to start, and the game gets a
            // cancel.
            if (ret != 0) {
                notifyPayCancel(CloudUploadCommand.OnPayResult.key, model.eventId)
            }
        } catch (e: Exception) {
            // The full stack trace is logged, the game gets a cancel, and the exception is
            // reported as a business exception.
            loginLogger.e(TAG, "cloudPay exception: ${e.stackTraceToString()}")
            notifyPayCancel(CloudUploadCommand.OnPayResult.key, model.eventId)
            eventlogService.reportBusinessException(e)
        }
    }

    // 向云游戏发送支付取消的结果
    private fun notifyPayCancel(key: String, eventId: Int) {
        // Cancel shape: {"code":1,"msg":{"status":1,"message":"","extension":""}}. Here extension
        // is a string, while on success it is an object.
        cloudGameService.sendMessageToGame(
            key, false, eventId, JSONObject().apply {
                put("code", 1)
                put("msg", JSONObject().apply {
                    put("status", 1)
                    put("message", "")
                    put("extension", "")
                })
            }
        )
    }

    override fun scanLogin(activity: Activity, onScanResult: ((Int) -> Unit)?) {
        loginLogger.d(TAG, "scanLogin() start")
        // The SDK code is forwarded unchanged. With a null callback it is only logged.
        HGSDK.getInstance().scanLogin(activity) { code ->
            loginLogger.d(TAG, "scanLogin() callback code: $code")
            onScanResult?.invoke(code)
        }
    }

    override fun openUserCenter(activity: Activity, closeCallback: () -> Unit): Int {
        loginLogger.d(TAG, "openUserCenter() start")
        // closeCallback runs for every callback code, and code and msg are ignored. The caller
        // receives openProfile's raw return value.
        val ret = HGSDK.getInstance().openProfile(activity) { code, msg ->
            closeCallback()
        }
        loginLogger.d(TAG, "openUserCenter() result: $ret")
        return ret
    }

    override fun cloudOpenUserCenter(context: Context, model: AppCommandModel<String>) {
        loginLogger.d(TAG, "cloudOpenUserCenter() start")
        // Every callback first tells the mask listener the page closed. Only code 6 then sends the
        // close message to the game.
        val res = HGSDK.getInstance().openProfile(context) { code, msg ->
            loginLogger.d(TAG, "hgsdk openProfile() callback: $code")
            cloudMaskOpenListener?.invoke(false)
            if (code == 6) {
                cloudGameService.sendMessageToGame(
                    CloudUploadCommand.OnCloseUserCenter.key,
                    false, model.eventId, JSONObject().apply {
                        // Close message: {"code":1005,"msg":{"flag":0}}.
                        put("code", 1005)
                        put("msg", JSONObject().apply {
                            put("flag", 0)
                        })
                    }
                )
            }
        }
        // The mask listener hears true only when openProfile returns 0, which pairs with the false
        // sent when the page closes.
        if (res == 0) {
            // 通知监听器用户中心已打开
            cloudMaskOpenListener?.invoke(true)
        }
        loginLogger.d(TAG, "hgsdk openProfile() result: $res")
        // On a non-zero return the game gets the same OnCloseUserCenter message that a code 6
        // close would send.
        if (res != 0) {
            // 云游中拉起sdk失败
            cloudGameService.sendMessageToGame(
                CloudUploadCommand.OnCloseUserCenter.key,
                false, model.eventId, JSONObject().apply {
                    put("code", 1005)
                    put("msg", JSONObject().apply {
                        put("flag", 0)
                    })
                }
            )
        }
    }

    override fun registerHGAntiAddictionListener(listener: () -> Unit) {
        loginLogger.d(TAG, "registerHGAntiAddictionListener() start")
        // The stored listener is the one the init callback calls when its switch is true. SDK
        // collection starts only after the listener is set.
        antiAddictionListener = listener
        HGSDK.getInstance().startCollect()
    }

    override fun unregisterHGAntiAddictionListener() {
        loginLogger.d(TAG, "unregisterHGAntiAddictionListener() start")
        // Clearing the listener makes later true switches from init do nothing, and SDK collection
        // stops.
        antiAddictionListener = null
        HGSDK.getInstance().stopCollect()
    }

    override fun handleAccountCheckError(errorCode: Int, rightAction: () -> Unit): CommonDialogInfo? {
        // Delegates to AccountStatusCheckManager; a null result is passed straight back.
        return AccountStatusCheckManager.handleAccountCheckError(errorCode, rightAction)
    }

    override fun handleCloudAccountError(
        code: Int,
        errorData: ResponseErrorData?,
        rightAction: () -> Unit
    ): CommonDialogInfo? {
        // Delegates to CloudAccountStateChecker, passing errorData through even when it is null.
        return CloudAccountStateChecker.handleCloudAccountError(code, errorData, rightAction)
    }

    /**
     * 用户绑定了手机号时显示欢迎Toast
     */
    override fun showWelcomeToast(activity: FragmentActivity) {
        val userInfo = UserConfig.getInstance().getUserInfo()
        // When the user info is null, the safe call makes phone null, so no fragment is shown. The
        // toast appears only for a non-empty phone.
        if (!userInfo?.phone.isNullOrEmpty()) {
            val welcomeFragment = WelcomeFragment()
            // The fragment is added under the tag "welcome_fragment".
            Utils.showAndroidPackageFragment(
                activity,
                welcomeFragment,
                "welcome_fragment"
            )
        }
    }

    /**
     * 重新UI绑定SDK的 Activity 上下文， 用于更换上下文
     */
    override fun rebindVerifyActivity(activity: FragmentActivity) {
        // Points GT4VerifyManager at the given activity so later verification UI uses that
        // context.
        GT4VerifyManager.getInstance().rebindGT4Context(activity)
    }
}
