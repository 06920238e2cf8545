/*
 * Holds the node list under "node_list", which stays null when it is absent.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class GetNodeListData(
    @SerializedName("node_list")
    val nodeList: List<CloudNode>? = null,
)
