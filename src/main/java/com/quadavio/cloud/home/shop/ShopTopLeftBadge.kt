/*
 * Two kinds of top-left badge: gift text with an asset type, or plain limited text.
 */
package com.quadavio.cloud.home.shop

sealed class ShopTopLeftBadge {
    data class Gift(
        val text: String,
        val assetType: ShopAssetType
    ) : ShopTopLeftBadge()

    data class Limited(
        val text: String
    ) : ShopTopLeftBadge()
}
