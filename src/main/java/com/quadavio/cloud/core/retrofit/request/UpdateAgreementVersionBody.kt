/*
 * Request body Gson writes as a JSON object holding one token string.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UpdateAgreementVersionBody(
    @SerializedName("token")
    val token: String = ""
) : Serializable
