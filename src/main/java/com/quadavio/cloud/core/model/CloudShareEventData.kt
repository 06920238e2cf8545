/*
 * Parses a JSON string into an immutable share-event record, logging and returning null when
 * parsing fails.
 */
package com.quadavio.cloud.core.model

import com.quadavio.cloud.core.coreLogger
import org.json.JSONObject

data class CloudShareEventData(
    val channel: Int,
    val imgPath: String,
    val title: String,
    val desc: String,
    val extraData: String
) {

    companion object {
        /**
         * Every key is required, so a missing key or wrong type throws inside the try and the
         * caller gets null rather than a partial object.
         */
        fun parseFromJson(jsonStr: String): CloudShareEventData? {
            try {
                val json = JSONObject(jsonStr)
                // Reads the "shareChannel" key, not "channel".
                val channel = json.getInt("shareChannel")
                val imgPath = json.getString("imgPath")
                val title = json.getString("title")
                val desc = json.getString("desc")
                val extraData = json.getString("extraData")
                return CloudShareEventData(channel, imgPath, title, desc, extraData)
            } catch (e: Exception) {
                coreLogger.e(null, "parase CloudShareEventData exception: ${e.stackTraceToString()}")
            }
            return null
        }
    }
}
