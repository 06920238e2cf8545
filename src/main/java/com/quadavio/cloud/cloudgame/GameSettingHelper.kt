/*
 * Holds storage keys and defaults for game settings and reads the network state mode from the
 * HawkWrapper store. An older boolean setting is moved into the integer mode key the first time it
 * is read.
 */
package com.quadavio.cloud.cloudgame

import com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum
import com.quadavio.cloud.cloudgame.enums.FpsActiveEnum
import com.quadavio.cloud.cloudgame.enums.NetworkStateModeEnum
import com.quadavio.cloud.core.tools.data.HawkWrapper

object GameSettingHelper {
    const val KEY_OPEN_RESOLUTION_ENABLED = "OPEN_RESOLUTION_ENABLED"
    const val KEY_BITRATE = "SETTING_BITRATE"
    const val KEY_FPS = "SETTING_FPS"
    const val KEY_NETWORK_STATE_MODE = "SETTING_NETWORK_STATE_MODE"
    const val KEY_NETWORK_STATE = "SETTING_NETWORK_STATE"

    val DEFAULT_BITRATE: Int = BitrateActiveEnum.UHD.value
    val DEFAULT_FPS: Int = FpsActiveEnum.FPS_60.value
    val DEFAULT_NETWORK_STATE_MODE: Int = NetworkStateModeEnum.SIMPLE.value

    fun readNetworkStateMode(): Int {
        if (HawkWrapper.contains(KEY_NETWORK_STATE)) {
            // A stored true, or a failed read, maps to SIMPLE, and false maps to CLOSE. The result
            // is then written under the new key.
            val mode = runCatching {
                HawkWrapper.get<Boolean>(KEY_NETWORK_STATE, true)
            }.getOrDefault(true).let { networkState ->
                if (networkState) {
                    NetworkStateModeEnum.SIMPLE.value
                } else {
                    NetworkStateModeEnum.CLOSE.value
                }
            }
            HawkWrapper.put(KEY_NETWORK_STATE_MODE, mode)
            // Deleting the old key means this migration runs only once.
            HawkWrapper.delete(KEY_NETWORK_STATE)
            return mode
        }

        // If no value is stored, SIMPLE is returned.
        return HawkWrapper.get<Int>(
            KEY_NETWORK_STATE_MODE,
            DEFAULT_NETWORK_STATE_MODE
        )
    }
}
