/*
 * Turns the game-side left and right motor speeds (0..0xFFFF) into an Android amplitude of 1..255:
 * each speed is normalized, the two are combined with the chosen energy algorithm, then the dead
 * zone floor, the gamma curve and the scale are applied. coerced clamps the tuning values into
 * their allowed ranges.
 */
package com.quadavio.cloud.cloudgame.gamepad

import kotlin.math.pow
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

data class GameVibrationParams(
    val energyAlgorithm: EnergyAlgorithm = DEFAULT_ENERGY_ALGORITHM,
    val deadZone: Float = DEFAULT_DEAD_ZONE,
    val gamma: Float = DEFAULT_GAMMA,
    val scale: Float = DEFAULT_SCALE,
) {
    enum class EnergyAlgorithm {
        RMS,
        MAX,
        AVG,
    }

    /**
     * 将游戏侧双马达振幅合成为 Android 振幅。
     */
    fun toAmplitude(leftMotorSpeed: Int, rightMotorSpeed: Int): Int {
        val left = normalize(leftMotorSpeed)
        val right = normalize(rightMotorSpeed)
        val energy = when (energyAlgorithm) {
            EnergyAlgorithm.RMS -> sqrt((left * left + right * right) / 2f)
            EnergyAlgorithm.MAX -> max(left, right)
            EnergyAlgorithm.AVG -> (left + right) / 2f
        }

        // deadZone raises energy to a floor rather than cutting it: 0.1 with deadZone 0.2 becomes
        // 0.2. With the defaults, (0xFFFF, 0) gives RMS 0.707, then ^0.75 ≈ 0.771, then ×255 ≈
        // 197.
        val adjusted = max(energy, deadZone).pow(gamma) * scale
        // The last clamp keeps the result at least 1, so an energy of 0 still gives amplitude 1.
        return (adjusted.coerceIn(0f, 1f) * MAX_AMPLITUDE)
            .roundToInt()
            .coerceIn(MIN_AMPLITUDE, MAX_AMPLITUDE)
    }

    /**
     * energyAlgorithm is copied unchanged.
     */
    fun coerced(): GameVibrationParams {
        return copy(
            deadZone = deadZone.coerceIn(DEAD_ZONE_RANGE),
            gamma = gamma.coerceIn(GAMMA_RANGE),
            scale = scale.coerceIn(SCALE_RANGE),
        )
    }

    private fun normalize(motorSpeed: Int): Float {
        return (motorSpeed.toFloat() / MAX_MOTOR_SPEED).coerceIn(0f, 1f)
    }

    companion object {
        val DEFAULT_ENERGY_ALGORITHM = EnergyAlgorithm.RMS
        const val DEFAULT_DEAD_ZONE = 0.00f
        const val DEFAULT_GAMMA = 0.75f
        const val DEFAULT_SCALE = 1.0f

        val DEAD_ZONE_RANGE = 0f..0.2f
        val GAMMA_RANGE = 0.3f..1.5f
        val SCALE_RANGE = 0.1f..2.0f

        const val MAX_MOTOR_SPEED = 0xFFFF
        const val MAX_AMPLITUDE = 255
        const val MIN_AMPLITUDE = 1
    }
}
