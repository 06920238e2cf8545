/*
 * Integer controller-type codes sent to the game; NONE (0) marks an unrecognised controller.
 */
package com.quadavio.cloud.cloudgame.gamepad

/**
 * 手柄类型
 */
enum class GamepadType(val value: Int) {
    XBox(11),
    PS4(12),
    PS5(13),
    NONE(0), // 这里是自定义的未定义手柄
}
