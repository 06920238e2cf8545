/*
 * Receives integer result codes, such as SDK_CODE_ constants or -1, from CustomerServiceSDK.
 */
package com.quadavio.customerservice.cn

interface CustomerServiceCallback {
    fun onResult(code: Int)
}
