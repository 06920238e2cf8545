/*
 * Shared plumbing for business HTTP calls. Requests go out through NetworkRequestManager, and the
 * raw code and body are turned into one NewApiListener callback. postApi forwards captcha hooks
 * when the listener supports them. Final results go through NewApi.handlerApiResponse rather than
 * this instance.
 */
package com.quadavio.platform.hgsdk.http.business

import android.content.Context
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.HGSDKCaptchaCallback
import com.quadavio.platform.hgsdk.callback.kt.CaptchaAwareNewApiListener
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.http.NetworkRequestManager
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.utils.Utils
import java.net.URLEncoder
import org.json.JSONObject

abstract class BaseNewApi {

  protected fun handlerApiResponse(context: Context, code: Int, msg: String, baseAPICallBack: NewApiListener) {
    // -1 stays when getResponseFromJson returns null, meaning no envelope could be read.
    var status = -1
    var message: String? = null
    var data: JSONObject? = null

    Utils.getResponseFromJson(msg)?.apply {
      status = this.status
      message = this.msg
      // A missing or non-object data field leaves data null; the error is swallowed so status and
      // message still apply.
      try {
        data = JSONObject(this.data ?: "")
      } catch (e: Throwable) {
      }
    }

    if (message == null) {
      message = ""
    }
    when (code) {
      // For code 0, the body's status decides the callback. For example, status 1003 leads to
      // onBizError(1003, data, message).
      0 -> if (status == -1) {
        baseAPICallBack.onNetworkError(-1, HGResource.getString(context, "hg_platform_request_failed_error_code") + message)
      } else if (status == 0) {
        baseAPICallBack.onSuccess(data)
      } else {
        baseAPICallBack.onBizError(status, data, message ?: "")
      }

      // Appends the raw body msg, not the parsed message.
      SDKConst.SDKCode.REQUEST_NETWORK_ERROR -> baseAPICallBack.onNetworkError(code, HGResource.getString(context, "hg_platform_network_error") + msg)
      200100 -> baseAPICallBack.onNetworkError(code, "")
      else -> if (status == -1) {
        baseAPICallBack.onNetworkError(code, HGResource.getString(context, "hg_platform_request_failed_error_code") + code)
      } else {
        baseAPICallBack.onBizError(status, data, message ?: "")
      }
    }
  }


  /**
   * Each key's value is read as a string, with "" if absent, and both key and value are UTF-8
   * URL-encoded. {"a":"x y"} on "/p" gives "/p?a=x+y", and an empty object gives "/p?".
   */
  protected fun appendJsonToUrl(url: String, json: JSONObject): String {
    val params = json.keys().asSequence().map {
      val value = json.optString(it, "")
      URLEncoder.encode(it, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
    }.joinToString("&")
    return if (url.contains("?")) {
      "$url&$params"
    } else {
      "$url?$params"
    }
  }

  internal fun getApi(context: Context, url: String, baseAPICallBack: NewApiListener) {
    NetworkRequestManager.getInstance().sendGetRequest(context, url) { code, msg ->
      NewApi.handlerApiResponse(context, code, msg, baseAPICallBack)
    }
  }

  fun postApi(context: Context, params: JSONObject, url: String, baseAPICallBack: NewApiListener) {
    // Captcha hooks are wired only for listeners that implement CaptchaAwareNewApiListener; others
    // get a plain result callback.
    val callbackListener =
      if (baseAPICallBack is CaptchaAwareNewApiListener) {
        object : HGSDKCaptchaCallback {
          override fun onBeforeCaptchaStart(url: String, status: Int, data: String) {
            baseAPICallBack.onBeforeCaptchaStart(url, status, data)
          }

          override fun onBeforeRetryRequest(url: String, params: JSONObject) {
            baseAPICallBack.onBeforeRetryRequest(url, params)
          }

          override fun onCaptchaFailed(msg: String) {
            baseAPICallBack.onCaptchaFailed(msg)
          }

          override fun onCaptchaCanceled() {
            baseAPICallBack.onCaptchaCanceled()
          }

          override fun result(code: Int, msg: String?) {
            // A null msg becomes "" before parsing.
            NewApi.handlerApiResponse(context, code, msg ?: "", baseAPICallBack)
          }
        }
      } else {
        HGSDKCallback { code, msg ->
          NewApi.handlerApiResponse(context, code, msg, baseAPICallBack)
        }
      }

    NetworkRequestManager.getInstance().sendPostRequest(context, params, url, callbackListener)
  }
}
