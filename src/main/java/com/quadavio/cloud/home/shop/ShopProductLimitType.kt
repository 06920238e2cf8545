/*
 * Maps a raw server integer to a limit type, and any unlisted value, such as 2, falls back to
 * NORMAL.
 */
package com.quadavio.cloud.home.shop

/**
 * 商品限购类型。
 */
enum class ShopProductLimitType(val raw: Int) {
    NORMAL(0),

    LIMITED(1),

    BP(3),

    QUOTA(4);

    companion object {
        fun fromRaw(value: Int): ShopProductLimitType {
            return entries.firstOrNull { it.raw == value } ?: NORMAL
        }
    }
}
