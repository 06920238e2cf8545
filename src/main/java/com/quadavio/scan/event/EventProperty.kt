/*
 * Builds one analytics event. obtain names it, the chained setters put values into a map under
 * fixed keys, and track sends the name and the map to the handler. Setting a key twice keeps the
 * last value, and add accepts any key, including the fixed ones.
 */
package com.quadavio.scan.event

import com.quadavio.scan.TrackHandler

/**
 * Scan event with its properties, built in a chain and sent to the host's [TrackHandler].
 */
class EventProperty private constructor(private val eventName: String) {
    private val propertyMap = HashMap<String, Any?>()

    fun scanType(scanType: Int): EventProperty = add(KEY_SCAN_TYPE, scanType)

    fun scanResult(scanResult: Int): EventProperty = add(KEY_SCAN_RESULT, scanResult)

    fun scanResultUrl(url: String): EventProperty = add(KEY_SCAN_RESULT_URL, url)

    fun scanErrorMsg(msg: String): EventProperty = add(KEY_SCAN_ERROR_MSG, msg)

    fun add(key: String, value: Any?): EventProperty {
        propertyMap[key] = value
        return this
    }

    fun track(handler: TrackHandler?): EventProperty {
        // A null handler sends nothing. The map is copied, so properties added after track do not
        // change what was already sent.
        handler?.track(eventName, HashMap(propertyMap))
        return this
    }

    companion object {
        private const val KEY_SCAN_TYPE = "scan_type"
        private const val KEY_SCAN_RESULT = "scan_result"
        private const val KEY_SCAN_RESULT_URL = "scan_result_url"
        private const val KEY_SCAN_ERROR_MSG = "scan_error_msg"

        @JvmStatic
        fun obtain(eventName: String): EventProperty = EventProperty(eventName)
    }
}
