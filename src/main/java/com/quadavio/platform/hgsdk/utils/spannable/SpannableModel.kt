/*
 * Holds one styled text piece: its string, color and optional click handler.
 */
package com.quadavio.platform.hgsdk.utils.spannable

import android.text.style.ClickableSpan

data class SpannableModel(
    val text: String,
    val textColor: Int,
    val clickableSpan: ClickableSpan?,
)
