/*
 * Receives the scan screen's outcome, either a cancel reason or a ScanLoginModel.
 */
package com.quadavio.platform.hgsdk.callback

import com.quadavio.platform.hgsdk.http.business.ScanLoginModel

internal interface ScanFragmentResultListener {
    fun onCancel(reason: String)

    fun onSuccess(mode: ScanLoginModel)

}
