/*
 * Request body listing integer placements, which Gson serializes as placements.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BannerGetBody(
    @SerializedName("placements")
    val placements: List<Int>
) : Serializable
