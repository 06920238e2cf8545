/*
 * Mutable holder for an app's code, name and icon URL, each empty by default.
 */
package com.quadavio.platform.hgsdk.config.model

data class ScanAppItem(
    var appCode: String = "",
    var name: String = "",
    var iconUrl: String = ""
)
