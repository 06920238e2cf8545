/*
 * Holds the ready-to-show colors and texts for the network panel, one value per field.
 */
package com.quadavio.cloud.cloudgame.utils

data class NetworkStateDisplay(
    val latencyColor: Int,
    val latencyText: String,
    val imageLevel: Int,
    val lossRate: String,
    val lossRateColor: Int,
    val bandWidth: String,
    val fps: String
)
