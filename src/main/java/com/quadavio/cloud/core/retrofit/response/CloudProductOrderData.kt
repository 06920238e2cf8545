/*
 * Order result holding the sign_params string and out_order_id, both empty when absent.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class CloudProductOrderData(
    @SerializedName("sign_params") val signParams: String = "",
    @SerializedName("out_order_id") val outOrderId: String = ""
)
