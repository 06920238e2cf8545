/*
 * Holds one shop product already shaped for display: raw identifiers and flags, the derived
 * sold-out state, optional badge, price and stock texts, and the category it belongs to.
 */
package com.quadavio.cloud.home.shop

data class ShopItem(
    val productCode: String,
    val name: String,
    val imageUrl: String,
    val limitType: ShopProductLimitType,
    val assetType: ShopAssetType,
    val canPurchase: Boolean,
    val soldOut: Boolean,
    val priceFen: Long,
    val topLeftBadge: ShopTopLeftBadge?,
    val priceText: String?,
    val secondaryPriceText: String?,
    val stockText: String?,
    val descriptionEntryVisible: Boolean,
    val productDescription: String,
    val purchaseUnavailableDescription: String,
    val category: ShopCategory
)
