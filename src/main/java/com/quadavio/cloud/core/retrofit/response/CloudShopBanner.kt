/*
 * Holds one shop banner decoded by Gson from snake_case JSON keys, with its banner type, an image
 * URL and an optional activity description title and content.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class CloudShopBanner(
    @SerializedName("banner_type") val bannerType: Int = 0,
    @SerializedName("show_activity_description") val showActivityDescription: Boolean = false,
    @SerializedName("activity_description_title") val activityDescriptionTitle: String = "",
    @SerializedName("activity_description_content") val activityDescriptionContent: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
)
