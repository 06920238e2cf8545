/*
 * Holds one page of fetched messages, the acknowledged sequence number, and a flag saying whether
 * more pages exist.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class FetchMessagesData(
    @SerializedName("list")
    val list: List<ServerMessageItem>? = null,
    @SerializedName("acked_seq_no")
    val ackedSeqNo: String = "",
    @SerializedName("has_more")
    val hasMore: Boolean = false
)
