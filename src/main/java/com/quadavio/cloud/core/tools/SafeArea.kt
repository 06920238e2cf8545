/*
 * Holds four integer insets, one for each edge: left, top, right and bottom.
 */
package com.quadavio.cloud.core.tools

data class SafeArea(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
)
