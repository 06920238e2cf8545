/*
 * Host-side callback: onScanned delivers the raw url with a session to pause, resume or close, and
 * onCancel reports why no result came.
 */
package com.quadavio.scan

interface ScanCallback {
    fun onScanned(rawUrl: String, session: ScanSession)
    fun onCancel(reason: ScanCancelReason)
}
