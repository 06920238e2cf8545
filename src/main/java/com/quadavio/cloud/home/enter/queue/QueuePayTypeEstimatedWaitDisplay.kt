/*
 * Turns an estimated wait in minutes into a value string and a unit string for a pay-type card.
 * The Int? overload turns the number into text, so both inputs go through the same text rules, and
 * null maps to the placeholder.
 */
package com.quadavio.cloud.home.enter.queue

/** 支付选择卡预计等待分钟数 → 数值 + 单位展示规则 */
object QueuePayTypeEstimatedWaitDisplay {

    private object Copy {
        const val PLACEHOLDER_VALUE = "-"
        const val MINUTES_UNIT = "分钟"
        const val UNDER_15_SECONDS = "<15秒"
        const val GREATER_THAN = ">"
        const val MINUTES_90 = "90分钟"
    }

    fun mapValueAndUnit(minutes: Int?): Pair<String, String> {
        if (minutes == null) return Copy.PLACEHOLDER_VALUE to Copy.MINUTES_UNIT
        // 转为字符串后按统一规则映射。
        return mapValueAndUnit(minutes.toString())
    }

    fun mapValueAndUnit(text: String): Pair<String, String> {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return Copy.PLACEHOLDER_VALUE to Copy.MINUTES_UNIT
        val minutes = trimmed.toIntOrNull()
        // Rejects text that parses but is not written in plain form. For example, "007" parses to
        // 7 but differs from "7", so it shows the placeholder.
        if (minutes == null || trimmed != minutes.toString()) {
            return Copy.PLACEHOLDER_VALUE to Copy.MINUTES_UNIT
        }
        return when (minutes) {
            0 -> Copy.UNDER_15_SECONDS to ""
            in 1..89 -> minutes.toString() to Copy.MINUTES_UNIT
            // Exactly 90 shows as ">" plus "90分钟". Negatives and values above 90 fall through to
            // the placeholder.
            90 -> Copy.GREATER_THAN to Copy.MINUTES_90
            else -> Copy.PLACEHOLDER_VALUE to Copy.MINUTES_UNIT
        }
    }
}
