/*
 * Parses a web response into Utils.ResponseData, taking the status from "code" instead of
 * "status". Bad JSON or a missing code yields null.
 */
package com.quadavio.platform.hgsdk.http.convert

import com.quadavio.platform.hgsdk.utils.Utils
import org.json.JSONException
import org.json.JSONObject

class WebViewResponseDataConverter : IResponseDataConverter {
    override fun convert(body: String): Utils.ResponseData? {
        val responseData = Utils.ResponseData()
        try {
            val responseJson = JSONObject(body)
            responseData.status = responseJson.getInt("code")
            responseData.msg = responseJson.optString("msg")
            // Nested objects or arrays in data are kept as their JSON text.
            responseData.data = responseJson.optString("data")
            return responseData
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }
}
