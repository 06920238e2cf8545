package com.quadavio.cloud.cloudgame.gamepad

/**
 * 手柄连接信息
 */
data class GamepadInfo(
    val index: Int,
    val gamepadType: Int,
    val gamepadControlType: Int,
    val connectStatus: Int,
)
