package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * Represents a group of banners at a specific placement location.
 */
data class BannerGroup(
    @SerializedName("placement")
    val placement: Int = 0,

    @SerializedName("version")
    val version: String = "",

    @SerializedName("list")
    val list: List<BannerItem>? = null
)
