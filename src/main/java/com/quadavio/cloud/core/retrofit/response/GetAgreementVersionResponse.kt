/*
 * Wraps GetAgreementVersionData under "data", defaulting to an empty instance, and extends
 * BaseU8Response.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class GetAgreementVersionResponse(
    @SerializedName("data")
    val data: GetAgreementVersionData = GetAgreementVersionData()
) : BaseU8Response()
