/*
 * Gson-mapped sensor switches, with gravity off and vibration on by default.
 */
package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

data class SensorConfig(
    @SerializedName("gravity")
    val gravity: Boolean = false,
    @SerializedName("vibration")
    val vibration: Boolean = true,
)
