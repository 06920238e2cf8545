/*
 * Gson model of an order's delivery status; every field has a default, so missing JSON keys give
 * empty, zero or false.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class CloudProductDeliveryStatusData(
    @SerializedName("out_order_id") val outOrderId: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("delivery_completed") val deliveryCompleted: Boolean = false,
    @SerializedName("is_conditional_grant") val isConditionalGrant: Boolean = false
)
