package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * 队列相关请求响应数据
 */
data class QueueDispatchResponse(
    @SerializedName("data")
    val data: DispatchData,
    @SerializedName("request_id")
    val requestId: String = "",
) : BaseGameResponse()
