package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * 网络框架rxjava统一的错误数据类
 */
data class ResponseErrorData(
    /**
     * 开始维护时间
     */
    @SerializedName("maintenance_start_at")
    val startTime: Long = 0,
    /**
     * 维护结束时间
     */
    @SerializedName("maintenance_end_at")
    val endTime: Long = 0
)
