/*
 * Lets a caller receive a success with a scan id, a refresh notice, or a failure with its
 * throwable.
 */
package com.quadavio.scan.qrcode

/**
 * 二维码回调
 */
interface QRCodeCallback {

    fun onGenSuccess(scanId: String)

    fun onRefresh()

    fun onGenFailed(throwable: Throwable)
}
