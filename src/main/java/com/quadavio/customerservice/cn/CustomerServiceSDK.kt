/*
 * Singleton entry point of a customer-service SDK that stores configuration in
 * GlobalConfigManager, runs one-time initialization and opens the customer center. setContext must
 * come before initSync, which reads appContext; opening then requires SDKState to be
 * STATE_INIT_FINISH. The region setters also fill in a default language through setRegion. The
 * open calls report failures through the registered callback, while initSync returns its code.
 */
package com.quadavio.customerservice.cn

import android.content.Context
import android.text.TextUtils
import com.quadavio.customerservice.cn.config.GlobalConfigManager
import com.quadavio.customerservice.cn.core.CustomerCenterManager
import com.quadavio.customerservice.cn.core.SDKState
import com.quadavio.customerservice.cn.utils.ULog
import org.json.JSONObject

/**
 * 客服SDK对外接口
 */
object CustomerServiceSDK {
    val TAG: String = "CustomerServiceSDK"
    /**
     * Holds the application context obtained in setContext rather than the context passed in;
     * initSync returns -1 while it is null.
     */
    var appContext: Context? = null
    var customerServiceCallback: CustomerServiceCallback? = null

    fun getContext(): Context? {
        return appContext
    }

    fun setContext(context: Context) {
        ULog.d(TAG, "setContext()")
        appContext = context.applicationContext
    }

    /**
     * A null config leaves region and channel untouched. optString and optInt return defaults for
     * absent keys, so an object lacking "region" still overwrites the stored region.
     */
    fun setupGlobalConfig(globalConfig: JSONObject?) {
        if (globalConfig == null) {
            return
        }
        try {
            ULog.d(TAG, "setupGlobalConfig():globalConfig=$globalConfig")
            val region = globalConfig.optString("region")
            setRegion(region)
            val channel = globalConfig.optInt("channel")
            GlobalConfigManager.channel = channel
        } catch (e: Exception) {
            ULog.e(TAG, "setupGlobalConfig(): $e")
        }
    }

    fun setupSDKConfig(sdkEnv: String?, businessConfig: JSONObject?, extraConfig: JSONObject?) {
        // isEmpty treats null and "" alike, so only a non-empty env replaces the stored one.
        if (!TextUtils.isEmpty(sdkEnv)) {
            ULog.d(TAG, "setupSDKConfig():env=$sdkEnv")
            GlobalConfigManager.env = sdkEnv
        }
        if (null != businessConfig) {
            ULog.d(TAG, "setupSDKConfig():businessConfig=$businessConfig")
            GlobalConfigManager.setupSDKConfig(businessConfig)
        }

        if (null != extraConfig) {
            ULog.d(TAG, "setupSDKConfig():extraConfig=$extraConfig")
        }
    }

    /**
     * One-shot initialization: only a call made in STATE_NONE loads the local config and returns
     * 0. A call made during or after initialization returns SDK_CODE_OPEN_FAILED_OTHER_OPENED (3)
     * and does not reload.
     */
    fun initSync(): Int {
        ULog.d(TAG, "init()")
        val context = appContext ?: return -1
        var errorCode: Int
        // 0: 未初始化, 1: 初始化中, 2: 已初始化
        when (SDKState.state) {
            SDKState.STATE_NONE -> {
                SDKState.state = SDKState.STATE_INIT_ING
                if (!GlobalConfigManager.hasLocalConfigLoaded()) {
                    GlobalConfigManager.loadLocalConfig(context)
                }
                SDKState.state = SDKState.STATE_INIT_FINISH
                errorCode = 0
            }
            else -> {
                errorCode = SDK_CODE_OPEN_FAILED_OTHER_OPENED
            }
        }
        return errorCode
    }

    /**
     * Unlike setupGlobalConfig, this writes env even when it is null.
     */
    fun setupEnv(env: String?, region: String?, channel: Int, config: JSONObject) {
        ULog.d(TAG, "setupEnv():env：$env, region：$region, channel：$channel, config：$config")
        GlobalConfigManager.env = env
        setRegion(region)
        GlobalConfigManager.channel = channel
    }

    fun setupGlobalConfig(env: String?, globalConfig: JSONObject, businessConfig: JSONObject?) {
        ULog.d(TAG, "setupGlobalConfig():env：$env, globalConfig：$globalConfig")
        try {
            GlobalConfigManager.env = env
            val region = globalConfig.optString("region")
            setRegion(region)
            val channel = globalConfig.optInt("channel")
            GlobalConfigManager.channel = channel
        } catch (e: Exception) {
            ULog.e(TAG, "[setupGlobalConfig]: $e")
        }
    }

    /**
     * Fills in a language only when none is set: "cn" gives "zh-cn" and "sg" gives "en-us", while
     * region "sg" with language "fr" keeps "fr". Any other region, null included, is stored
     * without changing the language. Calling setLanguage first therefore prevents the default.
     */
    private fun setRegion(region: String?) {
        ULog.d(TAG, "setRegion()：region：$region")
        var language = GlobalConfigManager.language
        if (TextUtils.equals(region, "cn") && TextUtils.isEmpty(language)) {
            language = "zh-cn"
            GlobalConfigManager.language = language
        }
        if (TextUtils.equals(region, "sg") && TextUtils.isEmpty(language)) {
            language = "en-us"
            GlobalConfigManager.language = language
        }
        GlobalConfigManager.region = region
    }

    fun setLanguage(language: String) {
        ULog.d(TAG, "setLanguage():language:$language")
        GlobalConfigManager.language = language
    }

    fun setU8Token(u8Token: String) {
        ULog.d(TAG, "setU8Token()")
        GlobalConfigManager.u8Token = u8Token
    }

    fun setServerId(serverId: String) {
        ULog.d(TAG, "setServerId():serverId:$serverId")
        GlobalConfigManager.serverId = serverId
    }

    fun registerCustomerServiceCallback(callback: CustomerServiceCallback?) {
        ULog.d(TAG, "registerCustomerServiceCallback()")
        customerServiceCallback = callback
    }

    /**
     * Checks run in order: a null context reports -1, STATE_NONE reports
     * SDK_CODE_OPEN_FAILED_NOT_INIT (2), and only STATE_INIT_FINISH opens the center. In
     * STATE_INIT_ING nothing runs and no code is reported.
     */
    fun openCustomerService(context: Context?) {
        ULog.d(TAG, "openCustomerService()")
        if (context == null) {
            customerServiceCallback?.onResult(-1)
            return
        }
        if (SDKState.state == SDKState.STATE_NONE) {
            customerServiceCallback?.onResult(SDK_CODE_OPEN_FAILED_NOT_INIT)
            return
        }
        if (SDKState.state == SDKState.STATE_INIT_FINISH) {
            CustomerCenterManager.openCustomerService(context)
        }
    }

    fun openCustomerServiceWithGameName(context: Context?, gameName: String?) {
        ULog.d(TAG, "openCustomerService()")
        if (context == null) {
            customerServiceCallback?.onResult(-1)
            return
        }
        // A bad name is reported before the state check, so an uninitialised SDK given an empty
        // name reports 5, not 2.
        if(gameName == null || gameName.isEmpty()){
            customerServiceCallback?.onResult(SDK_CODE_OPEN_FAILED_PARAM_ERROR)
            return
        }
        if (SDKState.state == SDKState.STATE_NONE) {
            customerServiceCallback?.onResult(SDK_CODE_OPEN_FAILED_NOT_INIT)
            return
        }
        if (SDKState.state == SDKState.STATE_INIT_FINISH) {
            CustomerCenterManager.openCustomerServiceWithGameName(context, gameName)
        }
    }
}
