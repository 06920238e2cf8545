/*
 * Request body Gson writes as JSON with three required strings keyed hg_token, u8_token and
 * epk_jwk.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserExchangeBody(
    @SerializedName("hg_token")
    val hgToken: String,
    @SerializedName("u8_token")
    val u8Token: String,
    @SerializedName("epk_jwk")
    val epkJwk: String,
) : Serializable
