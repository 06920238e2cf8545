/*
 * Maps integer wire codes to billing asset kinds, with PAY_TOKENS on 99 rather than 5.
 */
package com.quadavio.cloud.core.model

enum class BillingAssetType(val wireValue: Int) {
    UNSPECIFIED(0),
    FREE_MINUTES(1),
    PAY_MINUTES(2),
    /**
     * 体验卡时长。
     */
    TRIAL_PLAY_CARD(3),
    /**
     * 时长卡时长。
     */
    PLAY_CARD(4),
    PAY_TOKENS(99);

    companion object {
        /**
         * Returns null for unlisted codes.
         */
        fun fromWireValue(value: Int): BillingAssetType? = entries.firstOrNull { it.wireValue == value }
    }
}
