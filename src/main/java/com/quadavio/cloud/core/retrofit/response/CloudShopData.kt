/*
 * Splits the shop data into regular and activity product groups, either left null when its key is
 * absent.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class CloudShopData(
    @SerializedName("regular_product") val regularProduct: CloudShopProductGroup? = null,
    @SerializedName("activity_product") val activityProduct: CloudShopProductGroup? = null,
)
