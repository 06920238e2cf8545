/*
 * Wraps a wallet info reply whose data may be null, its default.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class WalletInfoResponse(
    @SerializedName("data")
    val data: WalletEntry? = null
):BaseGameResponse()
