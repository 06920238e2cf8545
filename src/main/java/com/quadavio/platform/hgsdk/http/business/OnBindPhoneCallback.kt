/*
 * Reports a phone-binding outcome: success, failure, or a ticket needing confirmation.
 */
package com.quadavio.platform.hgsdk.http.business

interface OnBindPhoneCallback {
    fun onSuccess()
    fun onNeedConfirmBind(bindTicket: String)
    fun onFail(code: Int, msg: String?)
}
