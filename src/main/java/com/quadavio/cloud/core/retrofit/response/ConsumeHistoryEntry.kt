/*
 * Holds one consume history record decoded by Gson: the operation time, the amount, the reason,
 * and integer asset and payment codes.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin emits a no-argument constructor and Gson leaves missing
 * keys at zero or empty.
 */
data class ConsumeHistoryEntry(
    @SerializedName("operate_time")
    val operateTime: Long = 0L,
    @SerializedName("operate_at")
    val operateAt: String = "",
    @SerializedName("operator")
    val operator: Int = 0,
    @SerializedName("pay_type")
    val payType: Int = 0,
    @SerializedName("reason")
    val reason: Int = 0,
    @SerializedName("reason_msg")
    val reasonMsg: String = "",
    @SerializedName("operate_amount")
    val operateAmount: Long = 0L,
    @SerializedName("asset_type")
    val assetType: Int = 0,
    @SerializedName("asset_unit")
    val assetUnit: Int = 0,
)
