package com.quadavio.cloud.home.shop

/**
 * An alert the shop shows in a notice dialog: [title] over [message].
 */
data class ShopAlertEvent(
    val title: String,
    val message: String,
)
