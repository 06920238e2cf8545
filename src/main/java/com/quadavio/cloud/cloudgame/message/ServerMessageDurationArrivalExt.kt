/*
 * Builds pop-layer display pieces from a duration arrival message: a localized prefix per reason
 * code, a single reward line, and a flag for the free time cap note. The reward path reads up to
 * four nested JSON objects from data and takes the first with a positive amount. That object goes
 * through buildDurationLine, which joins the amount and localized unit text via
 * formatDurationAmount. Localized text is loaded with UiUtils.getString.
 */
package com.quadavio.cloud.cloudgame.message

import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import com.quadavio.cloud.core.tools.UiUtils

/**
 * Reason prefix text for the pop layer; empty for unknown reasons.
 */
fun ServerMessageItem.resolveReasonPrefixTextForPopLayer(): String {
    // Codes 1 to 8 each map to their own prefix string. Any other code, such as 0 or 9, yields
    // null, which orEmpty turns into an empty string.
    val resId = when (reason) {
        1 -> R.string.server_message_reason_prefix_1
        2 -> R.string.server_message_reason_prefix_2
        3 -> R.string.server_message_reason_prefix_3
        4 -> R.string.server_message_reason_prefix_4
        5 -> R.string.server_message_reason_prefix_5
        6 -> R.string.server_message_reason_prefix_6
        7 -> R.string.server_message_reason_prefix_7
        8 -> R.string.server_message_reason_prefix_8
        else -> null
    }
    return resId?.let { id -> UiUtils.getString(id) }.orEmpty()
}

/**
 * Construct one reward line for duration arrival data (first entry with amount>0), return null if no reward.
 * Labels are loaded via [UiUtils.getString].
 */
fun ServerMessageItem.parseDurationArrivalRewardLineOrNull(): ServerMessageRewardLine? {
    // Missing data returns null before any logging happens.
    val d = data ?: return null
    val freeTime = d.optJSONObject("free_time")
    val payTime = d.optJSONObject("pay_time")
    val playCard = d.optJSONObject("play_card")
    val trialCard = d.optJSONObject("trial_card")
    cloudGameLogger.d("ServerMessageItemExt", "parseDurationArrivalRewardLineOrNull() free=$freeTime")

    // Priority is free_time, then pay_time, then play_card, then trial_card. For example,
    // free_time amount 0 with pay_time amount 30 and unit 2 gives the pay label and 30 followed by
    // the minutes text.
    return when {
        // Only the free time branch passes the reached-limit flag from data; the other three
        // always pass false.
        freeTime != null && freeTime.optInt(KEY_AMOUNT, 0) > 0 -> buildDurationLine(
            this,
            R.string.server_message_duration_label_free_time,
            freeTime.optInt(KEY_AMOUNT),
            freeTime.optInt(KEY_UNIT, UNIT_SECONDS),
            ServerMessageDurationIconType.FREE,
            d.optBoolean(KEY_FREE_TIME_REACHED_LIMIT, false)
        )
        payTime != null && payTime.optInt(KEY_AMOUNT, 0) > 0 -> buildDurationLine(
            this,
            R.string.server_message_duration_label_pay_time,
            payTime.optInt(KEY_AMOUNT),
            payTime.optInt(KEY_UNIT, UNIT_SECONDS),
            ServerMessageDurationIconType.PAID,
            false
        )
        playCard != null && playCard.optInt(KEY_AMOUNT, 0) > 0 -> buildDurationLine(
            this,
            R.string.server_message_duration_label_play_card,
            playCard.optInt(KEY_AMOUNT),
            playCard.optInt(KEY_UNIT, UNIT_SECONDS),
            ServerMessageDurationIconType.PAY_CARD,
            false
        )
        trialCard != null && trialCard.optInt(KEY_AMOUNT, 0) > 0 -> buildDurationLine(
            this,
            R.string.server_message_duration_label_trial_card,
            trialCard.optInt(KEY_AMOUNT),
            trialCard.optInt(KEY_UNIT, UNIT_SECONDS),
            ServerMessageDurationIconType.TRIAL_CARD,
            false
        )
        else -> null
    }
}

/**
 * Pop layer: whether to show the "free time limit reached" explanation.
 */
fun ServerMessageItem.showsDurationCapExplanationForPoplayer(): Boolean {
    // Mirrors the free_time branch of the reward line, so the note shows only for data_type 2 with
    // a positive free_time amount and the flag set.
    if (dataType != ServerMessageDataType.DURATION_ARRIVAL) {
        return false
    }
    val d = data ?: return false
    val freeTime = d.optJSONObject("free_time") ?: return false
    val amount = freeTime.optInt(KEY_AMOUNT, 0)
    if (amount <= 0) {
        return false
    }
    return d.optBoolean(KEY_FREE_TIME_REACHED_LIMIT, false)
}

/**
 * Shared by all four reward branches; it only resolves the label and formats the amount, without
 * checking its inputs.
 */
private fun buildDurationLine(
    item: ServerMessageItem,
    labelRes: Int,
    displayAmount: Int,
    unit: Int,
    iconType: ServerMessageDurationIconType,
    freeTimeExceeded: Boolean
): ServerMessageRewardLine {
    val label = UiUtils.getString(labelRes)
    val amountText = formatDurationAmount(displayAmount, unit)
    // unit stays empty because the unit text is already folded into quantity.
    return ServerMessageRewardLine(
        label = label,
        quantityText = amountText,
        unit = "",
        iconType = iconType,
        freeTimeReachedLimit = freeTimeExceeded
    )
}

private fun formatDurationAmount(amount: Int, unit: Int): String {
    // Units 1 to 4 append the seconds, minutes, hours or days text right after the number with no
    // space. Any other code, such as 7, gives just the number, for example "15".
    return when (unit) {
        UNIT_SECONDS -> {
            val unitText = UiUtils.getString(R.string.server_message_duration_unit_seconds)
            "$amount$unitText"
        }
        UNIT_MINUTES -> {
            val unitText = UiUtils.getString(R.string.server_message_duration_unit_minutes)
            "$amount$unitText"
        }
        UNIT_HOURS -> {
            val unitText = UiUtils.getString(R.string.server_message_duration_unit_hours)
            "$amount$unitText"
        }
        UNIT_DAYS -> {
            val unitText = UiUtils.getString(R.string.server_message_duration_unit_days)
            "$amount$unitText"
        }
        else -> {
            "$amount"
        }
    }
}

private const val KEY_AMOUNT = "amount"
private const val KEY_UNIT = "unit"
/**
 * Read from the top-level data object, not from inside free_time.
 */
private const val KEY_FREE_TIME_REACHED_LIMIT = "free_time_reached_the_limit"

// Time unit constants
private const val UNIT_SECONDS = 1
/**
 * Codes for the unit field of each duration object; a missing unit defaults to seconds.
 */
private const val UNIT_MINUTES = 2
private const val UNIT_HOURS = 3
private const val UNIT_DAYS = 4
