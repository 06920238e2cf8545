/*
 * Turns a server CloudShopProduct into a ShopItem for display. map first resolves the limit and
 * asset types, then derives the sold-out flag, the top-left badge, the price texts and the stock
 * text from the raw product. The wording of each text comes from the injected builder and
 * formatter interfaces, so the mapper only decides which pieces appear. It keeps no state, but a
 * LIMITED badge reads the current server time, so the same product can map differently depending
 * on when map runs.
 */
package com.quadavio.cloud.home.shop

import com.quadavio.cloud.core.retrofit.response.CloudShopProduct
import com.quadavio.cloud.core.tools.DateUtils

/**
 * Stateless, so it can be called from any caller without setup.
 */
object ShopItemMapper {
    private const val SECONDS_PER_DAY = 24 * 60 * 60L
    private const val SECONDS_PER_HOUR = 60 * 60L
    private const val SECONDS_PER_MINUTE = 60L
    /**
     * Compared with displayStatus in isSoldOut; a product only counts as sold out when it also
     * cannot be purchased.
     */
    private const val DISPLAY_STATUS_SOLD_OUT = 3

    /**
     * priceFen is parsed from the trimmed price string, and a blank or non-numeric value becomes
     * 0.
     */
    fun map(
        product: CloudShopProduct,
        category: ShopCategory,
        assetUnitProvider: (Int) -> String?,
        remainTextBuilder: RemainTextBuilder,
        giftTextBuilder: GiftTextBuilder,
        stockTextBuilder: StockTextBuilder,
        priceFormatter: PriceFormatter
    ): ShopItem {
        // 1. 映射类型标识
        val limitType = ShopProductLimitType.fromRaw(product.productLimitType)
        // The badge, the secondary price and the stock rules below all branch on these two
        // resolved types.
        val assetType = ShopAssetType.fromRaw(product.assetType)

        // 2. 解析售罄状态
        val soldOut = product.isSoldOut()

        // 3. 构建左上角 badge
        val topLeftBadge = buildTopLeftBadge(
            product = product,
            limitType = limitType,
            assetType = assetType,
            assetUnitProvider = assetUnitProvider,
            remainTextBuilder = remainTextBuilder,
            giftTextBuilder = giftTextBuilder
        )

        // 4. 构建价格文案
        val priceText = priceFormatter.formatPrimary(product)
        val secondaryPriceText = priceFormatter.formatSecondary(product, assetType)

        // 5. 构建库存文案（仅 QUOTA 商品且可购买时展示）
        val stockText = if (limitType == ShopProductLimitType.QUOTA && product.canPurchase) {
            // Remaining stock is limit minus count, e.g. limit 5 and count 2 pass remaining 3 with
            // limit 5.
            stockTextBuilder.build(product.limit - product.count, product.limit)
        } else {
            null
        }

        // 6. 构建最终物品
        return ShopItem(
            productCode = product.productCode,
            name = product.productName,
            imageUrl = product.productImageUrl,
            limitType = limitType,
            assetType = assetType,
            canPurchase = product.canPurchase,
            soldOut = soldOut,
            priceFen = product.productPrice.trim().toLongOrNull() ?: 0L,
            topLeftBadge = topLeftBadge,
            priceText = priceText,
            secondaryPriceText = secondaryPriceText,
            stockText = stockText,
            descriptionEntryVisible = product.productDescriptionEntryVisible,
            productDescription = product.productDescription,
            purchaseUnavailableDescription = product.purchaseUnavailableDescription,
            category = category
        )
    }

    /**
     * 解析商品售罄状态。
     * 当商品不可购买且 displayStatus 为售罄时，返回 true。
     */
    private fun CloudShopProduct.isSoldOut(): Boolean = !canPurchase && displayStatus == DISPLAY_STATUS_SOLD_OUT

    /**
     * Returns null when a product should show no badge at all.
     */
    private fun buildTopLeftBadge(
        product: CloudShopProduct,
        limitType: ShopProductLimitType,
        assetType: ShopAssetType,
        assetUnitProvider: (Int) -> String?,
        remainTextBuilder: RemainTextBuilder,
        giftTextBuilder: GiftTextBuilder
    ): ShopTopLeftBadge? {
        return when (limitType) {
        ShopProductLimitType.LIMITED -> {
            // Example: endTs 1000 at server time 400 gives 600 seconds; at or after endTs the
            // badge is dropped.
            val remainSeconds = product.endTs - DateUtils.currentServerTimeSeconds()
            if (remainSeconds > 0) {
                ShopTopLeftBadge.Limited(text = remainTextBuilder.build(remainSeconds))
            } else {
                null
            }
        }

        ShopProductLimitType.BP, ShopProductLimitType.QUOTA -> {
            // These early returns leave buildTopLeftBadge itself, so a non-positive amount or an
            // unknown unit yields no badge.
            if (product.assetAmount <= 0) return null
            val unitText = assetUnitProvider(product.assetUnit) ?: return null
            ShopTopLeftBadge.Gift(
                giftTextBuilder.build(
                    productCode = product.productCode,
                    amount = product.assetAmount,
                    unitText = unitText
                ),
                assetType
            )
        }

        // Normal products never get a badge.
        ShopProductLimitType.NORMAL -> null
        }
    }

    fun interface RemainTextBuilder {
        fun build(remainSeconds: Long): String
    }

    fun interface GiftTextBuilder {
        fun build(productCode: String, amount: Int, unitText: String): String
    }

    /**
     * Either text may be null, and map passes that null straight into the ShopItem.
     */
    interface PriceFormatter {
        fun formatPrimary(product: CloudShopProduct): String?
        fun formatSecondary(product: CloudShopProduct, assetType: ShopAssetType): String?
    }

    /**
     * Receives the computed remaining count together with the configured limit.
     */
    fun interface StockTextBuilder {
        fun build(remaining: Int, limit: Int): String
    }
}
