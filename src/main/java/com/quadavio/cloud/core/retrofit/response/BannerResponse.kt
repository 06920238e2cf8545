/*
 * Wraps banner data with the code, msg and error_data fields of BaseGameResponse.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class BannerResponse(
    @SerializedName("data")
    val data : BannerData? = null
) : BaseGameResponse()
