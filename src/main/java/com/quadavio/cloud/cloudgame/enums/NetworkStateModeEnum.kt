/*
 * Three network-state modes, coded 0 (CLOSE) through 2 (DETAIL).
 */
package com.quadavio.cloud.cloudgame.enums

enum class NetworkStateModeEnum(val value: Int) {
    CLOSE(0),
    SIMPLE(1),
    DETAIL(2)
}
