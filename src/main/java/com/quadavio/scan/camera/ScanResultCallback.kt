/*
 * Two-method result callback. onFailed may receive a null message, a null throwable, or both.
 */
package com.quadavio.scan.camera

/**
 * Result of the camera scan: a decoded value, or the reason the camera could not run.
 */
interface ScanResultCallback {
    fun onSuccess(url: String)
    fun onFailed(msg: String?, tr: Throwable?)
}
