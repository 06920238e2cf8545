/*
 * Wraps another Drawable and sizes it to fill the full height of its bounds, anchored to the right
 * edge, with the width taken from the texture's aspect ratio. Each bounds change recomputes the
 * texture's own bounds. Drawing, alpha, colour filter, opacity and intrinsic size all delegate to
 * the texture. The ConstantState builds new wrappers around fresh copies of the texture.
 */
package com.quadavio.cloud.coreui.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt

/**
 * 纹理按高度填满、右侧对齐：
 * [layoutTexture] 在纹理 bounds 上按固有宽高比缩放后贴齐 [Rect.right]。
 */
class FillTextureRightAnchoredDrawable(private var texture: Drawable) : Drawable() {

    /**
     * Makes mutate call texture.mutate at most once per wrapper.
     */
    private var mutated = false

    /**
     * There is no clipping; the texture draws at whatever bounds layoutTexture gave it.
     */
    override fun draw(canvas: Canvas) {
        texture.draw(canvas)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        layoutTexture(bounds)
    }

    private fun layoutTexture(bounds: Rect) {
        val targetHeight = bounds.height()
        // Empty bounds collapse the texture to a zero rect, so nothing is drawn.
        if (targetHeight <= 0 || bounds.isEmpty) {
            texture.setBounds(0, 0, 0, 0)
            return
        }

        val intrinsicWidth = texture.intrinsicWidth
        val intrinsicHeight = texture.intrinsicHeight
        // For example, bounds of 300x100 with a 200x50 texture give 400, capped to 300, so the
        // texture fills the width and is squeezed horizontally. A 100x200 texture gives 50 and
        // covers only the rightmost 50px. If the texture has no intrinsic size, it fills the full
        // width.
        val scaledWidth = if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            ((targetHeight.toFloat() * intrinsicWidth) / intrinsicHeight)
                .roundToInt()
                .coerceAtMost(bounds.width())
        } else {
            bounds.width()
        }

        val left = bounds.right - scaledWidth
        texture.setBounds(left, bounds.top, bounds.right, bounds.bottom)
    }

    override fun setAlpha(alpha: Int) {
        texture.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        texture.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = texture.opacity

    override fun getIntrinsicWidth(): Int = texture.intrinsicWidth

    override fun getIntrinsicHeight(): Int = texture.intrinsicHeight

    override fun mutate(): Drawable {
        if (!mutated) {
            texture = texture.mutate()
            mutated = true
        }
        return this
    }

    override fun getConstantState(): ConstantState {
        return object : ConstantState() {
            override fun newDrawable(): Drawable {
                // Uses the texture's constant state for a new instance when it has one; otherwise
                // it falls back to mutating the current texture.
                val copy = texture.constantState?.newDrawable()?.mutate() ?: texture.mutate()
                return FillTextureRightAnchoredDrawable(copy)
            }

            override fun getChangingConfigurations(): Int = texture.changingConfigurations
        }
    }
}
