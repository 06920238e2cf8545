/*
 * Describes one shop product as Gson decodes it from snake_case JSON: its display text and image,
 * its price as a string with its currency, its asset type, amount and unit, and its purchase state
 * and limits.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can call, and
 * any key missing from the JSON then keeps its default, such as false for can_purchase or 0 for
 * limit and count.
 */
data class CloudShopProduct(
    @SerializedName("product_code") val productCode: String = "",
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("product_price") val productPrice: String = "",
    @SerializedName("is_activity_product") val isActivityProduct: Boolean = false,
    @SerializedName("product_image_url") val productImageUrl: String = "",
    @SerializedName("product_description") val productDescription: String = "",
    @SerializedName("purchase_unavailable_description") val purchaseUnavailableDescription: String = "",
    @SerializedName("related_game_product_name") val relatedGameProductName: String = "",
    @SerializedName("asset_type") val assetType: Int = 0,
    @SerializedName("asset_amount") val assetAmount: Int = 0,
    @SerializedName("asset_unit") val assetUnit: Int = 0,
    @SerializedName("product_description_entry_visible") val productDescriptionEntryVisible: Boolean = false,
    @SerializedName("can_purchase") val canPurchase: Boolean = false,
    @SerializedName("bp_status") val bpStatus: Int = 0,
    @SerializedName("product_limit_type") val productLimitType: Int = 0,
    @SerializedName("limit") val limit: Int = 0,
    @SerializedName("count") val count: Int = 0,
    @SerializedName("end_ts") val endTs: Long = 0,
    @SerializedName("currency") val currency: String = "",
    @SerializedName("cloud_product_type") val cloudProductType: Int = 0,
    @SerializedName("display_status") val displayStatus: Int = 0,
)
