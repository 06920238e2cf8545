/*
 * Gson maps five camelCase JSON keys to strings; all default to empty, so a missing key yields an
 * empty string, not null.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class AgreementUrl(
    /** 用户服务协议 */
    @SerializedName("service")
    val service: String = "",
    /** 儿童隐私保护协议 */
    @SerializedName("childrenPrivacy")
    val childrenPrivacy: String = "",
    /** 隐私政策 */
    @SerializedName("privacy")
    val privacy: String = "",
    /** 第三方SDK 清单  */
    @SerializedName("thirdPartySdk")
    val thirdPartySdk: String = "",
    /** 协议更新 */
    @SerializedName("updateOverview")
    val updateOverview: String = "",
)
