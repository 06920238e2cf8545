/*
 * Carries the remaining free time in seconds, which defaults to zero.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class FreeTime(
    @SerializedName("left_time_seconds")
    val leftTime: Long = 0,
)
