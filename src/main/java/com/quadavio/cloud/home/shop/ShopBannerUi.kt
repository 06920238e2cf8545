/*
 * Turns an optional CloudShopBanner into the flat values a shop banner shows, tagged with the
 * given category. fromBanner is its only factory and never returns null.
 */
package com.quadavio.cloud.home.shop

import com.quadavio.cloud.core.retrofit.response.CloudShopBanner

data class ShopBannerUi(
    val imageUrl: String,
    val category: ShopCategory,
    val showActivityNotice: Boolean,
    val activityNoticeTitle: String,
    val activityNoticeContent: String,
) {
    companion object {
        fun fromBanner(banner: CloudShopBanner?, category: ShopCategory): ShopBannerUi {
            // A null banner gives an empty image URL, empty notice text and showActivityNotice
            // false, but keeps the category.
            if (banner == null) {
                return ShopBannerUi("", category, false, "", "")
            }
            return ShopBannerUi(
                imageUrl = banner.imageUrl,
                category = category,
                showActivityNotice = banner.showActivityDescription,
                activityNoticeTitle = banner.activityDescriptionTitle,
                activityNoticeContent = banner.activityDescriptionContent
            )
        }
    }
}
