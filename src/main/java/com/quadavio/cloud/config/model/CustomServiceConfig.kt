/*
 * Holds one Gson-mapped flag for landscape support, off by default.
 */
package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

data class CustomServiceConfig(
    @SerializedName("isSupportLandscape")
    val isSupportLandscape: Boolean = false,
)
