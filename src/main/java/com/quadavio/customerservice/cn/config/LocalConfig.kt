/*
 * Maps the configs object of a JSON document onto gameName and customerServiceUrl. The string
 * overload builds the JSONObject and can throw JSONException, while the JSONObject overload
 * swallows errors and always returns an instance.
 */
package com.quadavio.customerservice.cn.config

import org.json.JSONException
import org.json.JSONObject

class LocalConfig {
    var gameName: String? = null
    var customerServiceUrl: String? = null

    companion object {
        val KEY_CONFIGS = "configs"
        val KEY_HELPSHIFT = "helpshift"
        val KEY_GAME_NAME = "game_name"

        val KEY_CUSTOMER_SERVICE_URL = "customerServiceUrl"

        @Throws(JSONException::class)
        fun parseConfig(localConfigString: String): LocalConfig {
            return parseConfig(JSONObject(localConfigString))
        }

        fun parseConfig(localConfigJson: JSONObject): LocalConfig {
            val config = LocalConfig()
            try {
                if (localConfigJson.has(KEY_CONFIGS)) {
                    val configsJson = localConfigJson.optJSONObject(KEY_CONFIGS)
                    if (configsJson != null) {
                        // optString yields an empty string, not null, for an absent key, so both
                        // fields stay null only when configs is missing or is not an object.
                        config.gameName = configsJson.optString(KEY_GAME_NAME)
                        config.customerServiceUrl = configsJson.optString(KEY_CUSTOMER_SERVICE_URL)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return config
        }
    }
}
