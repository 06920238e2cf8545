/*
 * Maps raw integer asset codes to named asset types.
 */
package com.quadavio.cloud.home.shop

enum class ShopAssetType(val raw: Int) {
    UNKNOWN(0),
    FREE_TIME(1),
    PAY_TIME(2),
    TRIAL_CARD(3),
    PLAY_CARD(4),
    ;

    companion object {
        fun fromRaw(value: Int): ShopAssetType {
            // Unmatched codes, e.g. 7, fall back to UNKNOWN.
            return entries.firstOrNull { it.raw == value } ?: UNKNOWN
        }
    }
}
