/*
 * Reports whether a scan status update succeeded, or its error code and message.
 */
package com.quadavio.platform.hgsdk.http.business

interface OnUpdateScanStatusCallBack {
    fun onSuccess()
    fun onError(code: Int, msg: String)
}
