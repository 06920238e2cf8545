package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

/**
 * Business links from the remote config: the game page, the APK download and the about page.
 */
data class BusinessConfig(
    @SerializedName("gameUrl")
    val gameUrl: String = "",
    @SerializedName("apkUrl")
    val apkUrl: String = "",
    @SerializedName("aboutUrl")
    val aboutUrl: String = "",
)
