/*
 * Gson-mapped node entry that pairs a node's name and ID with an integer delay.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName

data class RequestNode(
    @SerializedName("node_name")
    val nodeName: String,           //  挂载点名
    @SerializedName("node_id")
    val nodeId: String,             //  挂载点ID
    @SerializedName("delay")
    val delay: Int                  //  挂载点延迟
)
