/*
 * Drives SDK login as a singleton that keeps the latest context weakly, along with the game's
 * result callback. login and forceAutoLogin store both and then do one of two things. They may try
 * the saved token through loginByToken, which chains a basic request into apiGrant. Otherwise they
 * open a login page through firstLoginOrSecondLogin. Each token attempt ends with a result sent to
 * the game or with the login pages reopened.
 */
package com.quadavio.platform.hgsdk.module.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory
import com.quadavio.platform.hgsdk.base.business.BasicApiHandler
import com.quadavio.platform.hgsdk.base.business.GrantApiHandler
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback
import com.quadavio.platform.hgsdk.callback.LoginProxy
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKOneLoginFragment
import com.quadavio.platform.hgsdk.statistic.LoginStatus
import com.quadavio.platform.hgsdk.utils.DevicesUtils
import com.quadavio.platform.hgsdk.utils.DialogUtils
import com.quadavio.platform.hgsdk.utils.LoadingUtils
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import java.lang.ref.WeakReference
import org.json.JSONObject

object LoginManager: LoginProxy {
    private const val TAG = "LoginManager"
    /**
     * Held weakly, so ctx() returns null once the context is collected.
     */
    private var mContextRef: WeakReference<Context>? = null
    /**
     * Set by forceAutoLogin and cleared by login; while it is set, loadingShow and loadingHide do
     * nothing.
     */
    private var isLoginFromSilent = false
    /**
     * Replaced by each login or forceAutoLogin call that has a context; while null, results are
     * dropped.
     */
    var loginCallback: HGSDKLoginResultCallback? = null
        private set

    private fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    private fun error(msg: String, e: Throwable) {
        ULog.e(TAG, msg, e)
    }

    override fun ctx(): Context? {
        return mContextRef?.get()
    }

    /**
     * Closes open pages and reruns login with the stored callback. This clears silent mode, and it
     * auto-logs in only if a granted login re-armed the flag.
     */
    override fun routeToLoginPage() {
        close()
        ctx()?.let { login(it, loginCallback) }
    }

    override fun show() {

    }

    override fun hide() {

    }

    override fun loadingShow() {
        if (isLoginFromSilent) {
            log("loadingShow failed by silent login")
            return
        }
        LoadingUtils.instance.show(ctx(), "login manager")
    }

    override fun loadingHide() {
        if (isLoginFromSilent) {
            log("loadingHide failed by silent login")
            return
        }

        LoadingUtils.instance.dismiss("login manager")
    }

    /**
     * Only an Activity context sends anything. The broadcast stays within the app's package, and
     * for package a.b its action is ExitFragment_a.b.
     */
    override fun close() {
        val intent = Intent()
        (ctx() as? Activity)?.let {
            intent.setPackage(it.packageName)
            intent.action = "ExitFragment_" + it.packageName
            it.sendBroadcast(intent)
        }
    }

    /** 正常登录入口，如果缓存token有效，自动登录，如果无效会去到下一级 */
    fun login(context: Context?, hgLoginResultCallback: HGSDKLoginResultCallback?): Boolean = context?.let {
        // With a null context, login returns false and the stored context and callback are kept.
        mContextRef = WeakReference(it)
        loginCallback = hgLoginResultCallback

        UnderAgeManager.getInstance().stopTime()
        isLoginFromSilent = false
        LoginStatus.updateStatus(4, 0)

        if (HGConfig.appConfig.enableAutoLogin
            && UserConfig.getInstance().isAutoLogin
            && UserConfig.getInstance().hasCacheAccount()
        ) {
            log("login->auto login:true")
            // The flag is cleared before trying, and only apiGrant's success branch re-arms it. A
            // failed auto-login therefore leads to the login pages on the next call.
            UserConfig.getInstance().setIsAutoLogin(it, false)
            UserConfig.getInstance().resetCurrentToken()
            loginByToken()
        } else {
            UserConfig.getInstance().setIsAutoLogin(it, false)
            log("login->auto login:false")
            firstLoginOrSecondLogin()
        }
        return true
    } ?: false

    /**
     * 静默登录入口
     * 当前token或缓存账号存在时走自动登录，否则走首次/二次登录流程
     */
    fun forceAutoLogin(context: Context?, hgLoginResultCallback: HGSDKLoginResultCallback?): Boolean = context?.let {
        mContextRef = WeakReference(it)
        loginCallback = hgLoginResultCallback

        UnderAgeManager.getInstance().stopTime()
        isLoginFromSilent = true
        UserConfig.getInstance().setIsAutoLogin(it, false)
        LoginStatus.updateStatus(4, 0)

        val userConfig = UserConfig.getInstance()
        // A current token is tried as it is. Only when there is none is resetCurrentToken used for
        // a cached account, and with neither, the login pages open.
        if (userConfig.token.isNullOrEmpty().not()) {
            log("forceAutoLogin->current user token")
            loginByToken()
        } else if (userConfig.hasCacheAccount()) {
            log("forceAutoLogin->cache user token")
            userConfig.resetCurrentToken()
            loginByToken()
        } else {
            log("forceAutoLogin->firstLoginOrSecondLogin")
            firstLoginOrSecondLogin()
        }
        return true
    } ?: false

