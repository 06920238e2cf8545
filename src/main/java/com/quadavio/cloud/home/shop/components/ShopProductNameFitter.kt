/*
 * Sets a product name on a TextView and picks a pixel text size for it. It measures the one-line
 * width with a copy of the view's paint, so the view's own paint is untouched until the final
 * setTextSize.
 */
package com.quadavio.cloud.home.shop.components

import android.text.TextPaint
import android.util.TypedValue
import android.widget.TextView

// ────────────────────────────────────────────────────────
// 商品名收缩：单行放不下时每步缩小基准字号的 10%，最小为基准字号的 80%
// ────────────────────────────────────────────────────────

private const val MIN_OVER_MAX = 0.80f // 最小字号占基准字号的比例
private const val STEP_OVER_MAX = 0.10f

internal fun fitShopProductName(
    textView: TextView,
    text: CharSequence,
    baselineTextPx: Float,
) {
    textView.text = text
    if (baselineTextPx <= 0f) return
    val minTextPx = baselineTextPx * MIN_OVER_MAX
    val stepTextPx = baselineTextPx * STEP_OVER_MAX
    // Only a fixed layout width allows shrinking: MATCH_PARENT and WRAP_CONTENT are negative, so
    // they take the baseline branch below.
    val wPx = textView.layoutParams.width -
        textView.paddingStart -
        textView.paddingEnd
    if (wPx <= 0) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baselineTextPx)
        return
    }
    val paint =
        TextPaint(textView.paint).apply {
            textSize = baselineTextPx
        }
    val widthPx = wPx.toFloat()
    val oneLinePx = paint.measureText(text, 0, text.length)
    if (oneLinePx <= widthPx) {
        // 一行即放得下：保持基准字号
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baselineTextPx)
        return
    }

    var sizePx = baselineTextPx
    // With a 40 px baseline, 40 overflows and 36 is tried. If 36 still overflows, the loop stops
    // at about 32 without measuring, so the minimum is used even if the text overflows.
    while (true) {
        sizePx -= stepTextPx
        if (sizePx <= minTextPx) break
        paint.textSize = sizePx
        if (paint.measureText(text, 0, text.length) <= widthPx) {
            break
        }
    }
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.coerceAtLeast(minTextPx))
}
