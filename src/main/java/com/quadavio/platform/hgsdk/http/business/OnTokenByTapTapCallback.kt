/*
 * Reports a token-login outcome: success, failure, or a ticket requiring phone binding.
 */
package com.quadavio.platform.hgsdk.http.business

interface OnTokenByTapTapCallback {
    fun onNeedBindPhone(ticket: String)
    fun onSuccess()
    fun onFail(code: Int, msg: String)
}
