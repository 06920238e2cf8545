package com.quadavio.platform.hgsdk.config

import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.utils.log.ULog
import org.json.JSONObject

/**
 * Session-scoped runtime snapshot for initLocal.
 * Holds the latest setupConfig snapshot plus the business config used by initLocal merge.
 */
object HGSDKSetupConfigV2 {
    private const val TAG = "SDKSetupConfigV2"

    private var globalConfig: JSONObject? = null
    private var businessConfig: JSONObject? = null
    private var extraConfig: JSONObject? = null
    private var initBusinessConfig: JSONObject? = null
    private var initConfigStarted: Boolean = false

    /**
     * Update global config.
     */
    fun setGlobalConfig(globalConfig: JSONObject?) {
        this.globalConfig = globalConfig
        safeLog("globalConfig", globalConfig)
    }

    /**
     * Update setupConfig in the current app session.
     */
    fun setSDKConfig(sdkEnv: String?, businessConfig: JSONObject?, extraConfig: JSONObject?) {
        this.businessConfig = businessConfig
        this.extraConfig = extraConfig

        // After init has started, the environment stays fixed for the session, while business and
        // extra configs are still replaced.
        if (initConfigStarted) {
            safeLog("setSDKConfig after init config started, keep current session snapshot")
        } else {
            try {
                SDKConst.UrlInfo.setEnvironment(sdkEnv)
            } catch (t: Throwable) {
                safeError("set sdkEnv failed", t)
            }
        }
        safeLog("businessConfig", businessConfig)
        safeLog("extraConfig", extraConfig)
    }

    /**
     * Freeze the business config used by initLocal for the rest of the current session.
     */
    fun markInitConfigStarted() {
        // Only the first call snapshots, so later setSDKConfig calls do not change what
        // getLocalConfig returns.
        if (initConfigStarted) {
            return
        }
        initBusinessConfig = businessConfig
        initConfigStarted = true
        safeLog("markInitConfigStarted")
    }

    /**
     * Read local config from setupConfig snapshot by business key.
     * Before initLocal starts, read the current setup snapshot.
     * After initLocal starts, read the business config frozen for initLocal.
     */
    fun getLocalConfig(key: String): JSONObject? {
        return try {
            // Before markInitConfigStarted this reads the latest setup config; afterwards it reads
            // the snapshot.
            val currentBusinessConfig = if (initConfigStarted) initBusinessConfig else businessConfig
            // Null when the key is absent or its value is not a JSON object.
            currentBusinessConfig?.optJSONObject(key)
        } catch (t: Throwable) {
            safeError("getLocalConfig failed", t)
            null
        }
    }

    private fun safeLog(label: String, jsonObject: JSONObject?) {
        try {
            safeLog("$label:${jsonObject?.toString() ?: "null"}")
        } catch (t: Throwable) {
            safeError("$label log failed", t)
        }
    }

    /**
     * Logging errors are swallowed so config updates never fail because of logging.
     */
    private fun safeLog(message: String) {
        try {
            ULog.longDebug(TAG, message)
        } catch (_: Throwable) {
        }
    }

    private fun safeError(message: String, t: Throwable) {
        try {
            ULog.e(TAG, message, t)
        } catch (_: Throwable) {
        }
    }
}
