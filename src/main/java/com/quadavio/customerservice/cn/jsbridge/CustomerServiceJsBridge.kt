/*
 * Serves two calls from web pages through the JS bridge. openIM takes the "url" field of the JSON
 * payload and asks the system to open it in whatever app can view it. getUnreadMessage answers the
 * page's callback with a count that is always 0.
 */
package com.quadavio.customerservice.cn.jsbridge

import android.content.Intent
import android.net.Uri

import com.quadavio.customerservice.cn.CustomerServiceSDK
import com.quadavio.customerservice.cn.utils.ULog
import com.quadavio.webviewcore.jsbridge.JsMethodParam

import org.json.JSONObject

const val JS_METHOD_OPENIM = "openIM"

const val JS_METHOD_GET_UNREAD_MESSAGE = "getUnreadMessage"
const val JS_METHOD_OPEN_BROWSER = "openExternalBrowser"

object CustomerServiceJsBridge {

    val TAG = "CustomerServiceJsBridge"

    fun openIM(jsParams: JsMethodParam?) {
        ULog.d(TAG, "openIM():jsParams:$jsParams")
        val jsData: String? = jsParams?.data
        val callback = jsParams?.callback
        if (jsData != null) {
            val json = JSONObject(jsData)
            val url = json.optString("url")
            val uri: Uri = Uri.parse(url)
            try {
                var intent = Intent()

                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector leaves the system to pick the handler from the
                // action, category and data alone.
                intent.component = null
                intent.selector = null
                intent.data = uri
                // Starting an activity from a context that is not an Activity requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                CustomerServiceSDK.appContext?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun getUnreadMessage(jsParams: JsMethodParam?) {
        ULog.d(TAG, "getUnreadMessage():jsParams:$jsParams")
        val jsData: String? = jsParams?.data
        val callback = jsParams?.callback

        ULog.d(TAG, "getUnreadMessage():unreadMessageCount=0")
        val json = JSONObject()
        json.put("count", 0)
        // The page's callback receives the string {"count":0}.
        callback?.notifyJsCallback(json.toString())
    }
}
