/*
 * Fetches the app config for the current environment and game, validates its channel section and
 * stores it in RuntimeConfigManager only if it passes. Each path ends in
 * IRemoteConfigFetchCallback.onFetchResult. It reports -1 when the repository has no service, the
 * HTTP error's code on failure, -2 with a reason for an invalid config, and 200 on success.
 */
package com.quadavio.cloud.core.retrofit.request

import com.quadavio.cloud.config.CloudGame
import com.quadavio.cloud.config.EnvironmentManager
import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.config.model.RemoteAppConfig
import com.quadavio.cloud.core.base.IRemoteConfigFetchCallback
import com.quadavio.cloud.core.coreLogger
import com.quadavio.cloud.core.data.RemoteConfigRepository
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.RetrofitBaseObserver

object RemoteConfigHelper {

    private const val TAG = "RemoteConfigHelper"
    private const val INVALID_CONFIG_CODE = -2

    /**
     * 发起远程配置拉取请求，结果通过 callback 回调
     */
    fun requestRemoteConfig(
        configServer: RemoteConfigRepository,
        callback: IRemoteConfigFetchCallback,
        traceId: String? = null
    ) {
        val service = configServer.service ?: run {
            callback.onFetchResult(false, -1, "configServer.service is null")
            return
        }

        val observer = object : RetrofitBaseObserver<RemoteAppConfig>() {
            override fun onFail(errorBean: HttpErrorBean) {
                coreLogger.d(TAG, "requestRemoteConfig() failed")
                callback.onFetchResult(false, errorBean.code, errorBean.msg)
            }

            override fun onSuccess(response: RemoteAppConfig) {
                // Validation runs before setRemoteConfig, so a config that lacks these fields
                // never replaces the one currently held.
                val invalidReason = validateChannelConfig(response, OneChannelConfigHelper.isEnabled())
                if (invalidReason != null) {
                    coreLogger.e(TAG, "requestRemoteConfig() invalid response: $invalidReason")
                    callback.onFetchResult(false, INVALID_CONFIG_CODE, invalidReason)
                    return
                }
                coreLogger.d(TAG, "requestRemoteConfig() success")
                RuntimeConfigManager.setRemoteConfig(response)
                callback.onFetchResult(true, 200, null)
            }
        }

        val env = EnvironmentManager.getGameConfigEnv(RuntimeConfigManager.getEnvironment())
        // Only CloudGame.U8Demo selects its own resource, and every other game reads
        // app_config_endfield.
        val resource = when (RuntimeConfigManager.getGame()) {
            CloudGame.U8Demo -> "app_config_u8demo"
            else -> "app_config_endfield"
        }

        RetrofitFactory.subscribe(
            observable = service.getAppConfig(env, "default", resource),
            observer = observer,
            traceId = traceId
        )
    }

    /**
     * Returns null when the config is acceptable and a reason string otherwise. A missing channel
     * always fails. With OneChannel config enabled the app codes are not checked, because
     * OneChannelLoginHelper then takes u8AppCode from OneChannelConfigHelper. For example, a blank
     * appCode yields "channel.appCode is blank" only when the flag is false.
     */
    internal fun validateChannelConfig(
        response: RemoteAppConfig,
        isOneChannelConfigEnabled: Boolean
    ): String? {
        val channel = response.channel ?: return "channel is null"
        if (isOneChannelConfigEnabled) return null
        if (channel.appCode.isNullOrBlank()) return "channel.appCode is blank"
        if (channel.u8AppCode.isNullOrBlank()) return "channel.u8AppCode is blank"
        return null
    }
}
