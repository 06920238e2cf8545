/*
 * Turns a runtime notice into display text. resolve first takes the server text from
 * resolveUiMessage. Only when that trims to empty does it pick a string resource by reason code.
 * For reasons 2 and 3, the choice comes from the current and next billing asset types in the
 * item's data JSON. When that pair matches no known transition, the legacy quota field is tried.
 * Any other reason, or no match at all, yields null.
 */
package com.quadavio.cloud.cloudgame.message

import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.core.model.BillingAssetType
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import com.quadavio.cloud.core.tools.UiUtils
import org.json.JSONObject

object RuntimeNoticeTextResolver {
    private const val KEY_CURRENT_BILLING_ASSET_TYPE = "current_billing_asset_type"
    private const val KEY_NEXT_BILLING_ASSET_TYPE = "next_billing_asset_type"
    private const val KEY_RUNTIME_NOTICE_QUOTA = "runtime_notice_quota"

    /**
     * Legacy quota codes, matched against the integer stored under KEY_RUNTIME_NOTICE_QUOTA.
     */
    private const val QUOTA_PLAY_CARD = 1
    private const val QUOTA_TRIAL_CARD = 2
    private const val QUOTA_PAY = 3
    private const val QUOTA_FREE = 4

    /**
     * Prefers the server text (body/message/content, then [ServerMessageItem.reasonMsg]).
     * If that is empty, falls back to built-in copy chosen by [ServerMessageItem.reason] and asset transition data.
     */
    fun resolve(item: ServerMessageItem): String? {
        // Trimming makes whitespace-only server text count as empty, so it falls through to the
        // built-in copy.
        val fromBody = item.resolveUiMessage().trim()
        if (fromBody.isNotEmpty()) return fromBody

        val data = item.data
        // Reasons 4 and 5, and any unknown code, reach the else branch and produce null.
        return when (item.reason) {
            RuntimeNoticeReason.DURATION_RUNNING_OUT_5_MIN ->
                UiUtils.getString(R.string.server_message_runtime_reason_1)
            RuntimeNoticeReason.ASSET_TYPE_RUNNING_OUT_5_MIN ->
                resolveReason2Default(data)
            RuntimeNoticeReason.ASSET_TYPE_DEPLETED ->
                resolveReason3Default(data)
            else -> null
        }
    }