    private fun loginByToken() {
        // A zero code from the basic request leads to apiGrant; any other code is handled here.
        BasicApiHandler.start(TAG, loginProxy = this) { code, msg ->
            when(code) {
                0 -> {
                    log("basic success")
                    apiGrant()
                }
                else -> {
                    log("basic failed $code $msg")
                    loadingHide()
                    // Codes in isNetworkError send canPlay's result to the game without reopening
                    // pages. Other failures reopen the login pages and toast the server message.
                    if (isNetworkError(code)) {
                        notifyGameCallBack(DevicesUtils.getInstance().canPlay(ctx()))
                    } else {
                        firstLoginOrSecondLogin()
                        ToastManager.show(ctx(), msg)
                    }
                }
            }
        }
    }

    /**
     * Failure paths pass only a code, so the oauth2 values default to empty strings.
     */
    private fun notifyGameCallBack(code: Int, oauth2Code: String = "", oauth2Token: String = "") {
        loginCallback?.onHGSDKLoginResult(
            code,
            oauth2Code,
            oauth2Token,
        )
    }

    /** 请求服务端授权 */
    private fun apiGrant() {
        // Only 200001 counts as a grant, and msg then carries JSON. For example,
        // {"code":"c1","token":"t1"} becomes onHGSDKLoginResult(0, "c1", "t1").
        GrantApiHandler.start(TAG, loginProxy = this) { code, msg ->
            when(code) {
                200001 -> {
                    log("grant success")
                    if (HGConfig.appConfig.enableAutoLogin) {
                        UserConfig.getInstance().setIsAutoLogin(ctx(), true)
                    }
                    close()
                    Utils.showWelcomeView(ctx())
                    try {
                        val json = JSONObject(msg)
                        // optString gives an empty string for a missing field, so such a msg still
                        // reports 0.
                        val oauth2Code = json.optString("code")
                        val oauth2Token = json.optString("token")
                        notifyGameCallBack(
                            0,
                            oauth2Code,
                            oauth2Token,
                        )
                    } catch (e: Throwable) {
                        // A msg that is not JSON falls back to canPlay's code with empty oauth2
                        // values.
                        error("grant success parse msg error", e)
                        notifyGameCallBack(DevicesUtils.getInstance().canPlay(ctx()))
                    }
                }
                else -> {
                    log("grant failed $code $msg")
                    loadingHide()
                    if (isNetworkError(code)) {
                        notifyGameCallBack(DevicesUtils.getInstance().canPlay(ctx()))
                    } else {
                        firstLoginOrSecondLogin()
                        ToastManager.show(ctx(), msg)
                    }
                }
            }
        }
    }

    private fun firstLoginOrSecondLogin() {
        // With no live context no page can open, so the game gets canPlay's code instead.
        if (ctx() == null) {
            log("firstLoginOrSecondLogin failed by context null")
            notifyGameCallBack(DevicesUtils.getInstance().canPlay(ctx()))
            return
        }

        // 是否支持第三方登陆插件
        if (tryPluginLogin()) return

        // A cached account opens the login page in activityMode 1; without one, one-login is
        // preferred.
        if (UserConfig.getInstance().hasCacheAccount()) {
            log("firstLoginOrSecondLogin quick login")
            quickLogin()
        } else {
            // A new prefetch starts only when the earlier result is invalid, after the stored
            // phone and operator are cleared.
            if (OneLoginManager.getInstance().isPreGetTokenResultValidate.not()) {
                SDKConst.sPhone = ""
                SDKConst.sOperator = ""
                OneLoginManager.getInstance().preGetToken(HGConfig.appConfig.oneLoginAppId)
            }
            // 先预取号再拉取一键登录界面
            if (OneLoginManager.getInstance().isPreGetTokenResultValidate
                && !TextUtils.isEmpty(SDKConst.sPhone)
            ) {
                // Reached only when the prefetch result is valid and a phone is stored. Otherwise
                // the page opens in activityMode 2.
                log("firstLoginOrSecondLogin one login")
                DialogUtils.startFragment(ctx(), HGSDKOneLoginFragment(), Bundle().apply {
                    putBoolean("has_return", false)
                })
            } else {
                log("firstLoginOrSecondLogin verify code login")
                DialogUtils.startFragment(ctx(), HGSDKLoginFragment(), Bundle().apply {
                    putInt("activityMode", 2)
                })
            }
        }
    }

    /** 快捷登录 */
    fun quickLogin() {
        DialogUtils.startFragment(ctx(), HGSDKLoginFragment(), Bundle().apply {
            putInt("activityMode", 1)
        })
    }

    // region third party plugin
    private fun tryPluginLogin(): Boolean {
        // A plugin from ThirdPluginFactory takes over login on the current Activity and the
        // built-in pages are skipped. With no plugin, false lets firstLoginOrSecondLogin continue.
        ThirdPluginFactory.getThirdPlugin(ctx()!!)?.let {
            it.login(ctx() as Activity)
            return true
        } ?: return false
    }
    // endregion

    private fun isNetworkError(code: Int): Boolean {
        // Only codes 1 and 100000 match; both request handlers send these straight to the game.
        return code == 1 ||
                code == 100000
    }
}
