/*
 * Single result callback taking a success or cancel code and a message.
 */
package com.quadavio.scan

interface U8ScanCallBack {
    fun onResult(code: Int, msg: String?)
}
