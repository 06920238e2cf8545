/*
 * Enumerates the hidden, edge and dragging states of a floating ball.
 */
package com.quadavio.cloud.cloudgame.view

enum class FloatBallState {
    HIDDEN,
    EDGE,
    DRAGGING,
}
