/*
 * Builds localized display strings for the game settings wallet from card expiry times,
 * remaining-minute counts and the session start time. Expiry values go through
 * resolveRemainingSeconds, which reads large values as absolute epoch seconds measured against
 * server time and small ones as a remaining duration already. buildPlayCardUiTexts uses that
 * result for the pay and trial cards to choose a label, value and action, with the pay card taking
 * precedence. Minute and day counts are rounded up, while the days-and-hours line rounds down, and
 * every string comes from resources through UiUtils.
 */
package com.quadavio.cloud.cloudgame.view

import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.core.model.BillingAssetType
import com.quadavio.cloud.core.retrofit.response.FreeTime
import com.quadavio.cloud.core.retrofit.response.PayTime
import com.quadavio.cloud.core.retrofit.response.WalletPayCard
import com.quadavio.cloud.core.retrofit.response.WalletTrialCard
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.core.tools.UiUtils

object GameSettingWalletUiHelper {
    private const val SECONDS_PER_MINUTE = 60
    private const val SECONDS_PER_HOUR = 3600
    private const val SECONDS_PER_DAY = 86400
    private const val ONE_HOUR_SECONDS = 3600
    private const val DURATION_MAX_DISPLAY_MINUTES = 9999999
    /**
     * Expiry values above this are treated as epoch seconds, values at or below it as a seconds
     * count.
     */
    private const val UNIX_TIMESTAMP_THRESHOLD_SECONDS = 1_000_000_000L

    private fun resolveRemainingSeconds(expireTimeSeconds: Long): Long {
        // Zero or negative expiry means no time left, so the card counts as absent.
        if (expireTimeSeconds <= 0L) return 0L
        val serverNow = DateUtils.currentServerTimeSeconds()
        // E.g. an expiry equal to server now plus 7200 gives 7200, and a past epoch gives 0; a raw
        // 7200 is returned unchanged.
        return if (expireTimeSeconds > UNIX_TIMESTAMP_THRESHOLD_SECONDS) {
            (expireTimeSeconds - serverNow).coerceAtLeast(0L)
        } else {
            expireTimeSeconds
        }
    }

    private fun trialRemainSecondsToDaysCeil(remainSeconds: Long): Int {
        if (remainSeconds <= 0L) return 0
        // Rounds up to whole days: 90000 s gives (90000 + 86399) / 86400 = 2.
        return ((remainSeconds + SECONDS_PER_DAY - 1L) / SECONDS_PER_DAY).toInt()
    }

    fun formatRemainingMinutesCeil(leftTimeSeconds: Long): String {
        // A negative count shows the unknown text instead of a number.
        if (leftTimeSeconds < 0L) {
            return UiUtils.getString(R.string.setting_duration_minutes_unknown)
        }
        // Rounds up: 61 s gives 2 minutes, 60 s gives 1, 0 s gives 0.
        val minutes = (leftTimeSeconds + SECONDS_PER_MINUTE - 1L) / SECONDS_PER_MINUTE
        // Counts past the display cap show the overflow text rather than a long number.
        if (minutes > DURATION_MAX_DISPLAY_MINUTES) {
            return UiUtils.getString(R.string.setting_duration_minutes_overflow)
        }
        return UiUtils.getStringFormat(R.string.setting_duration_minutes_format, minutes)
    }

    fun formatPayTimeDisplayText(payTime: PayTime): String =
        formatRemainingMinutesCeil(payTime.leftTime)

    fun formatFreeTimeDisplayText(freeTime: FreeTime): String =
        formatRemainingMinutesCeil(freeTime.leftTime)

    fun formatPlayedMinutesFromSession(startAtMillis: Long): String {
        // A missing or non-positive start shows 0 minutes played.
        if (startAtMillis <= 0L) {
            return UiUtils.getStringFormat(R.string.setting_play_time, 0)
        }
        // The start is in milliseconds but server time is in seconds, so convert before
        // subtracting; a start after server now clamps to 0.
        val startSeconds = startAtMillis / 1000L
        val nowSeconds = DateUtils.currentServerTimeSeconds()
        val elapsedSeconds = (nowSeconds - startSeconds).coerceAtLeast(0L)
        // Rounds up, so 30 s played already shows 1 minute.
        val minutes = ((elapsedSeconds + SECONDS_PER_MINUTE - 1L) / SECONDS_PER_MINUTE).toInt()
        return UiUtils.getStringFormat(R.string.setting_play_time, minutes)
    }

