package com.quadavio.cloud.cloudgame.message

import com.quadavio.cloud.core.retrofit.response.ServerMessageItem

/**
 * `data_type` values of server messages.
 */
object ServerMessageDataType {
    /** Runtime notice (reason carries type) */
    const val RUNTIME_NOTICE = 1

    /** Duration arrival */
    const val DURATION_ARRIVAL = 2

    /** Marquee message */
    const val MARQUEE_MESSAGE = 3

    /** Local message */
    const val LOCAL_MESSAGE = 10000

    /** Unknown / not set */
    const val UNKNOWN = 0

    /**
     * Duration related: `data_type == 2`, or `data` has `duration_arrival` / `is_duration`, or `biz_type` contains "duration".
     */
    fun isDurationRelated(item: ServerMessageItem): Boolean {
        if (item.dataType == DURATION_ARRIVAL) {
            return true
        }
        // Without data, only data_type 2 counts as duration related.
        val data = item.data ?: return false
        if (data.optBoolean("duration_arrival", false)) return true
        if (data.optBoolean("is_duration", false)) return true
        val bizType = data.optString("biz_type", "")
        // This is a case-insensitive substring match, so any biz_type containing "Duration"
        // anywhere qualifies.
        return bizType.contains("duration", ignoreCase = true)
    }
}
