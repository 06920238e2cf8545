/*
 * Wraps TokenByChannelTokenData as a BaseU8Response, with an empty instance as the constructor
 * default.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class TokenByChannelTokenResponse(
    @SerializedName("data") val data: TokenByChannelTokenData = TokenByChannelTokenData()
) : BaseU8Response()
