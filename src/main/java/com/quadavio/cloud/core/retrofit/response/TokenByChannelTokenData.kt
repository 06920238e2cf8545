/*
 * Gson model for the login payload, holding the server token, a new-user flag and the uid.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class TokenByChannelTokenData(
    /** 服务器登录令牌 */
    @SerializedName("token") val token: String = "",
    @SerializedName("isNew") val isNew: Boolean = false,
    /** 新版u8 id */
    @SerializedName("uid") val u8Id: String = "",
)
