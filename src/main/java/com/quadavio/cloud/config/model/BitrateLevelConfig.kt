package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

/**
 * 单个分辨率档位下，各码率档位的码率范围配置。
 *
 * @property low 低码率档位的码率范围
 * @property standard 标准码率档位的码率范围
 * @property high 高码率档位的码率范围
 */
data class BitrateLevelConfig(
    @SerializedName("low") val low: BitrateModeRange = BitrateModeRange(4000, 1000),
    @SerializedName("standard") val standard: BitrateModeRange = BitrateModeRange(8000, 3000),
    @SerializedName("high") val high: BitrateModeRange = BitrateModeRange(10000, 4000),
)
