package com.quadavio.cloud.core.model

import com.quadavio.cloud.core.retrofit.response.FreeTime
import com.quadavio.cloud.core.retrofit.response.PayTime
import com.quadavio.cloud.core.retrofit.response.WalletPayCard
import com.quadavio.cloud.core.retrofit.response.WalletTrialCard

/**
 * Wallet snapshot model.
 */
data class WalletInfoModel(
    val payCard: WalletPayCard = WalletPayCard(),
    val trialCard: WalletTrialCard = WalletTrialCard(),
    val freeTime: FreeTime = FreeTime(),
    val payTime: PayTime = PayTime(),
    val snapShotTime: Long = 0L
)
