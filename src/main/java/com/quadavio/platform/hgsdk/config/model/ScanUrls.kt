/*
 * Holds one mutable login string, which defaults to empty.
 */
package com.quadavio.platform.hgsdk.config.model

data class ScanUrls(
    var login: String = ""
)
