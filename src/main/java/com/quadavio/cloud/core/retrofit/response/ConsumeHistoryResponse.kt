/*
 * Wraps a consume history page under the data key, and a missing key leaves an empty page.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class ConsumeHistoryResponse(
    @SerializedName("data")
    val data: ConsumeHistoryData = ConsumeHistoryData(),
) : BaseGameResponse()
