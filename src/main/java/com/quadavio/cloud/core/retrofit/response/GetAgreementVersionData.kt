/*
 * Describes agreement status: an AgreementUrl holder, whether the user has authorized it, whether
 * it is the latest user agreement, and a nullable list of updated agreement strings.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class GetAgreementVersionData(
    @SerializedName("agreementUrl")
    val agreementUrl: AgreementUrl = AgreementUrl(),
    @SerializedName("authorized")
    val authorized: Boolean = false,
    @SerializedName("isLatestUserAgreement")
    val isLatestUserAgreement: Boolean = false,
    @SerializedName("updatedAgreement")
    val updatedAgreement: List<String>? = null
)
