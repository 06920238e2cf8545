/*
 * Holds two required ItemConfig entries, one for cloudShop and one for gameShop.
 */
package com.quadavio.cloud.config.model

data class ShopConfig(
    val cloudShop: ItemConfig,
    val gameShop: ItemConfig,
)