    private fun formatPlayCardRemainLine(remainingSeconds: Long): String {
        // No remaining time yields an empty line.
        if (remainingSeconds <= 0L) return ""
        // Anything under an hour shows one fixed text instead of 0 days 0 hours.
        if (remainingSeconds < ONE_HOUR_SECONDS) {
            return UiUtils.getString(R.string.setting_play_card_remain_under_one_hour)
        }
        // Rounds down: 97200 s gives 1 day and (97200 - 86400) / 3600 = 3 hours.
        val days = (remainingSeconds / SECONDS_PER_DAY).toInt()
        val hours = ((remainingSeconds % SECONDS_PER_DAY) / SECONDS_PER_HOUR).toInt()
        return UiUtils.getStringFormat(R.string.setting_play_card_remain_days_hours, days, hours)
    }

    fun buildPlayCardUiTexts(payCard: WalletPayCard, trialCard: WalletTrialCard): PlayCardUiTexts {
        val labelPay = UiUtils.getString(R.string.setting_play_card)
        val labelTrial = UiUtils.getString(R.string.setting_trial_card)
        val labelFallbackSuffix = UiUtils.getString(R.string.setting_play_card_label_fallback_suffix)
        val valuePlayIdle = UiUtils.getString(R.string.setting_play_card_not_activated)
        val valueRenew = UiUtils.getString(com.quadavio.cloud.coreui.R.string.main_renew)
        val valueOpen = UiUtils.getString(R.string.setting_play_card_open)

        // Both negative is checked before resolving, since resolveRemainingSeconds would turn
        // negatives into 0 and fall through to the not-activated case; this returns the
        // fallback-suffixed label with an empty value.
        if (payCard.expireTime < 0L && trialCard.expireTime < 0L) {
            return PlayCardUiTexts(
                playCardLabel = labelPay + labelFallbackSuffix,
                playCardValue = "",
                playCardAction = valueRenew,
                isTrialActive = false,
            )
        }

        val payRemainingSeconds = resolveRemainingSeconds(payCard.expireTime)
        val trialRemainingSeconds = resolveRemainingSeconds(trialCard.expireTime)
        val hasPayCard = payRemainingSeconds > 0L
        val hasTrialCard = trialRemainingSeconds > 0L

        // Pay time wins over trial time; with both, the pay line gets a trial-days suffix, only
        // the trial-only case sets isTrialActive, and with neither the value says not activated
        // and the action becomes open.
        return when {
            hasPayCard && hasTrialCard -> {
                val trialDays = trialRemainSecondsToDaysCeil(trialRemainingSeconds)
                val suffix = UiUtils.getStringFormat(
                    R.string.setting_play_card_remain_plus_trial_days,
                    trialDays,
                )
                PlayCardUiTexts(
                    playCardLabel = labelPay,
                    playCardValue = formatPlayCardRemainLine(payRemainingSeconds) + suffix,
                    playCardAction = valueRenew,
                    isTrialActive = false,
                )
            }
            hasPayCard -> PlayCardUiTexts(
                playCardLabel = labelPay,
                playCardValue = formatPlayCardRemainLine(payRemainingSeconds),
                playCardAction = valueRenew,
                isTrialActive = false,
            )
            hasTrialCard -> PlayCardUiTexts(
                playCardLabel = labelTrial,
                playCardValue = formatPlayCardRemainLine(trialRemainingSeconds),
                playCardAction = valueRenew,
                isTrialActive = true,
            )
            else -> PlayCardUiTexts(
                playCardLabel = labelPay,
                playCardValue = valuePlayIdle,
                playCardAction = valueOpen,
                isTrialActive = false,
            )
        }
    }

    fun buildCurrentConsumptionTypeLabel(billingAssetTypeWire: Int): String {
        // PAY_TOKENS, UNSPECIFIED and a null result from fromWireValue all share the fallback
        // label.
        val labelRes = when (BillingAssetType.fromWireValue(billingAssetTypeWire)) {
            BillingAssetType.PLAY_CARD -> R.string.setting_consumption_type_play_active
            BillingAssetType.TRIAL_PLAY_CARD -> R.string.setting_consumption_type_trial_active
            BillingAssetType.PAY_MINUTES -> R.string.setting_consumption_type_using_pay
            BillingAssetType.FREE_MINUTES -> R.string.setting_consumption_type_using_free
            BillingAssetType.PAY_TOKENS,
            BillingAssetType.UNSPECIFIED,
            null -> R.string.setting_consumption_type_fallback
        }
        return UiUtils.getString(labelRes)
    }
}
