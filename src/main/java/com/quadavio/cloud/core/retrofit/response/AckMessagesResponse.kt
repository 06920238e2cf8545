/*
 * Response extending BaseGameResponse with an optional data object, null when absent.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class AckMessagesResponse(
    @SerializedName("data")
    val data: AckMessagesData? = null,
) : BaseGameResponse()
