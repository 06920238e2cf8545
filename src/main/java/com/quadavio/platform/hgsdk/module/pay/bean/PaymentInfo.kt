/*
 * Holds one order's id, integer amount, optional product id and box flag, and turns them into a
 * payment tracking event.
 */
package com.quadavio.platform.hgsdk.module.pay.bean

import com.quadavio.platform.hgsdk.statistic.EventProperty

import java.io.Serializable

data class PaymentInfo(
    val orderId: String,
    val amount: Int,
    val productId: String? = null,
    val productName: String,
    val isBox: Boolean = false // 默认false
) : Serializable {

    /**
     * The order id, the product id (empty string when null) and the amount as a price go into the
     * named event.
     */
    fun obtainEventProperty(eventName: String): EventProperty {
        return EventProperty.obtain(eventName)
            .payOrderId(orderId)
            .productId(productId ?: "")
            .productPrice(amount.toDouble())
    }
}
