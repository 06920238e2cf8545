/*
 * Describes one page of consume history: the entries, plus the has_more flag and next_cursor used
 * to ask for the following page.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class ConsumeHistoryData(
    @SerializedName("has_more")
    val hasMore    : Boolean = false,
    @SerializedName("page_size")
    val pageSize   : Int = 0,
    @SerializedName("next_cursor")
    val nextCursor : Int = 0,
    @SerializedName("histories")
    val histories  : List<ConsumeHistoryEntry>? = null,
)
