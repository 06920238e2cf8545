/*
 * Draws another drawable clipped to a rounded rectangle that matches its bounds, using a fixed
 * corner radius. onBoundsChange forwards the bounds to the inner drawable so both cover the same
 * area. draw clips to a path rebuilt from those bounds on every call. Alpha, color filter and
 * opacity go straight to the inner drawable, and the constant state builds new wrappers with the
 * same radius.
 */
package com.quadavio.cloud.coreui.widget

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

class RoundedDrawableWrapper(
    private val drawable: Drawable,
    private val cornerRadius: Float
) : Drawable() {

    private val path = Path()
    private val rectF = RectF()
    private var mutated = false

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        rectF.set(bounds)

        // 创建圆角路径
        path.reset()
        // The path is reset and rebuilt on each draw, so it always follows the current bounds.
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW)

        // 裁剪画布
        val save = canvas.save()
        // Saving first and restoring to that count afterwards keeps the clip from affecting
        // whatever the canvas draws next.
        canvas.clipPath(path)

        // 绘制原始 drawable
        drawable.draw(canvas)

        // 恢复画布
        canvas.restoreToCount(save)
    }

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return drawable.opacity
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Without this, the inner drawable would keep its old bounds and draw outside the clipped
        // area.
        drawable.bounds = bounds
    }

    // 保留原始状态
    override fun getConstantState(): ConstantState {
        // Captured when the state is requested. If the inner drawable has no constant state, new
        // wrappers fall back to mutating and reusing this same inner instance rather than a copy.
        val sourceState = drawable.constantState

        return object : ConstantState() {
            override fun newDrawable(): Drawable {
                return RoundedDrawableWrapper(
                    sourceState?.newDrawable()?.mutate() ?: drawable.mutate(),
                    cornerRadius
                )
            }

            override fun newDrawable(res: Resources?): Drawable {
                val sourceDrawable = if (sourceState == null) {
                    drawable.mutate()
                } else if (res != null) {
                    sourceState.newDrawable(res).mutate()
                } else {
                    sourceState.newDrawable().mutate()
                }
                return RoundedDrawableWrapper(
                    sourceDrawable,
                    cornerRadius
                )
            }

            override fun getChangingConfigurations(): Int {
                // Combines the configuration-change flags of the source state and the live inner
                // drawable.
                return (sourceState?.changingConfigurations ?: 0) or
                        drawable.changingConfigurations
            }
        }
    }

    // 确保可以被修改
    override fun mutate(): Drawable {
        // The flag ensures the inner drawable is mutated only once, and the wrapper itself is
        // returned either way.
        if (!mutated) {
            mutated = true
            drawable.mutate()
        }
        return this
    }
}
