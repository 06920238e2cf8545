/*
 * The two kinds of shop entry, promotional and regular; each ShopBannerUi carries one.
 */
package com.quadavio.cloud.home.shop

enum class ShopCategory {
    PROMOTIONAL, REGULAR
}
