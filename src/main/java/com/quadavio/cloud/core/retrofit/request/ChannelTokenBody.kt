/*
 * Request body pairing an integer type with a token, which Gson serializes under the key code.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChannelTokenBody(
    @SerializedName("type")
    val type: Int,
    @SerializedName("code")
    val auth2Token: String,
) : Serializable
