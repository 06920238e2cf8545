/*
 * Converts a wallet snapshot into a WalletEntry by copying its four card and time fields;
 * snapShotTime is not passed.
 */
@file:JvmName("WalletInfoModelKt")

package com.quadavio.cloud.core.model

import com.quadavio.cloud.core.retrofit.response.WalletEntry

fun WalletInfoModel.toWalletEntry(): WalletEntry {
    return WalletEntry(
        payCard = this.payCard,
        trialCard = this.trialCard,
        freeTime = this.freeTime,
        payTime = this.payTime,
    )
}
