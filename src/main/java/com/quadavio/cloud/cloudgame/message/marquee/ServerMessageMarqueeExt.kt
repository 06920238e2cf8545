package com.quadavio.cloud.cloudgame.message.marquee

import com.quadavio.cloud.cloudgame.message.ServerMessageDataType
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import kotlin.ranges.coerceIn

/**
 * 服务器消息 DataType = 3 (MARQUEE_MESSAGE) 走马灯的业务扩展方法集合。
 *
 * 这些方法与视觉布局无关，只承载数据解析与业务默认值，
 * 便于 [ServerMarqueeUIHelper] 等上层调度层独立引用。
 */

/** `display_count` 合法范围（1 ~ 20 轮），越界时 clamp 到 [1, 20]。 */
const val MIN_DISPLAY_COUNT: Int = 1
const val MAX_DISPLAY_COUNT: Int = 20

/** data 字段内的 "content" 键名。*/
private const val KEY_CONTENT = "content"

/** data 字段内的 "display_count" 键名。*/
private const val KEY_DISPLAY_COUNT = "display_count"

private const val TAG = "ServerMessageMarqueeExt"

/**
 * 把 [ServerMessageItem] 解析为 [ServerMarqueeMessage]。
 *
 * **仅处理 dataType == 3**；其它 dataType 一律返回 null。
 *
 * 解析容错：
 * - `data` 为空 → 返回 null；
 * - `content` 去空白后为空 → 返回 null；
 * - `display_count` 缺失 / 不是数字 → 使用 [MIN_DISPLAY_COUNT]；
 * - `display_count` ∉ [[MIN_DISPLAY_COUNT], [MAX_DISPLAY_COUNT]] → clamp 到边界并打 WARN 日志。
 */
fun ServerMessageItem.parseMarqueeMessageOrNull(): ServerMarqueeMessage? {
    if (dataType != ServerMessageDataType.MARQUEE_MESSAGE) return null
    val payload = data ?: return null

    // Whitespace-only content counts as empty and the message is rejected.
    val content = payload.optString(KEY_CONTENT, "").trim()
    if (content.isEmpty()) {
        cloudGameLogger.w(TAG, "parseMarqueeMessageOrNull() blank content, seq_no=$seqNo")
        return null
    }

    // A missing or non-numeric display_count falls back to 1.
    val rawCount = payload.optInt(KEY_DISPLAY_COUNT, MIN_DISPLAY_COUNT)
    // For example, 0 becomes 1, 25 becomes 20, and 7 stays 7.
    val clamped = rawCount.coerceIn(MIN_DISPLAY_COUNT, MAX_DISPLAY_COUNT)
    // Logs only when the value actually changed.
    if (clamped != rawCount) {
        cloudGameLogger.w(
            TAG,
            "parseMarqueeMessageOrNull() display_count out of range: $rawCount -> $clamped, seq_no=$seqNo",
        )
    }

    return ServerMarqueeMessage(content = content, displayCount = clamped)
}
