package com.quadavio.cloud.core.data

import com.quadavio.cloud.config.AppEnv
import com.quadavio.cloud.core.tools.data.HawkWrapper
import java.util.concurrent.ConcurrentHashMap

/**
 * Flags kept in Hawk: the splash agreement and, per environment, whether the one-channel json is
 * disabled by the remote config. The one-channel flag is read once at start
 * (initOneChannelJsonDisabled); a flag saved later takes effect at the next start.
 */
class LocalDataSource private constructor() {

    private val oneChannelJsonDisabled = ConcurrentHashMap<AppEnv, Boolean>()

    var agreeSplash: Boolean
        get() = HawkWrapper.get(HawkWrapper.KEY_IS_USER_AGREE_SPLASH, false)
        set(value) {
            HawkWrapper.put(HawkWrapper.KEY_IS_USER_AGREE_SPLASH, value)
        }

    fun isAgreeSplash(): Boolean = agreeSplash

    fun initOneChannelJsonDisabled(env: AppEnv) {
        oneChannelJsonDisabled[env] = HawkWrapper.get(oneChannelKey(env), false)
    }

    fun isOneChannelJsonDisabled(env: AppEnv): Boolean = oneChannelJsonDisabled[env] ?: false

    fun saveOneChannelJsonDisabled(env: AppEnv, disabled: Boolean) {
        HawkWrapper.put(oneChannelKey(env), disabled)
    }

    private fun oneChannelKey(env: AppEnv) = "${HawkWrapper.KEY_DISABLE_ONE_CHANNEL_JSON}_${env.value}"

    companion object {
        @JvmField
        val INSTANCE = LocalDataSource()
    }
}
