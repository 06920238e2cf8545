/*
 * Adds captcha hooks to NewApiListener: before the captcha starts, before a retry with its params,
 * and on failure or cancel.
 */
package com.quadavio.platform.hgsdk.callback.kt

import com.quadavio.platform.hgsdk.http.business.NewApiListener

import org.json.JSONObject

internal interface CaptchaAwareNewApiListener : NewApiListener {
    fun onBeforeCaptchaStart(url: String, status: Int, data: String)
    fun onBeforeRetryRequest(url: String, params: JSONObject)
    fun onCaptchaFailed(msg: String)
    fun onCaptchaCanceled()
}
