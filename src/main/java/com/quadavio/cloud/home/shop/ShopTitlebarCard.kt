/*
 * Pairs a title bar card's text with the resource id of its icon.
 */
package com.quadavio.cloud.home.shop

data class ShopTitlebarCard(
    val text: String,
    val iconResId: Int,
)
