/*
 * Holds the scan id, target app id, app name and icon URL for one scan login.
 */
package com.quadavio.platform.hgsdk.http.business

data class ScanLoginModel(
    val scanId: String,
    val targetAppId: String,
    val appName: String,
    val iconUrl: String,
)
