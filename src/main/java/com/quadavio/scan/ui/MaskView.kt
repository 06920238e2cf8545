/*
 * Draws a translucent black overlay across the whole view and cuts a transparent, centered rounded
 * rectangle through it, so content beneath shows only inside the hole. The constructors store the
 * hole size and corner radius, then build the two paints. onDraw fills an offscreen layer with the
 * mask, erases the hole with a CLEAR transfer mode, and composites the layer back. updateHoleSize
 * redraws only when the size actually changes.
 */
package com.quadavio.scan.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.Size
import android.view.View

/**
 * 全屏扫描遮罩，中间镂空区域支持透明度
 */
class MaskView : View {

    private var clearPaint: Paint? = null
    private var maskPaint: Paint? = null
    /**
     * Stays null when built from XML, in which case onDraw paints the full mask with no hole.
     */
    private var holeSize: Size? = null
    private var holeRadius: Int = 0

    constructor(
        context: Context?,
        size: Size,
        radius: Int
    ) : super(context) {
        holeSize = size
        holeRadius = radius

        init()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        init()
    }

    fun updateHoleSize(size: Size) {
        // Size equality compares width and height, so passing an equal size skips the redraw.
        if (holeSize == size) return

        holeSize = size
        invalidate()
    }

    private fun init() {
        val paint = Paint() //遮罩画笔
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isAntiAlias = true
        // An alpha of 180 out of 255 makes the mask about 71% opaque.
        paint.color = Color.argb(180, 0, 0, 0)
        maskPaint = paint

        val clear = Paint() //镂空画笔
        clear.isAntiAlias = true
        // CLEAR zeroes every pixel under the shape, including its alpha.
        clear.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        clearPaint = clear
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    @Suppress("DEPRECATION")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val maskP = maskPaint
        val clearP = clearPaint
        if (maskP != null && clearP != null) {
            // The offscreen layer confines the CLEAR erase to the mask pixels, so whatever lies
            // beneath the view is untouched, and restoreToCount composites the layer back.
            val sc =
                canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), maskP, Canvas.ALL_SAVE_FLAG) // 缓存遮罩Layer
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskP)
            val holeS = holeSize
            if (holeS != null) {
                // For example, a 1080x1920 view with a 600x600 hole gives left 240, top 660, right
                // 840 and bottom 1260; a hole wider than the view gives a negative left.
                val left = (width - holeS.width) / 2f
                val top = (height - holeS.height) / 2f
                val right = left + holeS.width
                val bottom = top + holeS.height
                canvas.drawRoundRect(
                    left, top, right, bottom,
                    holeRadius.toFloat(), holeRadius.toFloat(), clearP
                ) // 挖出透明镂空区域
            }
            canvas.restoreToCount(sc) // 合并
        }
    }
}
