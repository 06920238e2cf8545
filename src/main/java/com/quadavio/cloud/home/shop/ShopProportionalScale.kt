/*
 * Shrinks a view tree in place by a factor strictly between 0 and 1. The extension first scales
 * the view's own layout size, margins, padding, minimum size, text size and translation, and then
 * recurses into each child. It reads the current values each time, so calling it twice on the same
 * tree compounds the factor, for example 0.8 then 0.8 gives 0.64.
 */
package com.quadavio.cloud.home.shop

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlin.math.roundToInt

/**
 * 把 [scale]（仅在 0 与 1 之间生效）应用到 [View] 自身尺寸（宽高/外边距/padding/最小尺寸/字号/平移），并递归到全部子 View。
 */
fun View.applyShopProportionalScale(scale: Float) {
    // A factor of 0 or less, or of 1 or more, returns without touching anything, so the tree is
    // never enlarged or mirrored.
    if (scale <= 0f || scale >= 1f) return
    scaleSelfDimens(this, scale)
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).applyShopProportionalScale(scale)
        }
    }
}

private fun scaleSelfDimens(view: View, scale: Float) {
    // 1) 布局参数（宽/高/外边距）。wrap_content(-2)/match_parent(-1) 占位值保持不变
    (view.layoutParams)?.let { lp ->
        if (lp.width > 0) lp.width = (lp.width * scale).roundToInt()
        // Only positive sizes are scaled, and rounding applies: a width of 45px at 0.5 becomes
        // 23px (22.5 rounds up).
        if (lp.height > 0) lp.height = (lp.height * scale).roundToInt()
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.leftMargin = (lp.leftMargin * scale).roundToInt()
            lp.topMargin = (lp.topMargin * scale).roundToInt()
            lp.rightMargin = (lp.rightMargin * scale).roundToInt()
            lp.bottomMargin = (lp.bottomMargin * scale).roundToInt()
            // 尊重布局方向：同步缩放 start/end
            if (lp.isMarginRelative) {
                lp.marginStart = (lp.marginStart * scale).roundToInt()
                lp.marginEnd = (lp.marginEnd * scale).roundToInt()
            }
        }
        // Reassigning the params makes the view request a new layout with the scaled values.
        view.layoutParams = lp
    }

    // 2) 内边距
    val ps = view.paddingStart
    val pt = view.paddingTop
    val pe = view.paddingEnd
    val pb = view.paddingBottom
    // Padding is read and written in start/end terms, so right-to-left layouts keep their sides;
    // all-zero padding skips the call.
    if (ps != 0 || pt != 0 || pe != 0 || pb != 0) {
        view.setPaddingRelative(
            (ps * scale).roundToInt(),
            (pt * scale).roundToInt(),
            (pe * scale).roundToInt(),
            (pb * scale).roundToInt(),
        )
    }

    // 3) 最小尺寸（避免缩小后被默认 minWidth/minHeight 撑大）
    if (view.minimumWidth > 0) view.minimumWidth = (view.minimumWidth * scale).roundToInt()
    if (view.minimumHeight > 0) view.minimumHeight = (view.minimumHeight * scale).roundToInt()

    // 4) 字号与平移
    if (view is TextView) {
        val textSize = view.textSize
        // textSize is in pixels, so it is written back in PX units; for example, 30px at 0.8
        // becomes 24px.
        if (textSize > 0f) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale)
    }
    if (view.translationX != 0f) view.translationX *= scale
    if (view.translationY != 0f) view.translationY *= scale
}
