/*
 * Content for one shop tab, made of an optional banner and a product list that is empty by
 * default.
 */
package com.quadavio.cloud.home.shop

data class ShopTabContent(
    val banner: ShopBannerUi? = null,
    val products: List<ShopItem> = emptyList(),
)
