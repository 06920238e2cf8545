/*
 * Gson maps one shop group's banner_list and product_list JSON arrays into nullable Kotlin lists.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class CloudShopProductGroup(
    @SerializedName("banner_list")
    val bannerList: List<CloudShopBanner>? = null,
    @SerializedName("product_list")
    val productList: List<CloudShopProduct>? = null
)
