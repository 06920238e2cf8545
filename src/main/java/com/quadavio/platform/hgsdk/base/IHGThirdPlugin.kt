package com.quadavio.platform.hgsdk.base

import android.app.Activity
import android.content.Context

import com.quadavio.platform.hgsdk.module.pay.bean.PaymentInfo

import org.json.JSONObject

/**
 * Defines the contract a channel plugin implements for the SDK: initialisation, login, preparing
 * order parameters, payment and post-login steps, with results returned through callbacks. It also
 * exposes the plugin's check API, pay channel and channel name. Activity and application creation
 * hooks and extra request headers have empty defaults.
 */
abstract class IHGThirdPlugin {

    /**
     * The default never calls the listener, so callers get no device id unless a plugin overrides
     * this.
     */
    open fun registerDeviceIdListener(listener: (result: String) -> Unit) {}

    abstract fun init(context: Context)

    abstract fun login(activity: Activity)

    abstract fun shouldInterceptAbandonLogin(activity: Activity): Boolean

    abstract fun prepareCreateOrderParam(
        context: Context,
        listener: (code: Int, message: String, payParam: JSONObject) -> Unit
    )

    abstract fun pay(
        activity: Context,
        payInfo: PaymentInfo,
        params: JSONObject,
        session: (success: Boolean, code: Int, message: String, orderno: String) -> Unit
    )

    /**
     * By default it reports success at once, with code 0 and an empty message.
     */
    open fun afterLogin(activity: Context, listener: (code: Int, message: String) -> Unit) {
        listener.invoke(0, "")
    }

    abstract fun getCheckApi(): String

    abstract fun getPayChannel(): String

    abstract fun getPluginChannelName(): String

    open fun onActivityCreate(activity: Activity) {
    }

    open fun onApplicationCreate(application: Context) {
    }

    /**
     * Returns a new empty map on each call unless overridden.
     */
    open fun getPluginHeaders(): HashMap<String, String> {
        return HashMap()
    }
}
