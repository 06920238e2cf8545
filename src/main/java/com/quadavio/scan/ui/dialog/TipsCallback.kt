/*
 * A single-method interface, usable as a lambda, that receives one Boolean result.
 */
package com.quadavio.scan.ui.dialog

fun interface TipsCallback {
    fun onResult(positive: Boolean)
}
