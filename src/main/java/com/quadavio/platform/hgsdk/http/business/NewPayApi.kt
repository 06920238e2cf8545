/*
 * Builds payment order requests: createThirdOrder and checkOrder post a JSONObject through the
 * inherited postApi, while orderState adds orderId to the URL for getApi. Each URL is the remote
 * base plus a path, and the listener is passed through unchanged.
 */
package com.quadavio.platform.hgsdk.http.business

import android.content.Context
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import org.json.JSONObject

object NewPayApi : BaseNewApi() {

    @JvmStatic
    fun createThirdOrder(context: Context, orderId: String, payment: String, extra: JSONObject, callback: NewApiListener) {
        val data = JSONObject()
        data.put("token", UserConfig.getInstance().token)
        data.put("orderId", orderId)
        data.put("extra", extra)
        // Every {payment} in the path template is replaced by the payment argument as given.
        val path: String = SDKConst.UrlInfo.getOrderCreateByPayment().replace("{payment}", payment)
        postApi(context, data, SDKConst.UrlInfo.getRemoteUrl() + path, callback)
    }

    @JvmStatic
    fun checkOrder(context: Context, orderId: String, checkPath: String, callback: NewApiListener) {
        val data = JSONObject()
        data.put("orderId", orderId)
        postApi(context, data, SDKConst.UrlInfo.getRemoteUrl() + checkPath, callback)
    }

    @JvmStatic
    fun orderState(context: Context, orderId: String, callback: NewApiListener) {
        val data = JSONObject()
        data.put("orderId", orderId)
        getApi(context, appendJsonToUrl(SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getOrderState(), data), callback)
    }
}
