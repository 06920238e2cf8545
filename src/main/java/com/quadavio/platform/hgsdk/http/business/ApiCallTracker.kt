/*
 * Wraps one POST made through NewApi.postApi so that analytics events fire when the request starts
 * and when it ends, and then passes the result on to the caller's NewApiListener. post keeps the
 * context weakly, fires the start events, and hands the request an internal captcha-aware
 * listener. If a captcha interrupts the request, the end events fire with a CaptchaStart outcome.
 * The start events then fire again, marked as a captcha retry, before the request is resent. A
 * captcha failure or cancel reaches the caller as a network error with code 200100. Event objects
 * are built fresh from the supplied factories on every call.
 */
package com.quadavio.platform.hgsdk.http.business

import android.content.Context
import com.quadavio.platform.hgsdk.callback.kt.CaptchaAwareNewApiListener
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.statistic.EventLogManager
import com.quadavio.platform.hgsdk.statistic.EventProperty
import java.lang.ref.WeakReference
import org.json.JSONObject

class ApiCallTracker @JvmOverloads constructor(
  private val startEvents: List<() -> EventProperty>,
  private val endEvents: List<(ApiOutcome) -> EventProperty>,
  private val listener: NewApiListener,
  private val mergeApiProperty: Boolean = true
) {
  /**
   * Held weakly so the tracker does not keep the Context reachable. It is read only to resolve the
   * captcha-failed message, which gets a null context once the Context has been collected.
   */
  private var contextRef: WeakReference<Context>? = null

  fun post(context: Context, url: String, params: JSONObject) {
    // Each post replaces the stored context, so a tracker reused for several posts resolves
    // strings against the latest one.
    contextRef = WeakReference(context)
    trackStart(false)
    NewApi.postApi(context, params, url, captchaListener)
  }

  private val captchaListener = object : CaptchaAwareNewApiListener {
    override fun onSuccess(jsonObject: JSONObject?) {
      trackEnd(ApiOutcome.Success(jsonObject))
      listener.onSuccess(jsonObject)
    }

    override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
      trackEnd(ApiOutcome.BizError(status, jsonObject, msg))
      listener.onBizError(status, jsonObject, msg)
    }

    override fun onNetworkError(code: Int, msg: String) {
      trackEnd(ApiOutcome.NetworkError(code, msg))
      listener.onNetworkError(code, msg)
    }

    override fun onBeforeCaptchaStart(url: String, status: Int, data: String) {
      // The caller is not notified here; it only hears the final result, or a failure or cancel,
      // after the captcha flow.
      trackEnd(ApiOutcome.CaptchaStart(status, data))
    }

    override fun onBeforeRetryRequest(url: String, params: JSONObject) {
      // Restarts tracking for the resent request, so one call can produce several start/end pairs.
      trackStart(true)
    }

    override fun onCaptchaFailed(msg: String) {
      listener.onNetworkError(200100, displayableCaptchaFailedMsg())
    }

    override fun onCaptchaCanceled() {
      // Uses the same code as a failed captcha but with an empty message.
      listener.onNetworkError(200100, "")
    }
  }

  private fun trackStart(isCaptchaRetry: Boolean) {
    startEvents.forEach {
      it().apply {
        // True only when called from onBeforeRetryRequest.
        isCaptchaVerify(isCaptchaRetry)
        track()
      }
    }
  }

  private fun trackEnd(outcome: ApiOutcome) {
    endEvents.forEach {
      it(outcome).apply {
        // 状态和错误设置
        when (outcome) {
          is ApiOutcome.Success -> {
            serverCode(0).serverStatus(0)
          }
          is ApiOutcome.BizError -> {
            serverCode(0).serverStatus(outcome.status).serverMsg(outcome.msg)
          }
          is ApiOutcome.NetworkError -> {
            serverCode(outcome.code).serverMsg(outcome.msg)
          }
          is ApiOutcome.CaptchaStart -> {
            // A captcha interruption is recorded as a business status with a risk marker, not as a
            // finished call.
            serverCode(0).serverStatus(outcome.status).riskDetected("captcha")
          }
        }
        // 埋点
        if (mergeApiProperty) {
          track(true)
        } else {
          track()
          EventLogManager.getInstance().cleanApiProperty()
        }
      }
    }
  }

  private fun displayableCaptchaFailedMsg(): String {
    return HGResource.getString(contextRef?.get(), "hg_platform_verify_failed")
  }
}
