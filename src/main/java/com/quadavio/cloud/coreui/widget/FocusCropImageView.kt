/*
 * An ImageView that scales its drawable uniformly to cover the padded viewport, as centre-crop
 * does, but lines up the image point at FOCUS_X, FOCUS_Y with the same fraction of the viewport
 * instead of the centre. The matrix is rebuilt whenever the view size changes or a drawable or
 * resource is set. It only takes effect because the scale type is MATRIX.
 */
package com.quadavio.cloud.coreui.widget

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 以 [FOCUS_X]、[FOCUS_Y]（0～1）作为缩放与平移的对齐焦点，均匀缩放以填满视口。
 *
 * 实现为 [ScaleType.MATRIX] + CENTER_CROP 式均匀缩放 + 平移。
 */
class FocusCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private companion object {
        /** 焦点在视口中的横向比例（0 左～1 右）。 */
        const val FOCUS_X = 0.8f

        /** 焦点在视口中的纵向比例（0 上～1 下）；0.5 为垂直居中，小于 0.5 更偏上。 */
        const val FOCUS_Y = 0.5f
    }

    init {
        // imageMatrix 仅在 MATRIX 模式下生效
        scaleType = ScaleType.MATRIX
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateFocusMatrix()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateFocusMatrix()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        updateFocusMatrix()
    }

    private fun updateFocusMatrix() {
        // With no drawable, no intrinsic size or no laid-out viewport, the current matrix is left
        // as it is; onSizeChanged runs the method again once the view has a size.
        val d = drawable ?: return
        val dw = d.intrinsicWidth
        val dh = d.intrinsicHeight
        if (dw <= 0 || dh <= 0) {
            return
        }
        val vw = width - paddingLeft - paddingRight
        val vh = height - paddingTop - paddingBottom
        if (vw <= 0 || vh <= 0) {
            return
        }

        // Taking the larger ratio makes the image cover both dimensions and crops the overflowing
        // one.
        val scale = maxOf(vw / dw.toFloat(), vh / dh.toFloat())
        val scaledW = dw * scale
        val scaledH = dh * scale

        // 使view中指定比例位置与图片中指定比例位置重合
        val tx = vw * FOCUS_X - scaledW * FOCUS_X + paddingLeft
        // Example: a 100x100 viewport and a 200x100 image give scale 1, so tx = 80 - 160 = -80.
        // That puts image x 160, the image's 80% point, at view x 80, and ty comes out as 50 - 50
        // = 0.
        val ty = vh * FOCUS_Y - scaledH * FOCUS_Y + paddingTop

        val m = imageMatrix
        m.setScale(scale, scale)
        m.postTranslate(tx, ty)
        imageMatrix = m
    }
}
