/*
 * Draws an image clipped to a rounded rectangle that can have a different radius at each corner.
 * Radii come from XML, where per-corner attributes fall back to a shared radius, or from the
 * setters. They are copied into an 8-float array in the layout Path.addRoundRect expects. The clip
 * path is rebuilt when the size or the radii change, and onDraw applies it around the normal
 * ImageView drawing. An empty path, caused by zero size or no positive radius, means the image is
 * drawn unclipped.
 */
package com.quadavio.cloud.coreui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.quadavio.cloud.coreui.R

class CloudRoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private companion object {
        /**
         * Four corners, each with an X radius and a Y radius.
         */
        private const val CORNER_RADII_SIZE = 8
    }

    private var cornerRadiusTopLeft: Float = 0f
    private var cornerRadiusTopRight: Float = 0f
    private var cornerRadiusBottomRight: Float = 0f
    private var cornerRadiusBottomLeft: Float = 0f

    /**
     * The array, path and rect are allocated once and reused, so drawing and resizing create no
     * new objects.
     */
    private val cornerRadii = FloatArray(CORNER_RADII_SIZE)
    private val clipPath = Path()
    private val clipRect = RectF()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.CloudRoundedImageView).apply {
            try {
                // Each corner falls back to this shared radius. For example, a shared radius of
                // 16px with a top-left radius of 0 rounds three corners and leaves the top-left
                // square.
                val defaultRadius =
                    getDimension(R.styleable.CloudRoundedImageView_cloudImageCornerRadius, 0f)
                cornerRadiusTopLeft =
                    getDimension(
                        R.styleable.CloudRoundedImageView_cloudImageCornerRadiusTopLeft,
                        defaultRadius
                    )
                cornerRadiusTopRight =
                    getDimension(
                        R.styleable.CloudRoundedImageView_cloudImageCornerRadiusTopRight,
                        defaultRadius
                    )
                cornerRadiusBottomRight =
                    getDimension(
                        R.styleable.CloudRoundedImageView_cloudImageCornerRadiusBottomRight,
                        defaultRadius
                    )
                cornerRadiusBottomLeft =
                    getDimension(
                        R.styleable.CloudRoundedImageView_cloudImageCornerRadiusBottomLeft,
                        defaultRadius
                    )
            } finally {
                recycle()
            }
        }

        updateCornerRadii()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path depends on the view size, so it is rebuilt whenever the size changes.
        updateClipPath(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        // An empty path means there is nothing to clip, so the image is drawn normally.
        if (clipPath.isEmpty) {
            super.onDraw(canvas)
            return
        }

        // Saving and restoring limits the clip to the image drawn by super.onDraw, so the clip
        // does not persist on the canvas after this call.
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }

    /**
     * 设置统一的圆角半径（四个角都使用相同的值）
     * @param radius 圆角半径（像素）
     */
    fun setCornerRadius(radius: Float) {
        setCornerRadii(radius, radius, radius, radius)
    }

    /**
     * 设置不同角的圆角半径
     * @param topLeft 左上角圆角半径（像素）
     * @param topRight 右上角圆角半径（像素）
     * @param bottomRight 右下角圆角半径（像素）
     * @param bottomLeft 左下角圆角半径（像素）
     */
    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        cornerRadiusTopLeft = topLeft
        cornerRadiusTopRight = topRight
        cornerRadiusBottomRight = bottomRight
        cornerRadiusBottomLeft = bottomLeft

        updateCornerRadii()
        // Before the first layout, width and height are 0, so the path stays empty until
        // onSizeChanged rebuilds it with the real size.
        updateClipPath(width, height)
        invalidate()
    }

    /**
     * Both the X and Y radius of each corner get the same value, in clockwise order starting at
     * the top-left. This gives circular corners.
     */
    private fun updateCornerRadii() {
        cornerRadii[0] = cornerRadiusTopLeft      // 左上角 X
        cornerRadii[1] = cornerRadiusTopLeft      // 左上角 Y
        cornerRadii[2] = cornerRadiusTopRight     // 右上角 X
        cornerRadii[3] = cornerRadiusTopRight     // 右上角 Y
        cornerRadii[4] = cornerRadiusBottomRight  // 右下角 X
        cornerRadii[5] = cornerRadiusBottomRight  // 右下角 Y
        cornerRadii[6] = cornerRadiusBottomLeft   // 左下角 X
        cornerRadii[7] = cornerRadiusBottomLeft   // 左下角 Y
    }

    private fun updateClipPath(width: Int, height: Int) {
        clipPath.reset()

        // Resetting before this check leaves the path empty for a zero size, and onDraw then skips
        // clipping.
        if (width <= 0 || height <= 0) {
            return
        }

        // If every radius is 0 or negative, the path stays empty and clipping is skipped.
        val hasRadius = cornerRadii.any { it > 0 }
        if (!hasRadius) {
            return
        }

        // The rectangle covers the full view bounds, including any padding area.
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())

        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW)
    }
}
