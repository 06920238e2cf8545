package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

/**
 * 码率配置。
 *
 * @property max 最大码率
 * @property min 最小码率
 */
data class BitrateModeRange(
    @SerializedName("max") val max: Int = 0,
    @SerializedName("min") val min: Int = 0,
)
