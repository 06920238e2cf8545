/*
 * Names the four screen edges a floating ball can rest against.
 */
package com.quadavio.cloud.cloudgame.view

enum class FloatBallEdge {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
}
