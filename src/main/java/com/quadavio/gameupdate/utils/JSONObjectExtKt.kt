/*
 * Reads a required JSON string and throws JSONException when the key is missing or its value is
 * blank.
 */
@file:JvmName("JSONObjectExtKt")

package com.quadavio.gameupdate.utils

import org.json.JSONException
import org.json.JSONObject

fun JSONObject.getValidString(key: String): String {
    val value = getString(key)
    if (value.isEmpty() || value.isBlank()) {
        throw JSONException("key $key exist but invalid value")
    }
    return value
}
