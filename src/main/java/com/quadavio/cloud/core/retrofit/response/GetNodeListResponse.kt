/*
 * Wraps GetNodeListData under "data"; unlike the sibling responses, it has no default.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class GetNodeListResponse(
    @SerializedName("data")
    val data: GetNodeListData,
) : BaseGameResponse()
