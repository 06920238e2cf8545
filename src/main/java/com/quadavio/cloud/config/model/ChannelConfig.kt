/*
 * Holds a channel's settings, mapped by Gson from the keys in each SerializedName annotation.
 * Since every parameter has a default, missing keys keep their defaults.
 */
package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName
import com.quadavio.cloud.config.AppEnv

/**
 * env defaults to the stable AppEnv value, and only gameEventLogAppId may be null.
 */
data class ChannelConfig(
    @SerializedName("env")
    val env: String = AppEnv.STABLE.value,

    @SerializedName("appCode")
    val appCode: String = "",

    @SerializedName("u8AppCode")
    val u8AppCode: String = "",

    @SerializedName("gameEventLogAppId")
    val gameEventLogAppId: String? = "",

    @SerializedName("disableOneChannelJson")
    val disableOneChannelJson: Boolean = false,
)
