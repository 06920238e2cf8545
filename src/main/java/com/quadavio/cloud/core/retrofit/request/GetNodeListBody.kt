/*
 * Request body wrapping a list of RequestNode entries under node_list.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetNodeListBody(
    @SerializedName("node_list")
    val nodeList: List<RequestNode>
) : Serializable
