package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Create order request body.
 * @param productCode Product code.
 * @param deviceProperties Static device properties.
 */
data class CloudProductOrderCreateBody(
    @SerializedName("product_code")
    val productCode: String,
    @SerializedName("static_properties")
    val deviceProperties: String,
) : Serializable
