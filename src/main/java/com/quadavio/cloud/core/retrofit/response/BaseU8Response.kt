package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * U8响应
 */
open class BaseU8Response(
    @SerializedName("status")
    override val status: Int = 0,
    @SerializedName("msg")
    override val msg: String = "",
    @SerializedName("type")
    override val type: String = ""
) : IU8Response
