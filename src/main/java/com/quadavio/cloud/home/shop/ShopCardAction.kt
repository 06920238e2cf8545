/*
 * The closed set of taps a shop item card reports, each carrying the tapped ShopItem.
 */
package com.quadavio.cloud.home.shop

sealed class ShopCardAction {
    data class CardTap(val item: ShopItem)        : ShopCardAction()
    data class DescriptionTap(val item: ShopItem) : ShopCardAction()
    data class CannotBuyTap(val item: ShopItem)   : ShopCardAction()
}
