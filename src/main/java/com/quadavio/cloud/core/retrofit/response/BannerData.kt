package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * Root data class containing a list of banner groups.
 */
data class BannerData(
    @SerializedName("groups")
    val groups: List<BannerGroup>? = null
)
