/*
 * Request body sent by OneChannelLoginHelper to exchange a channel token, and its JSON keys match
 * the property names. The nested channelToken carries the OAuth2 code.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TokenByChannelTokenBody(
    @SerializedName("type")
    val type: Int,
    @SerializedName("platform")
    val platform: Int,
    @SerializedName("appCode")
    val appCode: String,
    @SerializedName("channelMasterId")
    val channelMasterId: Int,
    @SerializedName("channelToken")
    val channelToken: ChannelTokenBody  // 登录渠道服务器拿到的oauth2授权码
) : Serializable
