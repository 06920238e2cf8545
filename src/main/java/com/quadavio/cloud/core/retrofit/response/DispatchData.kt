/*
 * Carries the dispatch answer for a cloud session: its id and status, queue size, seat number and
 * estimated wait, plus a queuing token and an SDK message.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * userLevel falls back to UserLevel.FREE_TIME's type when the key is missing.
 */
data class DispatchData(
    @SerializedName("session_id")
    val sessionId: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("is_preopen")
    val isPreOpen: Int = 0,
    @SerializedName("queuing_size")
    val queuingSize: Int = 0,
    @SerializedName("queuing_seat_no")
    val queuingSeatNo: Int = 0,
    @SerializedName("estimated_wait_time")
    val waitTime: Int = 0,
    @SerializedName("user_level")
    val userLevel: Int = UserLevel.FREE_TIME.type,
    @SerializedName("queuing_token")
    val queuingToken: String = "",
    @SerializedName("sdk_msg")
    val sdkMsg: String = ""
)