    private fun resolveReason2Default(d: JSONObject?): String? {
        // A null data object or an absent key yields Int.MIN_VALUE, and optInt also returns that
        // fallback when the value cannot be read as an int.
        val current = d?.optInt(KEY_CURRENT_BILLING_ASSET_TYPE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        val next = d?.optInt(KEY_NEXT_BILLING_ASSET_TYPE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        // Play card and trial card share the first two branches, which then split on which card is
        // current.
        val isCardCurrent = current == BillingAssetType.PLAY_CARD.wireValue ||
            current == BillingAssetType.TRIAL_PLAY_CARD.wireValue
        // Branches are tried in order. For example, current PLAY_CARD with next PAY_MINUTES skips
        // the first branch and picks the play_card_pay string in the second.
        val id = when {
            isCardCurrent && next == BillingAssetType.FREE_MINUTES.wireValue ->
                if (current == BillingAssetType.PLAY_CARD.wireValue) {
                    R.string.server_message_runtime_reason_2_play_card
                } else {
                    R.string.server_message_runtime_reason_2_trial_card
                }
            isCardCurrent && next == BillingAssetType.PAY_MINUTES.wireValue ->
                if (current == BillingAssetType.PLAY_CARD.wireValue) {
                    R.string.server_message_runtime_reason_2_play_card_pay
                } else {
                    R.string.server_message_runtime_reason_2_trial_card_pay
                }
            current == BillingAssetType.PAY_MINUTES.wireValue &&
                next == BillingAssetType.FREE_MINUTES.wireValue ->
                R.string.server_message_runtime_reason_2_pay
            current == BillingAssetType.FREE_MINUTES.wireValue &&
                next == BillingAssetType.PAY_MINUTES.wireValue ->
                R.string.server_message_runtime_reason_2_free
            else -> null
        }
        // A null id hands over to resolveByLegacyQuota with isReason3 false, so the legacy path
        // chooses among reason 2 strings.
        return if (id != null) UiUtils.getString(id) else resolveByLegacyQuota(d, isReason3 = false)
    }

    /**
     * Uses the same transition matching as resolveReason2Default but with reason 3 strings. Here
     * card to pay uses the plain play_card and trial_card ids, while card to free uses the _free
     * ids.
     */
    private fun resolveReason3Default(d: JSONObject?): String? {
        val current = d?.optInt(KEY_CURRENT_BILLING_ASSET_TYPE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        val next = d?.optInt(KEY_NEXT_BILLING_ASSET_TYPE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        val isCardCurrent = current == BillingAssetType.PLAY_CARD.wireValue ||
            current == BillingAssetType.TRIAL_PLAY_CARD.wireValue

        val id = when {
            isCardCurrent && next == BillingAssetType.FREE_MINUTES.wireValue ->
                if (current == BillingAssetType.PLAY_CARD.wireValue) {
                    R.string.server_message_runtime_reason_3_play_card_free
                } else {
                    R.string.server_message_runtime_reason_3_trial_card_free
                }
            isCardCurrent && next == BillingAssetType.PAY_MINUTES.wireValue ->
                if (current == BillingAssetType.PLAY_CARD.wireValue) {
                    R.string.server_message_runtime_reason_3_play_card
                } else {
                    R.string.server_message_runtime_reason_3_trial_card
                }
            current == BillingAssetType.FREE_MINUTES.wireValue &&
                next == BillingAssetType.PAY_MINUTES.wireValue ->
                R.string.server_message_runtime_reason_3_free
            current == BillingAssetType.PAY_MINUTES.wireValue &&
                next == BillingAssetType.FREE_MINUTES.wireValue ->
                R.string.server_message_runtime_reason_3_pay
            else -> null
        }
        // Falls back with isReason3 true, so the legacy path chooses among reason 3 strings.
        return if (id != null) UiUtils.getString(id) else resolveByLegacyQuota(d, isReason3 = true)
    }

    /**
     * Fallback for legacy data.runtime_notice_quota (only used when the field is present).
     */
    private fun resolveByLegacyQuota(d: JSONObject?, isReason3: Boolean): String? {
        // The has check matters because the QUOTA_PAY default below would otherwise produce pay
        // text for data that never carried a quota.
        if (d == null || !d.has(KEY_RUNTIME_NOTICE_QUOTA)) return null
        // QUOTA_PAY applies only when the key exists but its value is not an int. For example,
        // quota 2 with isReason3 true gives the reason 3 trial card string, and values outside 1
        // to 4 give null.
        return when (d.optInt(KEY_RUNTIME_NOTICE_QUOTA, QUOTA_PAY)) {
            QUOTA_PLAY_CARD -> if (isReason3) {
                UiUtils.getString(R.string.server_message_runtime_reason_3_play_card)
            } else {
                UiUtils.getString(R.string.server_message_runtime_reason_2_play_card)
            }
            QUOTA_TRIAL_CARD -> if (isReason3) {
                UiUtils.getString(R.string.server_message_runtime_reason_3_trial_card)
            } else {
                UiUtils.getString(R.string.server_message_runtime_reason_2_trial_card)
            }
            QUOTA_PAY -> if (isReason3) {
                UiUtils.getString(R.string.server_message_runtime_reason_3_pay)
            } else {
                UiUtils.getString(R.string.server_message_runtime_reason_2_pay)
            }
            QUOTA_FREE -> if (isReason3) {
                UiUtils.getString(R.string.server_message_runtime_reason_3_free)
            } else {
                UiUtils.getString(R.string.server_message_runtime_reason_2_free)
            }
            else -> null
        }
    }
}
