package com.quadavio.cloud.cloudgame.gamepad

/**
 * 游戏输入模式。
 *
 *
 * 由 [GameVibrationManager] 按输入事件来源驱动切换，无法识别的输入源为 [UNKNOWN]。
 */
internal enum class GameInputMode {
    TOUCH,
    GAMEPAD,

    /** 按键鼠标 */
    KEY_MOUSE,
    /**
     * Used for virtual devices, events without a device and unmatched sources. It never moves
     * vibration ownership.
     */
    UNKNOWN,
}
