/*
 * Draws a pill-shaped two-state switch: a track with both labels, then a sliding thumb that shows
 * the label of the side it sits on. A single float, thumbPosition, drives all drawing: 0 puts the
 * thumb at the left (checked) end, 1 at the right (unchecked) end, and values in between are
 * animation frames. A tap that moves less than 4dp either goes to the click listener or calls
 * toggle, which goes through setChecked. setChecked updates isChecked at once, moves thumbPosition
 * directly or through a ValueAnimator, and notifies both change listeners.
 */
package com.quadavio.cloud.coreui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.utils.FontUtil
import kotlin.math.abs

class CloudSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // --- 可配置属性 (使用 XML 布局中的 dp 值作为默认值) ---
    private var switchWidth: Float = dp(104f)
    /**
     * This is the view's own height; the track and the thumb are both thumbHeight tall and centred
     * inside it, so the defaults leave 2dp above and 2dp below.
     */
    private var switchHeight: Float = dp(24f)
    /**
     * Also fixes where the labels sit: each label is centred half a thumb width in from its end,
     * which is where the thumb's centre lands at either extreme.
     */
    private var thumbWidth: Float = dp(52f)
    private var thumbHeight: Float = dp(20f)
    private var cornerRadius: Float = dp(10f)
    private val borderWidth: Float = dp(1f)
    private var switchTextSize: Float = sp(11f)
    private val thumbOverlap: Float = dp(4f)

    // --- 颜色定义 (使用透明度颜色) ---
    private val trackColor: Int = UiUtils.getColor(R.color.basic_white_mask_20)
    private val trackBorderColor: Int = UiUtils.getColor(R.color.basic_white_mask_3)
    private val thumbColor: Int = UiUtils.getColor(R.color.btn_bg_gray_default)
    private val thumbBorderColor: Int = UiUtils.getColor(R.color.basic_white_mask_50)
    private val thumbTextColor: Int = UiUtils.getColor(R.color.light_text_primary)
    private val backgroundTextColor: Int = UiUtils.getColor(R.color.basic_white_mask_60)
    private val shadowColor: Int = UiUtils.getColor(R.color.cloud_switch_shadow)

    // --- 文本 ---
    private var textOn: String = UiUtils.getString(R.string.cloud_switch_text_on)
    private var textOff: String = UiUtils.getString(R.string.cloud_switch_text_off)

    // --- 状态 ---
    var isChecked: Boolean = false
        private set

    /**
     * 0 means the thumb is at the left and the switch is checked; 1 means it is at the right and
     * unchecked. It starts at 1 to match isChecked false, and init rewrites it from the checked
     * attribute.
     */
    private var thumbPosition: Float = 1f

    // --- 动画 ---
    private var animator: ValueAnimator? = null

    // --- 触摸 ---
    private var isDragging = false
    /**
     * Start point of the current gesture; ACTION_MOVE measures the 4dp slop from here, not from
     * the previous move event.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * When set, a tap calls this listener instead of toggle, so the listener itself must change
     * the state if the switch should flip.
     */
    private var clickListener: OnClickListener? = null

    // --- 画笔 ---
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
    }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // --- Constructor ---
    init {
        // Default style attribute and resource are both 0, so the constructor's defStyleAttr does
        // not apply here; each getDimension falls back to the field's current dp or sp value.
        context.theme.obtainStyledAttributes(attrs, R.styleable.CloudSwitch, 0, 0).apply {
            try {
                // 注意：对于尺寸等数值，我们优先使用预设的 XML dp 值
                // 只有当 XML 中明确设置了不同值时才使用 styleable 的值

                getString(R.styleable.CloudSwitch_textOn)?.takeIf { it.isNotEmpty() }
                    ?.let { textOn = it }
                getString(R.styleable.CloudSwitch_textOff)?.takeIf { it.isNotEmpty() }
                    ?.let { textOff = it }

                // 尺寸使用 styleable 值，如果未设置则使用预设值
                switchWidth = getDimension(R.styleable.CloudSwitch_switchWidth, switchWidth)
                switchHeight = getDimension(R.styleable.CloudSwitch_switchHeight, switchHeight)
                thumbWidth = getDimension(R.styleable.CloudSwitch_thumbWidth, thumbWidth)
                thumbHeight = getDimension(R.styleable.CloudSwitch_thumbHeight, thumbHeight)
                cornerRadius = getDimension(R.styleable.CloudSwitch_cornerRadius, cornerRadius)
                switchTextSize = getDimension(R.styleable.CloudSwitch_textSize, switchTextSize)
                
                // Set directly instead of through setChecked, so no animation runs and no listener
                // fires while the view is being inflated.
                isChecked = getBoolean(R.styleable.CloudSwitch_checked, false)
                thumbPosition = if (isChecked) 0f else 1f
            } finally {
                recycle()
            }
        }

        // Centre alignment makes drawText's x the middle of the label, and both draw methods pass
        // a centre x.
        textPaint.apply {
            textSize = switchTextSize
            textAlign = Paint.Align.CENTER
        }
        textPaint.apply {
            FontUtil.setTextPaintFont(this, context,500,false)
            isAntiAlias = true
            isSubpixelText = true
        }

        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    /**
     * Called with the new state from setChecked, next to the (View, Boolean) listener set through
     * setOnCheckedChangeListener.
     */
    var onCheckedChangeListener: ((Boolean) -> Unit)? = null




    /**
     * Ignores the parent's measure specs and always requests the switch size plus padding; with
     * the defaults that is 104dp by 24dp before padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = switchWidth.toInt() + paddingLeft + paddingRight
        val desiredHeight = switchHeight.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    /**
     * The order matters: labels are painted over the track and the thumb over them, so the thumb
     * covers whichever label it overlaps and draws its own copy.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val startX = paddingLeft.toFloat()
        val startY = paddingTop.toFloat()

        // 绘制轨道
        drawTrack(canvas, startX, startY)

        // 绘制背景文本
        drawBackgroundTexts(canvas, startX, startY)

        // 绘制滑块
        drawThumb(canvas, startX, startY)
    }

    /**
     * The track spans the full switch width but is only thumbHeight tall, vertically centred in
     * switchHeight.
     */
    private fun drawTrack(canvas: Canvas, startX: Float, startY: Float) {
        val trackRect =
            RectF(
                startX,
                startY + (switchHeight - thumbHeight) / 2,
                startX + switchWidth,
                startY + (switchHeight - thumbHeight) / 2 + thumbHeight
            )

        // 绘制阴影
        shadowPaint.color = shadowColor
        // The shadow is the same rounded rect shifted 1dp down and drawn first, so the track
        // covers all of it except a 1dp strip at the bottom.
        canvas.drawRoundRect(
            trackRect.left,
            trackRect.top + dp(1f),
            trackRect.right,
            trackRect.bottom + dp(1f),
            cornerRadius,
            cornerRadius,
            shadowPaint
        )

        // 绘制轨道背景
        trackPaint.color = trackColor
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint)

        // 绘制轨道边框
        borderPaint.color = trackBorderColor
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, borderPaint)
    }

    private fun drawBackgroundTexts(canvas: Canvas, startX: Float, startY: Float) {
        val centerY = startY + switchHeight / 2f
        // ascent is negative, so this moves the baseline down by half the glyph box to centre the
        // text on centerY; for example, ascent -10 and descent 3 put the baseline 3.5px below the
        // centre.
        val textY = centerY - ((textPaint.descent() + textPaint.ascent()) / 2f)

        // Past the halfway point the left (on) side counts as selected; drawThumb uses the same
        // test to pick its label, so both colour swaps happen at the midpoint.
        val isOnSelected = thumbPosition < 0.5f

        // 绘制"开"文本
        val onTextCenterX = startX + thumbWidth / 2f
        val effectiveTextOn = textOn
        if (effectiveTextOn.isNotEmpty()) {
            textPaint.color = if (isOnSelected) thumbTextColor else backgroundTextColor
            canvas.drawText(effectiveTextOn, onTextCenterX, textY, textPaint)
        }

        // 绘制"关"文本
        val offTextCenterX = startX + switchWidth - thumbWidth / 2f
        val effectiveTextOff = textOff
        if (effectiveTextOff.isNotEmpty()) {
            textPaint.color = if (!isOnSelected) thumbTextColor else backgroundTextColor
            canvas.drawText(effectiveTextOff, offTextCenterX, textY, textPaint)
        }
    }

    private fun drawThumb(canvas: Canvas, startX: Float, startY: Float) {
        // The thumb travels switchWidth - thumbWidth, which is 52dp with the defaults, so
        // thumbPosition 0.5 puts its left edge 26dp in.
        val thumbLeft = startX + (switchWidth - thumbWidth) * thumbPosition
        val thumbTop = startY + (switchHeight - thumbHeight) / 2
        val thumbRect = RectF(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbTop + thumbHeight)

        // 绘制纯色背景
        thumbPaint.color = thumbColor
        canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, thumbPaint)

        // 绘制边框
        borderPaint.color = thumbBorderColor
        canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, borderPaint)

        // 绘制滑块上的文本
        val textCenterX = thumbRect.centerX()
        val textCenterY = thumbRect.centerY()
        val textY = textCenterY - ((textPaint.descent() + textPaint.ascent()) / 2f)
        textPaint.color = thumbTextColor
        val effectiveThumbText = if (thumbPosition < 0.5f) textOn else textOff
        if (effectiveThumbText.isNotEmpty()) {
            canvas.drawText(effectiveThumbText, textCenterX, textY, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled switch consumes no events, so they fall through to the parents.
        if (!isEnabled) return false

        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
                isDragging = false
                // Stops a scrolling parent from taking over the gesture until UP or CANCEL
                // releases it.
                parent.requestDisallowInterceptTouchEvent(true)
                true
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaX = abs(event.x - touchDownX)
                val deltaY = abs(event.y - touchDownY)
                // Once the finger moves more than 4dp on either axis, the gesture is no longer a
                // tap. The thumb does not follow the finger; the only effect is that UP skips the
                // click or toggle.
                if (deltaX > dp(4f) || deltaY > dp(4f)) {
                    isDragging = true
                }
                true
            }

            MotionEvent.ACTION_UP -> {
                if (!isDragging) {
                    if (clickListener != null) {
                        clickListener?.onClick(this)
                    } else {
                        // 切换开关状态
                        toggle()
                    }
                }
                parent.requestDisallowInterceptTouchEvent(false)
                true
            }

            // Cancel only releases the parent; no click or toggle happens.
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                true
            }

            else -> super.onTouchEvent(event)
        }
    }

    fun toggle() {
        setChecked(!isChecked, animate = true)
    }

    /**
     * A call with the current state returns here, so listeners fire only on a real change.
     */
    fun setChecked(checked: Boolean, animate: Boolean = true) {
        if (isChecked == checked) return

        isChecked = checked

        // 反转：开启时 thumbPosition 应该是 0（左边），关闭时是 1（右边）
        val targetPosition = if (checked) 0f else 1f

        if (animate) {
            // Cancelling first and starting from the current thumbPosition lets a reversal in
            // mid-animation turn back from where the thumb is, instead of jumping to one end.
            animator?.cancel()
            animator = ValueAnimator.ofFloat(thumbPosition, targetPosition).apply {
                duration = 250
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    thumbPosition = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            thumbPosition = targetPosition
            invalidate()
        }

        // The listeners run at once with the new state, before an animated thumb has finished
        // moving.
        onCheckedChangeListener?.invoke(isChecked)
        onCheckedChangeListenerWithView?.invoke(this, isChecked)
    }

    private var onCheckedChangeListenerWithView: ((View, Boolean) -> Unit)? = null

    /**
     * 设置开关变更监听
     *
     * @param listener 监听器，参数：(View, Boolean) -> Unit
     */
    fun setOnCheckedChangeListener(listener: ((View, Boolean) -> Unit)?) {
        this.onCheckedChangeListenerWithView = listener
    }

    /**
     * The listener is stored here instead of passed to super; onTouchEvent calls it directly on a
     * tap.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    /**
     * Converts to pixels using the current display density; sp also follows the user's font scale.
     */
    private fun dp(value: Float): Float = value * context.resources.displayMetrics.density
    private fun sp(value: Float): Float = value * context.resources.displayMetrics.scaledDensity
}
