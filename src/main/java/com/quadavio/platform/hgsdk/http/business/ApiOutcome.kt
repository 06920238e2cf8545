/*
 * The fixed set of results that ApiCallTracker writes into its end events; CaptchaStart marks a
 * request interrupted by a captcha rather than finished.
 */
package com.quadavio.platform.hgsdk.http.business

import org.json.JSONObject

sealed class ApiOutcome {
  data class Success(val jsonObject: JSONObject?) : ApiOutcome()
  data class BizError(val status: Int, val jsonObject: JSONObject?, val msg: String) : ApiOutcome()
  data class NetworkError(val code: Int, val msg: String) : ApiOutcome()
  data class CaptchaStart(val status: Int, val data: String) : ApiOutcome()
}
