/*
 * Holds the user exchange reply's data fields that Gson maps by key; since every field has a
 * default, a key not sent keeps its default.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class UserExchangeData(
    @SerializedName("login_session_id")
    val sessionId:String = "",
    @SerializedName("hg_id")
    val hgId:String = "",
    @SerializedName("vlink_tenant_data")
    val tenant:String = "",
    @SerializedName("gender")
    val gender:Int = 2,
    @SerializedName("server_id")
    val serverId:String = "-1"
)
