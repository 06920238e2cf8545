package com.quadavio.cloud.cloudgame.message

import com.quadavio.cloud.core.retrofit.response.ServerMessageItem

/**
 * Sequence number as Long, 0 when it is not numeric.
 */
fun ServerMessageItem.parseSeqNoToLong(): Long = seqNo.trim().toLongOrNull() ?: 0L

/**
 * Title from `data.title`, or null when it is missing or blank.
 */
fun ServerMessageItem.resolveUiTitleOrNull(): String? {
    val d = data ?: return null
    val title = d.optString("title", "").trim()
    // A whitespace-only title counts as missing.
    return title.takeIf { it.isNotEmpty() }
}

/**
 * Modal body text (prioritize `data.body`, then `message` / `content`, fallback to `reason_msg`).
 */
fun ServerMessageItem.resolveUiMessage(): String {
    val d = data
    if (d != null) {
        val body = d.optString("body", "").trim()
        if (body.isNotEmpty()) return body
        val msg = d.optString("message", "").trim()
        if (msg.isNotEmpty()) return msg
        val content = d.optString("content", "").trim()
        if (content.isNotEmpty()) return content
    }
    // Returns an empty string, never null, when every source is blank.
    return reasonMsg.trim()
}

/**
 * At most one reward line to render: from `data.reward_label` / `label` / `item_name` with `amount` / `quantity`,
 * or the message body pattern `Item × number`.
 */
fun ServerMessageItem.parseRewardLineOrNull(): ServerMessageRewardLine? {
    val d = data
    if (d != null) {
        // A blank reward_label falls through to label, then to item_name.
        val name = d.optString("reward_label", "").trim().ifBlank {
            d.optString("label", "").trim()
        }.ifBlank {
            d.optString("item_name", "").trim()
        }
        val amount = d.optString("amount", "").trim().ifBlank {
            d.optString("quantity", "").trim()
        }
        val unit = d.optString("unit", "").trim()
        // Name and amount are both required; the unit may be empty. Otherwise the message text is
        // parsed instead.
        if (name.isNotEmpty() && amount.isNotEmpty()) {
            return ServerMessageRewardLine(name, amount, unit)
        }
    }

    val text = resolveUiMessage().trim()
    if (text.isEmpty()) return null
    // Example: "Coin × 100 min" gives name "Coin", amount "100", unit "min". Text without a
    // separator followed by digits gives null.
    val match = REWARD_LINE_REGEX.find(text) ?: return null
    val name = match.groupValues[1].trim()
    val amount = match.groupValues[2].trim()
    val unit = match.groupValues[3].trim()
    return ServerMessageRewardLine(
        label = name,
        quantityText = amount,
        unit = unit
    )
}

/**
 * Match "Item × amount" / "Item xamount".
 * Capture group 3 also accepts optional unit text at the end.
 */
private val REWARD_LINE_REGEX =
    Regex("^(.+?)\\s*[×xX]\\s*(\\d+)\\s*(.*)$")
