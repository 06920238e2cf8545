/*
 * Lists gamepad brands; UNKNOWN covers any brand not otherwise listed.
 */
package com.quadavio.cloud.cloudgame.gamepad

/**
 * 手柄品牌枚举
 */
enum class Brand {
    PS,
    XBOX,
    NINTENDO,
    UNKNOWN
}
