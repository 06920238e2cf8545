package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

/**
 * 码率配置。
 *
 * levelNormal 对应 "1080" 档位，levelPlus 对应 "1080Plus" 档位。
 */
data class BitrateRangeConfig(
    @SerializedName("1080") val levelNormal: BitrateLevelConfig = BitrateLevelConfig(),
    @SerializedName("1080Plus") val levelPlus: BitrateLevelConfig = BitrateLevelConfig(),
)
