package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Delivery status request body.
 * @param outOrderId Order ID.
 */
data class CloudProductDeliveryStatusBody(
    @SerializedName("out_order_id")
    val outOrderId: String
) : Serializable
