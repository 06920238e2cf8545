/*
 * Holds per-game remote settings read through Gson: a command-line template, a queue period of
 * 10000, and sensor and bitrate sub-configs. Since every parameter has a default, missing JSON
 * keys keep these defaults.
 */
package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

data class RemoteConfigGame(
    @SerializedName("cmdLine")
    val cmdLine: String = RemoteConfigProtocol.DEFAULT_CMD_LINE,
    @SerializedName("queuePeriod")
    val queuePeriod: Long = 10000L,
    @SerializedName("sensor")
    val sensor: SensorConfig = SensorConfig(),
    @SerializedName("bitrateRange")
    val bitrateRange: BitrateRangeConfig = BitrateRangeConfig(),
)
