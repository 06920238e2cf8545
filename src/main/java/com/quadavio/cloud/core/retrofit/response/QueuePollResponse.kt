/*
 * Wraps one queue poll's QueuePollInfo and its request id as a BaseGameResponse.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class QueuePollResponse(
    @SerializedName("data") val data: QueuePollInfo,
    @SerializedName("request_id") val requestId: String = ""
) : BaseGameResponse()
