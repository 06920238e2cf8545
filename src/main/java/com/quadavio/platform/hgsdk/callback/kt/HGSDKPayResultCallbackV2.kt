/*
 * Receives a payment result as an integer status and a JSON data object.
 */
package com.quadavio.platform.hgsdk.callback.kt

import org.json.JSONObject

interface HGSDKPayResultCallbackV2 {
    fun onPayResult(status: Int, data: JSONObject)
}
