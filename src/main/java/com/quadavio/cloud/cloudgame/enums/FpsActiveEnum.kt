/*
 * Two frame-rate options whose value equals the rate, 30 or 60.
 */
package com.quadavio.cloud.cloudgame.enums

enum class FpsActiveEnum(val value: Int) {
    FPS_30(30),
    FPS_60(60)
}
