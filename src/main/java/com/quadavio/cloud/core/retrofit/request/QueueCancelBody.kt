package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName

/**
 * @param sessionId Session whose queue is cancelled.
 */
data class QueueCancelBody(
    @SerializedName("session_id")
    val sessionId: String
)
