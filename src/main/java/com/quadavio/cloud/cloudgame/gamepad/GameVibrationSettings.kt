/*
 * Holds the vibration parameters; params always returns the defaults built at construction.
 */
package com.quadavio.cloud.cloudgame.gamepad

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GameVibrationSettings @Inject constructor() {

    private val _params: GameVibrationParams = GameVibrationParams()
    val params: GameVibrationParams
        get() = _params
    fun update(params: GameVibrationParams) {
        // 暂不保存参数，始终使用默认值
    }
}
