/*
 * Gson-mapped security setting whose level defaults to "report" and whose block mask defaults to
 * 0.
 */
package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

data class SecurityConfig(
    @SerializedName("level")
    val level: String = "report",
    @SerializedName("blockMask")
    val blockMask: Int = 0,
)
