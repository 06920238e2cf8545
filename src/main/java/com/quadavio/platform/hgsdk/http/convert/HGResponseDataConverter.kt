/*
 * Parses a response body as JSON into Utils.ResponseData, taking the status from "status". Invalid
 * JSON, or a missing or non-numeric status, yields null.
 */
package com.quadavio.platform.hgsdk.http.convert

import com.quadavio.platform.hgsdk.utils.Utils
import org.json.JSONException
import org.json.JSONObject

class HGResponseDataConverter : IResponseDataConverter {
    override fun convert(body: String): Utils.ResponseData? {
        val responseData = Utils.ResponseData()
        try {
            val responseJson = JSONObject(body)
            responseData.status = responseJson.getInt("status")
            responseData.msg = responseJson.optString("msg")
            // A missing data field becomes an empty string.
            responseData.data = responseJson.optString("data")
            return responseData
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }
}
