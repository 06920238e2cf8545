/*
 * Holds a cloud server URL and its app code, mapped by Gson.
 */
package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

data class CloudServerConfig(
    @SerializedName("serverUrl")
    val serverUrl: String = "",

    @SerializedName("serverAppCode")
    val serverAppCode: String = "",
)
