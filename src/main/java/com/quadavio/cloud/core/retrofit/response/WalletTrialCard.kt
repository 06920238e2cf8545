/*
 * Holds a trial card's expiry in seconds, zero when the key is absent.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class WalletTrialCard(
    @SerializedName("expire_time_seconds")
    val expireTime: Long = 0L
)
