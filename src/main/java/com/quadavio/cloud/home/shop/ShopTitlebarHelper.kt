/*
 * Turns a wallet model into the shop title bar's card label and icon, and into the protocol line
 * showing minutes left. buildCardDisplay converts each card's expiry into remaining seconds
 * through remainingSeconds, picks which card to show, and formats the time through
 * formatRemainText. buildProtocolText works only from payTime.leftTime. All text comes from string
 * resources through UiUtils.
 */
package com.quadavio.cloud.home.shop

import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.home.R

object ShopTitlebarHelper {

    private const val SECONDS_PER_MINUTE = 60L
    private const val MINUTES_OVERFLOW_THRESHOLD = 9_999_999L
    private const val SECONDS_PER_HOUR = 3_600L
    private const val SECONDS_PER_DAY = 86_400L
    /**
     * Expiry values above this are read as absolute epoch seconds and compared with server time;
     * smaller positive values are taken as seconds already remaining.
     */
    private const val UNIX_TIMESTAMP_THRESHOLD_SECONDS = 1_000_000_000L

    fun buildCardDisplay(wallet: WalletInfoModel): ShopTitlebarCard {
        val payCardRemainSeconds = remainingSeconds(wallet.payCard.expireTime)
        val trialRemainSeconds = remainingSeconds(wallet.trialCard.expireTime)
        val hasValidTrialCard = trialRemainSeconds > 0L

        // A valid pay card wins even when the trial card has more time left; with neither valid,
        // the not-opened text still uses the pay-card icon.
        return when {
            // payCard 有效：优先级最高
            payCardRemainSeconds > 0L -> ShopTitlebarCard(
                text = formatRemainText(payCardRemainSeconds),
                iconResId = com.quadavio.cloud.coreui.R.drawable.cloud_game_play_card_icon
            )
            hasValidTrialCard -> ShopTitlebarCard(
                text = formatRemainText(trialRemainSeconds),
                iconResId = com.quadavio.cloud.coreui.R.drawable.cloud_game_trial_card_icon
            )
            else -> ShopTitlebarCard(
                text = UiUtils.getString(R.string.shop_card_status_not_opened),
                iconResId = com.quadavio.cloud.coreui.R.drawable.cloud_game_play_card_icon
            )
        }
    }

    fun buildProtocolText(wallet: WalletInfoModel): String {
        val remainSeconds = wallet.payTime.leftTime.coerceAtLeast(0)
        val remainMinutes = remainSeconds / SECONDS_PER_MINUTE
        // Example: a leftTime of 600,000,000 seconds gives 10,000,000 minutes, which is above
        // 9,999,999, so the overflow string replaces the number; a negative leftTime is clamped to
        // 0 and shows "0".
        val valueText = if (remainMinutes > MINUTES_OVERFLOW_THRESHOLD) {
            UiUtils.getString(R.string.shop_protocol_overflow)
        } else {
            remainMinutes.toString()
        }
        return UiUtils.getStringFormat(R.string.shop_protocol_remain_minutes_format, valueText)
    }

    private fun formatRemainText(remainSeconds: Long): String {
        // Only called with a positive value, so this covers 1 to 3,599 seconds, where the day/hour
        // format would read as zero days and zero hours.
        if (remainSeconds < SECONDS_PER_HOUR) {
            return UiUtils.getString(R.string.shop_card_status_remain_under_one_hour)
        }

        // Minutes are dropped, not rounded: 90,000 seconds gives days = 1 and hours = 3,600 /
        // 3,600 = 1.
        val days = (remainSeconds / SECONDS_PER_DAY).toInt()
        val hours = ((remainSeconds % SECONDS_PER_DAY) / SECONDS_PER_HOUR).toInt()
        return UiUtils.getStringFormat(R.string.shop_card_status_remain_format, days, hours)
    }

    private fun remainingSeconds(expireTimeSeconds: Long): Long {
        // Zero or negative means no card, and buildCardDisplay treats a result of 0 as not valid.
        if (expireTimeSeconds <= 0L) return 0L

        // Example: an expiry of 2,000,000,000 with server time 1,999,996,400 gives 3,600; an
        // expiry already in the past clamps to 0.
        return if (expireTimeSeconds > UNIX_TIMESTAMP_THRESHOLD_SECONDS) {
            (expireTimeSeconds - DateUtils.currentServerTimeSeconds()).coerceAtLeast(0L)
        } else {
            expireTimeSeconds
        }
    }
}
