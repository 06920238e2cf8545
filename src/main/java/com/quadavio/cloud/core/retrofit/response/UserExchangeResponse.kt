/*
 * Wraps a user exchange reply; data defaults to an empty UserExchangeData.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class UserExchangeResponse(
    @SerializedName("data")
    val data: UserExchangeData = UserExchangeData()
):BaseGameResponse()
