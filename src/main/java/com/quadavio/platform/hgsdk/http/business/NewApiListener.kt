/*
 * Receives the outcome of a business request through one of three callbacks.
 */
package com.quadavio.platform.hgsdk.http.business

import org.json.JSONObject

interface NewApiListener {
  fun onSuccess(jsonObject: JSONObject?)

  fun onBizError(status: Int, jsonObject: JSONObject?, msg: String)

  fun onNetworkError(code: Int, msg: String)
}
