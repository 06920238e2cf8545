package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName

/**
 * @param sessionId Current session ID.
 * @param payType Payment mode; defaults to QueuePayType.FreeType.type.
 */
data class ChangeQueueBody(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("pay_type")
    val payType: Int = QueuePayType.FreeType.type
)
