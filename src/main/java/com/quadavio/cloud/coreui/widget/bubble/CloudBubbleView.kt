/*
 * Draws a dark rounded bubble with a small triangular arrow on its top or bottom edge and
 * word-wrapped text inside. onMeasure builds a StaticLayout for a bubble at most 180dp wide and
 * sizes the view from the widest line and the text height, plus margins and the arrow. onDraw
 * rebuilds the outline path on each pass and draws the cached layout. Changing text, text size or
 * arrow side requests a new measure, while color and arrow anchor only trigger a redraw. Only
 * onMeasure fills staticLayout, so text appears only after a measure pass.
 */
package com.quadavio.cloud.coreui.widget.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.utils.FontUtil

class CloudBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    companion object {
        /**
         * Top is 0 and bottom is 1; this view checks only for TOP, so any other value is drawn
         * like bottom.
         */
        const val ARROW_POSITION_BOTTOM = 1
        const val ARROW_POSITION_TOP = 0

        private const val ARROW_HEIGHT_DP = 6f
        private const val TEXT_MARGIN_HORIZONTAL_DP = 12f
        private const val TEXT_MARGIN_VERTICAL_DP = 10f
        private const val CORNER_RADIUS_DP = 8f
        /**
         * Caps the whole bubble width, margins included, so text wraps at 180 - 2 × 12 = 156dp.
         */
        private const val MAX_WIDTH_DP = 180f
    }
    
    private val arrowHeightPx: Float = dpToPx(ARROW_HEIGHT_DP)
    private val textMarginHorizontalPx: Float = dpToPx(TEXT_MARGIN_HORIZONTAL_DP)
    private val textMarginVerticalPx: Float = dpToPx(TEXT_MARGIN_VERTICAL_DP)
    private val cornerRadiusPx: Float = dpToPx(CORNER_RADIUS_DP)
    private val maxWidthPx: Float = dpToPx(MAX_WIDTH_DP)
    
    private val backgroundColor: Int = UiUtils.getColor(R.color.black_mask_80)
    
    // Properties
    var arrowPosition: Int = ARROW_POSITION_BOTTOM
        set(value) {
            // The arrow side moves the body down or up by the arrow height, so a new layout is
            // requested as well as a redraw.
            if (field != value) {
                field = value
                requestLayout()
                invalidate()
            }
        }
    
    // Arrow horizontal position (0.0 to 1.0, where 0.5 is center)
    var arrowAnchorX: Float = 0.5f
        set(value) {
            // Equality is checked before clamping, so 1.5 is stored as 1.0. A value of 0 puts the
            // arrow tip at the left edge and 1 puts it at the right edge.
            if (field != value) {
                field = value.coerceIn(0f, 1f)
                invalidate()
            }
        }
    
    var text: CharSequence = ""
        set(value) {
            // Only requestLayout is called; the new text reaches the screen through the layout
            // that onMeasure rebuilds.
            if (field != value) {
                field = value
                requestLayout()
            }
        }
    
    var textColor: Int = UiUtils.getColor(R.color.dark_text_primary)
        set(value) {
            if (field != value) {
                field = value
                textPaint.color = value
                invalidate()
            }
        }
    
    var textSize: Float = 14f
        set(value) {
            if (field != value) {
                field = value
                // The size is in sp and is converted with scaledDensity, so it follows the user's
                // font scale.
                textPaint.textSize = spToPx(value)
                staticLayout = null // Force recreation
                requestLayout()
                invalidate()
            }
        }
    
    // Paint objects
    private val textPaint: TextPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
        // Initializers run in declaration order, so textColor and textSize above are already set
        // here; their setters do not run for these defaults.
        color = textColor
        textSize = spToPx(this@CloudBubbleView.textSize)
        FontUtil.setTextPaintFont(this, context, 400, false)
        textAlign = Paint.Align.LEFT
        isAntiAlias = true
        isSubpixelText = true
    }
    
    private val bubblePath: Path = Path()
    private val bubbleRect: RectF = RectF()
    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = backgroundColor
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    /**
     * Set by onMeasure and read by drawText; it is null when the text is empty, and after a
     * textSize change until the next measure.
     */
    private var staticLayout: StaticLayout? = null
    
    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // A non-null background lets the ViewGroup's drawing reach onDraw, where the bubble shape
        // is painted.
        setBackgroundColor(Color.TRANSPARENT)
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Empty text gives a 1x1 view and clears the layout, so drawText returns without drawing.
        if (text.isEmpty()) {
            setMeasuredDimension(1, 1)
            staticLayout = null
            return
        }
        
        // Create StaticLayout for text wrapping
        val availableWidth = (maxWidthPx - textMarginHorizontalPx * 2).toInt()
        val layout = createStaticLayoutForBubble(text, textPaint, availableWidth)
        staticLayout = layout
        
        // Calculate text dimensions from Layout
        var textWidth = 0f
        val lineCount = layout.lineCount
        // Uses the widest line rather than the layout width, so short text gives a narrow bubble:
        // a single 100dp line makes the bubble 124dp wide.
        for (i in 0 until lineCount) {
            val lineWidth = layout.getLineWidth(i)
            if (lineWidth > textWidth) {
                textWidth = lineWidth
            }
        }
        
        val textHeight = layout.height.toFloat()
        
        // Calculate bubble dimensions
        val bubbleWidth = if (textWidth > 0) {
            (textWidth + textMarginHorizontalPx * 2).coerceAtMost(maxWidthPx)
        } else {
            // Lines of zero width, such as text made only of line breaks, fall back to the full
            // 180dp.
            maxWidthPx
        }
        val bubbleHeight = textHeight + textMarginVerticalPx * 2
        
        // Add arrow height
        val totalHeight = bubbleHeight + arrowHeightPx
        
        // toInt rounds down, and the floor of 1 prevents a zero size.
        val width = bubbleWidth.toInt().coerceAtLeast(1)
        val height = totalHeight.toInt().coerceAtLeast(1)
        
        // Under UNSPECIFIED, which is how CloudBubble measures, resolveSize keeps these sizes;
        // AT_MOST caps them and EXACTLY replaces them.
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }
    
    /**
     * Stores the body rectangle, which is the view minus the arrow strip on the arrow's side.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val w = right - left
        val h = bottom - top
        val bubbleHeight = h.toFloat() - arrowHeightPx
        
        // Calculate bubble rect based on arrow position
        if (arrowPosition == ARROW_POSITION_TOP) {
            bubbleRect.set(0f, arrowHeightPx, w.toFloat(), h.toFloat())
        } else {
            bubbleRect.set(0f, 0f, w.toFloat(), bubbleHeight)
        }
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        val width = width.toFloat()
        val height = height.toFloat()
        val bubbleHeight = height - arrowHeightPx
        
        // Build bubble path with arrow
        buildBubblePath(width, height, bubbleHeight)
        
        // Draw background
        canvas.drawPath(bubblePath, backgroundPaint)
        
        // Draw text
        drawText(canvas)
    }
    
    /**
     * Rebuilt on every draw from the current size, arrow side and arrowAnchorX, so a change of
     * anchor needs only invalidate.
     */
    private fun buildBubblePath(width: Float, height: Float, bubbleHeight: Float) {
        bubblePath.reset()
        
        // Calculate arrow position based on anchor point
        val arrowX = arrowAnchorX * width
        
        // Draw rounded rectangle
        val rect = RectF()
        if (arrowPosition == ARROW_POSITION_TOP) {
            // Arrow at top, rectangle below
            rect.set(0f, arrowHeightPx, width, height)
        } else {
            // Arrow at bottom, rectangle above
            rect.set(0f, 0f, width, bubbleHeight)
        }
        val roundRectPath = Path()
        roundRectPath.addRoundRect(rect, floatArrayOf(
            cornerRadiusPx, cornerRadiusPx, // top-left
            cornerRadiusPx, cornerRadiusPx, // top-right
            cornerRadiusPx, cornerRadiusPx, // bottom-right
            cornerRadiusPx, cornerRadiusPx  // bottom-left
        ), Path.Direction.CW)
        
        // Draw arrow/triangle at calculated position
        val arrowPath = Path()
        // The triangle's base is 1.5 times its height: a 6dp height gives a 9dp base, or 4.5dp on
        // each side. The base lies on the body's edge, so the two shapes meet.
        if (arrowPosition == ARROW_POSITION_TOP) {
            // Arrow at top, pointing up
            val arrowSize = arrowHeightPx
            val arrowHalfWidth = arrowSize * 1.5f / 2
            
            // Arrow tip at top, centered at arrowX
            arrowPath.moveTo(arrowX, 0f)
            arrowPath.lineTo(arrowX - arrowHalfWidth, arrowSize)
            arrowPath.lineTo(arrowX + arrowHalfWidth, arrowSize)
            arrowPath.close()
        } else {
            // Arrow at bottom, pointing down
            val arrowSize = arrowHeightPx
            val arrowHalfWidth = arrowSize * 1.5f / 2
            
            // Arrow tip at bottom, centered at arrowX
            arrowPath.moveTo(arrowX, height)
            arrowPath.lineTo(arrowX - arrowHalfWidth, bubbleHeight)
            arrowPath.lineTo(arrowX + arrowHalfWidth, bubbleHeight)
            arrowPath.close()
        }
        
        // Combine paths
        bubblePath.addPath(roundRectPath)
        bubblePath.addPath(arrowPath)
    }
    
    private fun drawText(canvas: Canvas) {
        if (text.isEmpty() || staticLayout == null) {
            return
        }
        
        // The body height matches onMeasure's text height plus 20dp, so textY comes to about the
        // 10dp vertical margin, plus the arrow height when the arrow is on top.
        val bubbleHeight = height - arrowHeightPx
        val layout = staticLayout!!
        val textHeight = layout.height.toFloat()
        
        // Calculate vertical position to center text
        val textY = if (arrowPosition == ARROW_POSITION_TOP) {
            // Arrow at top, center text in rect below arrow
            arrowHeightPx + (bubbleHeight - textHeight) / 2
        } else {
            // Arrow at bottom, center text in rect above arrow
            (bubbleHeight - textHeight) / 2
        }
        
        val save = canvas.save()
        // The horizontal margin is a fixed 12dp, and the layout is left-aligned within its wrap
        // width rather than centered in the bubble.
        canvas.translate(textMarginHorizontalPx, textY)
        layout.draw(canvas)
        canvas.restoreToCount(save)
    }
    
    private fun createStaticLayoutForBubble(text: CharSequence, textPaint: TextPaint, maxWidth: Int): StaticLayout {
        // setIncludePad adds font padding above the first line and below the last, and
        // layout.height includes it, so that padding also counts in the bubble height.
        return StaticLayout.Builder.obtain(text, 0, text.length, textPaint, maxWidth)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1.0f)
            .setIncludePad(true)
            .build()
    }
    
    private fun dpToPx(dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }
    
    private fun spToPx(sp: Float): Float {
        return sp * context.resources.displayMetrics.scaledDensity
    }
}
