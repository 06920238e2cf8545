/*
 * Holds a share-image result decoded from a JSON string: error code, message, cache path and file
 * name.
 */
package com.quadavio.cloud.core.model

import com.quadavio.cloud.core.coreLogger
import org.json.JSONObject

data class WLShareImageData(
    val errorCode: Int,
    val errorMsg: String,
    val cachePath: String,
    val fileName: String
) {
    companion object {
        /**
         * Missing keys do not fail, because optInt yields 0 and optString an empty string, so only
         * unparsable JSON reaches the catch, which logs the stack trace and returns null.
         */
        fun parseFromJson(jsonStr: String): WLShareImageData? {
            return try {
                val root = JSONObject(jsonStr)
                WLShareImageData(
                    errorCode = root.optInt("errorCode"),
                    errorMsg = root.optString("errorMsg"),
                    cachePath = root.optString("cachePath"),
                    fileName = root.optString("fileName")
                )
            } catch (e: Exception) {
                coreLogger.e(null, "parase WLShareImageData exception: ${e.stackTraceToString()}")
                null
            }
        }
    }
}
