/*
 * Wraps the shop payload from the JSON data key on BaseGameResponse.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class CloudShopResponse(
    @SerializedName("data")
    val data: CloudShopData? = null
) : BaseGameResponse()
