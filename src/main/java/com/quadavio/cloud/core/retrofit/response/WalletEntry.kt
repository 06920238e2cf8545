/*
 * Groups a wallet's pay card, trial card, free time and pay time sections with a snapshot time in
 * milliseconds; each missing section defaults to an empty object.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class WalletEntry(
    @SerializedName("play_card_info")
    val payCard: WalletPayCard = WalletPayCard(),
    @SerializedName("trial_card_info")
    val trialCard: WalletTrialCard = WalletTrialCard(),
    @SerializedName("free_time_info")
    val freeTime: FreeTime = FreeTime(),
    @SerializedName("pay_time_info")
    val payTime: PayTime = PayTime(),
    @SerializedName("snapshot_time_millis")
    val snapShotTime: Long = 0L
)
