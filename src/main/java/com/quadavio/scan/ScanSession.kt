/*
 * Handle passed with a scan result to pause, resume or close the scan page.
 */
package com.quadavio.scan

import androidx.fragment.app.FragmentActivity

interface ScanSession {
    val activity: FragmentActivity
    fun close()
    fun pause()
    fun resume()
}
