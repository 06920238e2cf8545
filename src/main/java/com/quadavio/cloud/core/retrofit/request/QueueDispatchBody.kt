/*
 * Request body whose properties Gson writes under the snake_case keys in the annotations,
 * describing the node, stream settings and launch parameters. payType falls back to
 * QueuePayType.FreeType's value 1 when it is not given, so only PayType's 2 needs to be passed
 * explicitly.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class QueueDispatchBody(
    @SerializedName("node")
    val node: String,                           //  挂载点

    @SerializedName("resolution")
    val resolution: String,                      //  分辨率

    @SerializedName("codec_type")
    val codecType: Int,                          //  编码

    @SerializedName("bit_rate")
    val bitRate: Int,                            //  码率

    @SerializedName("fps")
    val fps: Int,                                //  帧率

    @SerializedName("biz_data")
    val bizData: String,                        //  业务参数

    @SerializedName("pay_type")
    val payType: Int = QueuePayType.FreeType.type, //  排队类型，见 QueuePayType

    @SerializedName("cmd_line")
    val cmdLine: String,                        //  启动参数

    @SerializedName("version")
    val version: String,                        //  版本号

) : Serializable
