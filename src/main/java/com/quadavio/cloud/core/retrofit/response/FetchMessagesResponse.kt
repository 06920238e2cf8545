/*
 * Wraps FetchMessagesData under the "data" key and extends BaseGameResponse.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class FetchMessagesResponse(
    @SerializedName("data")
    val data: FetchMessagesData? = null
) : BaseGameResponse()
