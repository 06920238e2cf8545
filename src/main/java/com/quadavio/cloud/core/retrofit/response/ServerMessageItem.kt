package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

import org.json.JSONObject

/**
 * SDK push长连消息实体类
 */
data class ServerMessageItem(
    /** 消息唯一id */
    @SerializedName("seq_no")
    val seqNo: String = "",
    /** 消息类型 */
    @SerializedName("data_type")
    val dataType: Int = 0,
    /** 数据 */
    @SerializedName("data")
    val data: JSONObject? = null,
    /** 原因 */
    @SerializedName("reason")
    val reason: Int = 0,
    /** 原因文案 */
    @SerializedName("reason_msg")
    val reasonMsg: String = "",
    /** 消息创建时间戳ms */
    @SerializedName("create_time_millis")
    val createTimeMillis: Long = 0L
)
