package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * 游戏服务响应
 */
open class BaseGameResponse(
    @SerializedName("code")
    override val code: Int = 0,
    @SerializedName("msg")
    override val msg: String = "",
    @SerializedName("error_data")
    override val errorData: ResponseErrorData? = null,
) :
    IGameResponse
