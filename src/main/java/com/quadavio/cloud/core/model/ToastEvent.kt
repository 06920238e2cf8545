/*
 * Pairs toast text with an integer time value, whose unit is not set here.
 */
package com.quadavio.cloud.core.model

data class ToastEvent(
    val text: String,
    val time: Int
)
