/*
 * Base dialog fragment for the login entry pages: it runs the basic and grant API handlers, turns
 * API errors into toasts, and closes itself with a result code. It drops handler callbacks once
 * the host is gone. It reports code 1 to the game login callback when the page is put into
 * multi-window mode, rotated away from the SDK orientation, or finished unexpectedly. Subclasses
 * can turn off that error handling by overriding isNeedHandleErrorCase.
 */
package com.quadavio.platform.hgsdk.module.login.base

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.base.business.BasicApiHandler
import com.quadavio.platform.hgsdk.base.business.GrantApiHandler
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback
import com.quadavio.platform.hgsdk.callback.LoginProxy
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.login.LoginManager
import com.quadavio.platform.hgsdk.view.toast.ToastManager

/**
 * 多登录入口共有的生命周期实现及部分接口实现
 */
abstract class BaseLoginFragment : BaseFragment(){
    /**
     * Receives the code and bundle passed to dismissSelf; if no callback is set, those results are
     * dropped.
     */
    private var mFragmentResultCallback : HGSDKFragmentResultCallback? = null
    fun setFragmentResultCallback(callback: HGSDKFragmentResultCallback){
        mFragmentResultCallback = callback
    }

    /**
     * The host is checked twice, before the request and again in the callback, so a host that dies
     * mid-request gets no callback at all; the cast means any subclass that calls this must
     * implement LoginProxy, or ClassCastException is thrown.
     */
    fun apiBasic(callBack: HGSDKCallback) {
        if (!isHostAlive()) {
            log("apiBasic stopped by isHostAlive false")
            return
        }
        BasicApiHandler
            .start(javaClass.simpleName, this as LoginProxy) { code, msg ->
                if (!isHostAlive()) {
                    log("apiBasic callback stopped by isHostAlive false")
                    return@start
                }
                callBack.result(code, msg)
            }
    }

    /**
     * Same two host checks and the same LoginProxy cast as apiBasic, but run through
     * GrantApiHandler.
     */
    fun apiGrant(callBack: HGSDKCallback) {
        if (!isHostAlive()) {
            log("apiGrant stopped by isHostAlive false")
            return
        }
        GrantApiHandler.start(javaClass.simpleName, this as LoginProxy) { code, msg ->
            if (!isHostAlive()) {
                log("apiGrant callback stopped by isHostAlive false")
                return@start
            }
            callBack.result(code, msg)
        }
    }

    /**
     * An empty msg shows no toast at all, even for a network code; for example code 1 with
     * "timeout" shows the network error text followed by "timeout".
     */
    fun showApiErrorMsg(code: Int, msg: String) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        var errorMsg = msg
        // 1 and 100000 are network failure codes
        if (code == 1 || code == 100000) {
            errorMsg = getString("hg_platform_network_error") + msg
        }
        ToastManager.show(ctx(), errorMsg)
    }


    protected fun dismissSelf(code: Int, bundle: Bundle?) {
        // Dismissal is requested before the result is delivered, so the callback runs with the
        // page already closing.
        this.dismissAllowingStateLoss()
        mFragmentResultCallback?.onFragmentResult(code,bundle)
    }

    /**
     * LoginManager.loginCallback is read on each call, so a null callback makes this do nothing;
     * both tokens default to empty strings.
     */
    @JvmOverloads
    protected fun notifyGameCallBack(code: Int, oauth2Code:String = "", oauth2Token:String = "") {
        LoginManager.loginCallback?.onHGSDKLoginResult(code, oauth2Code, oauth2Token)
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        // Only entering multi-window mode ends the page; leaving it does nothing.
        if (isNeedHandleErrorCase() && isInMultiWindowMode) {
            notifyGameCallBack(1)
            dismissAllowingStateLoss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isNeedHandleErrorCase()) {
            // Any change that leaves the orientation equal to SDKConst.mOrientation is ignored; a
            // rotation away from it reports 1 and closes the page.
            if (newConfig.orientation == SDKConst.mOrientation) {
                return
            }
            notifyGameCallBack(1)
            dismissAllowingStateLoss()
        }
    }

    override fun notifyGameCallBackIfUnexpectedFinish(msg: String) {
        super.notifyGameCallBackIfUnexpectedFinish(msg)
        if (!isNeedHandleErrorCase()) {
            return
        }
        notifyGameCallBack(1)
    }

    /**
     * Returning false turns off all three error paths above.
     */
    open fun isNeedHandleErrorCase(): Boolean {
        return true
    }

}
