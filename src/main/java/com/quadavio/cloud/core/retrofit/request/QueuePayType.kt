/*
 * Maps each queue type to the integer sent as pay_type.
 */
package com.quadavio.cloud.core.retrofit.request

enum class QueuePayType(val type: Int) {
    FreeType(1),
    PayType(2)
}
