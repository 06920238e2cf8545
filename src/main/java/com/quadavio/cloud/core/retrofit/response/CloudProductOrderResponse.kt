package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * 商品下单响应
 */
data class CloudProductOrderResponse(
    @SerializedName("data") val data: CloudProductOrderData? = null
) : BaseGameResponse()
