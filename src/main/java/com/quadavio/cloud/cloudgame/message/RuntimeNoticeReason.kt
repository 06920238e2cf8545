/*
 * Holds integer reason codes 1 to 5; isSilent is true only for codes 4 and 5 and false for any
 * other value.
 */
package com.quadavio.cloud.cloudgame.message

object RuntimeNoticeReason {
    const val DURATION_RUNNING_OUT_5_MIN = 1
    const val ASSET_TYPE_RUNNING_OUT_5_MIN = 2
    const val ASSET_TYPE_DEPLETED = 3
    const val GAME_START = 4
    const val ASSET_CONSUMPTION_SWITCH = 5

    fun isSilent(reason: Int): Boolean = reason == GAME_START || reason == ASSET_CONSUMPTION_SWITCH
}
