/*
 * Gives QRCodeManager its required callback, plus an optional logger, metrics and a UI resource
 * model, each with a default.
 */
package com.quadavio.scan.qrcode

import com.quadavio.scan.ScanLogger
import com.quadavio.scan.ScanMetrics

interface QRCodeProxy {
    fun getCallback(): QRCodeCallback

    fun getLogger(): ScanLogger? {
        return null
    }

    fun getMetrics(): ScanMetrics? {
        return null
    }

    fun getUiRes(): QRCodeUIResModel {
        return QRCodeUIResModel()
    }
}
