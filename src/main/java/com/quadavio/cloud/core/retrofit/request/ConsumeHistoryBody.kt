/*
 * Paged query body whose defaults are time 0, cursor 0, 30 items per page and an empty asset_types
 * list.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName

data class ConsumeHistoryBody(
    @SerializedName("latest_operate_at")
    val time: Long = 0,
    @SerializedName("cursor")
    val cursor: Int = 0,
    @SerializedName("page_size")
    val pageSize: Int = 30,
    @SerializedName("asset_types")
    val assetTypes: List<Int> = emptyList(),
)
