package com.quadavio.cloud.core.tools

import com.quadavio.cloud.core.coreLogger

/**
 * Puts [value] under [key] unless the map already holds the key; a failure only logs.
 */
fun putIfAbsentSafely(map: HashMap<String, Any>, key: String, value: Any) {
    try {
        if (!map.containsKey(key)) map[key] = value
    } catch (e: Exception) {
        coreLogger.e("putIfAbsentSafely", "key=$key, ex=$e")
    }
}
