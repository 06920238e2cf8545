/*
 * Wraps child drawing in a temporary canvas clip and leaves scrolling and layout unchanged.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * 水平分类 RecyclerView：仅在水平方向按自身宽度裁剪绘制，纵向放宽到上下各一倍高度。
 */
class ShopHorizontalClipRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {
    override fun dispatchDraw(canvas: Canvas) {
        val saveCount =
            canvas.save()
        // For a view 100 px tall, this allows y from -100 to 200, while x stays between 0 and
        // width.
        canvas.clipRect(
                0,
                -height,
                width,
                height * 2
            )
        // The finally block restores the canvas even if child drawing throws.
        try {
            super.dispatchDraw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }
}
