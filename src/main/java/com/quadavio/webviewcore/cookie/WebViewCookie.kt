/*
 * Mutable cookie description: name, value, path and HttpOnly flag.
 */
package com.quadavio.webviewcore.cookie

data class WebViewCookie(
    var key: String = "",
    var value: String = "",
    var path: String = "",
    var httpOnly: Boolean = false
)
