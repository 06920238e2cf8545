/*
 * Receives scan-login results: a ScanLoginModel, a business failure status, or error text.
 */
package com.quadavio.platform.hgsdk.http.business

interface OnScanLoginCallBack {
    fun onSuccess(model: ScanLoginModel)
    fun onBizFailed(status: Int, msg: String)
    fun onError(msg: String)
}
