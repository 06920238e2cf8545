package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * Represents an individual banner item.
 */
data class BannerItem(
    @SerializedName("id")
    val id: Long = 0L,

    @SerializedName("image_url")
    val imageUrl: String = "",

    @SerializedName("action_type")
    val actionType: Int = 0,

    @SerializedName("action_target")
    val actionTarget: String = "",

    @SerializedName("display_duration_seconds")
    val displayDurationSeconds: Int = 0,

    @SerializedName("description_enabled")
    val descriptionEnabled: Boolean = false,

    @SerializedName("description_title")
    val descriptionTitle: String = "",

    @SerializedName("description_content")
    val descriptionContent: String = ""
)
