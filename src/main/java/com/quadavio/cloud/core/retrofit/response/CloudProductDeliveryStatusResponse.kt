/*
 * Delivery-status reply; data stays null when the JSON omits it.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class CloudProductDeliveryStatusResponse(
    @SerializedName("data") val data: CloudProductDeliveryStatusData? = null
) : BaseGameResponse()
