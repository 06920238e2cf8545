package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * QueuePoll矩阵对应的Response data体
 */
data class QueuePollInfo(
    /** 队列状态码 */
    @SerializedName("status") val status: Int = 0,
    /** 预测等待时间 */
    @SerializedName("estimated_wait_time") val waitTime: Int = 0,
    /** 队列总人数 */
    @SerializedName("queuing_size") val queueSize: Int = 0,
    /** 用户当前排队号 */
    @SerializedName("queuing_seat_no") val seatNo: Int = 0,
    /** SDK展示文案 */
    @SerializedName("sdk_msg") val sdkMsg: String = "",
    /** 用户等级 */
    @SerializedName("user_level") val userLevel: Int = UserLevel.FREE_TIME.type
)
