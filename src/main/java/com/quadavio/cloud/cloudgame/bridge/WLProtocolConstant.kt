/*
 * Checks whether a numeric state is in a fixed set of supported states, and defines a disabling
 * sentinel value.
 */
package com.quadavio.cloud.cloudgame.bridge

/**
 * 常量
 */
object WLProtocolConstant {
    private val SUPER_RESOLUTION_SUPPORTED_STATES = setOf(2, 3)
    const val DISABLE_SUPER_RESOLUTION = -1
    fun isSuperResolutionSupported(state: Int): Boolean {
        return state in SUPER_RESOLUTION_SUPPORTED_STATES
    }
}
