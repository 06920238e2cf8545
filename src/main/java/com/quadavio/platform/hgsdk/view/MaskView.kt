/*
 * Covers the view with translucent black and, when a hole size is given, erases a centered rounded
 * rectangle so the content behind shows through. init builds both paints, attaching switches the
 * view to a software layer, and onDraw fills and then clears inside an offscreen layer.
 */
package com.quadavio.platform.hgsdk.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.Size
import android.view.View

internal class MaskView : View {

    private var clearPaint: Paint? = null
    private var maskPaint: Paint? = null
    /**
     * Stays null with the XML constructor, so that variant draws the full mask with no hole.
     */
    private var holeSize: Size? = null
    private var holeRadius: Int = 0

    constructor(context: Context?, holeSize: Size, holeRadius: Int) : super(context) {
        this.holeSize = holeSize
        this.holeRadius = holeRadius
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        maskPaint = Paint().apply {
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
            color = Color.argb(180, 0, 0, 0)
        }

        clearPaint = Paint().apply {
            isAntiAlias = true
            // CLEAR sets the pixels it covers to fully transparent, which is how the hole is cut.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val maskPaint = maskPaint ?: return
        val clearPaint = clearPaint ?: return

        // The offscreen layer makes the CLEAR draw erase only the mask just drawn, not what is
        // already on the canvas.
        val layer = canvas.saveLayer(
            0f, 0f, width.toFloat(), height.toFloat(),
            maskPaint, Canvas.ALL_SAVE_FLAG
        )

        canvas.drawRect(0f, 0f, 1f * width, 1f * height, maskPaint)

        // Punch a centered rounded-rect hole through the mask
        this.holeSize?.let {
            // As an example, a 1080x1920 view with a 600x400 hole gives leftX 240 and topY 760.
            val leftX = (width - it.width).toFloat() / 2
            val topY = (height - it.height).toFloat() / 2
            canvas.drawRoundRect(
                leftX, topY,
                leftX + it.width,
                topY + it.height,
                1f * holeRadius, 1f * holeRadius,
                clearPaint
            )
        }

        canvas.restoreToCount(layer)
    }
}
