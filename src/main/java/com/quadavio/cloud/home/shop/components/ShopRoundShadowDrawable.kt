/*
 * A Drawable that draws its blurred rounded-rectangle shadow into a bitmap whenever its bounds
 * change, so draw only copies that cached bitmap. All painting with shadowPaint happens in
 * rebuildShadow.
 */
package com.quadavio.cloud.home.shop.components

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.graphics.createBitmap

/**
 * 按 bounds 预先绘制圆角矩形模糊阴影位图；绘制时向左上偏移 pad 以容纳模糊边缘。
 */
internal class ShopRoundShadowDrawable(
    private val cornerRadius: Float,
    private val blurRadius: Float,
    private val offsetY: Float,
    shadowColor: Int,
) : Drawable() {
    private var shadowBitmap: Bitmap? = null
    private val shadowPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = shadowColor
            maskFilter = BlurMaskFilter(blurRadius.coerceAtLeast(1f), BlurMaskFilter.Blur.NORMAL)
        }
    /**
     * pad is blurRadius rounded up, the margin kept on each side of the bitmap for the blur to
     * spread into.
     */
    private val pad: Int = kotlin.math.ceil(blurRadius).toInt()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        rebuildShadow(width = bounds.width(), height = bounds.height())
    }

    private fun rebuildShadow(width: Int, height: Int) {
        shadowBitmap = null
        // Zero-sized bounds or no blur leave shadowBitmap null, and draw then paints nothing.
        if (width <= 0 || height <= 0 || blurRadius <= 0f) return
        val drawOffsetY = kotlin.math.ceil(offsetY).toInt().coerceAtLeast(0)
        // Example: blurRadius 8.5, 100x50 bounds and offsetY 4 give pad 9 and a 118x72 bitmap with
        // the rect at (9,13)-(109,63). Drawing at (-9,-9) places the rect at (0,4).
        val bw = pad * 2 + width
        val bh = pad * 2 + height + drawOffsetY
        val bmp = createBitmap(bw, bh)
        val left = pad.toFloat()
        val top = (pad + offsetY).toFloat()
        Canvas(bmp).drawRoundRect(
            left,
            top,
            left + width,
            top + height,
            cornerRadius,
            cornerRadius,
            shadowPaint,
        )
        shadowBitmap = bmp
    }

    override fun draw(canvas: Canvas) {
        shadowBitmap ?: return
        canvas.drawBitmap(shadowBitmap!!, (-pad).toFloat(), (-pad).toFloat(), null)
    }

    /**
     * Alpha and color filter change only shadowPaint, so they show after the next bounds change
     * rebuilds the bitmap.
     */
    override fun setAlpha(alpha: Int) {
        shadowPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shadowPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int =
        PixelFormat.TRANSLUCENT
}
