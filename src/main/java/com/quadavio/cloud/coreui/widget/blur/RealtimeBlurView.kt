/*
 * Paints a blurred image of the window content lying behind this view. A pre-draw listener on the
 * root runs capture before each frame while the view is shown, has a size and has a positive
 * radius. capture draws the root into a quarter-size bitmap, shifted so its origin is this view's
 * top-left, and the capturing flag makes this view skip itself. The bitmap is then blurred in
 * place, and onDraw stretches it over the view. The bitmap is reused while its size holds and is
 * released on detach.
 */
package com.quadavio.cloud.coreui.widget.blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver

/**
 * Shows a blurred copy of what lies under it in the window: before each frame the window content
 * is drawn, scaled down, into a bitmap (without this view) and box-blurred.
 */
class RealtimeBlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var blurRadius = 0f
    private var bitmap: Bitmap? = null
    /**
     * True only during root.draw in capture; draw checks it so this view is left out of its own
     * snapshot.
     */
    private var capturing = false
    private val location = IntArray(2)
    private val rootLocation = IntArray(2)
    /**
     * FILTER_BITMAP_FLAG smooths the scale-up from the quarter-size bitmap.
     */
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val dst = Rect()

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (isShown && width > 0 && height > 0 && blurRadius > 0f) capture()
        // Always true, so the frame goes on; the capture never cancels drawing.
        true
    }

    /** Blur radius in pixels; 0 draws nothing. */
    fun setBlurRadius(radius: Float) {
        if (blurRadius == radius) return
        blurRadius = radius
        invalidate()
    }

    private fun capture() {
        val root = rootView ?: return
        // For example, a 1080x300 view gives a 270x75 bitmap; a view narrower than 4 px still gets
        // one column.
        val w = (width / DOWNSAMPLE).coerceAtLeast(1)
        val h = (height / DOWNSAMPLE).coerceAtLeast(1)
        // A new bitmap is made only when the downsampled size differs from the current one.
        val bmp = bitmap?.takeIf { it.width == w && it.height == h }
            ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bitmap = it }
        getLocationInWindow(location)
        root.getLocationInWindow(rootLocation)
        val canvas = Canvas(bmp)
        canvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE)
        // The shift is root location minus view location in window pixels, since translate runs
        // after scale; a view at (0,600) moves the content up 600 px, which is 150 bitmap pixels.
        canvas.translate((rootLocation[0] - location[0]).toFloat(), (rootLocation[1] - location[1]).toFloat())
        capturing = true
        try {
            // This draws the whole root from within the pre-draw pass; the finally block restores
            // the flag even if draw throws, so the view does not stay blank.
            root.draw(canvas)
        } finally {
            capturing = false
        }
        // The radius is scaled to bitmap pixels and never drops below 1; for example, 20 px
        // becomes 5.
        boxBlur(bmp, (blurRadius / DOWNSAMPLE).toInt().coerceAtLeast(1))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener sits on the root's observer because a change anywhere in the window must
        // trigger a new capture.
        rootView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        rootView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        // The bitmap is dropped while the view is detached; capture makes a fresh one after the
        // view is attached again.
        bitmap?.recycle()
        bitmap = null
        super.onDetachedFromWindow()
    }

    override fun draw(canvas: Canvas) {
        // While the window is captured this view draws nothing, so it does not blur itself.
        if (capturing) return
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        // With a radius of 0, a bitmap left from an earlier capture stays allocated but is not
        // drawn.
        if (blurRadius <= 0f) return
        dst.set(0, 0, width, height)
        canvas.drawBitmap(bmp, null, dst, paint)
    }

    companion object {
        private const val DOWNSAMPLE = 4

        /** Horizontal then vertical running-sum box blur. */
        private fun boxBlur(bmp: Bitmap, r: Int) {
            val w = bmp.width
            val h = bmp.height
            val src = IntArray(w * h)
            bmp.getPixels(src, 0, w, 0, 0, w, h)
            val tmp = IntArray(w * h)
            // In the first pass each of the h rows is a line of w pixels one index apart, with
            // rows w apart; the second pass swaps this, so each of the w columns is a line of h
            // pixels w apart.
            blurPass(src, tmp, w, h, r, 1, w)
            // The vertical pass writes back into src, which setPixels then copies into the bitmap.
            blurPass(tmp, src, h, w, r, w, 1)
            bmp.setPixels(src, 0, w, 0, 0, w, h)
        }

        /** Blurs [len]-long lines ([step] apart in the array), [lines] of them ([lineStep] apart). */
        private fun blurPass(input: IntArray, output: IntArray, lines: Int, len: Int, r: Int, lineStep: Int, step: Int) {
            // For example, r = 2 averages a window of 5 pixels.
            val window = 2 * r + 1
            for (line in 0 until lines) {
                val base = line * lineStep
                var a = 0; var red = 0; var g = 0; var b = 0
                for (i in -r..r) {
                    // Indices outside the line are clamped to its ends, so edge pixels repeat;
                    // with r = 2, i = -2, -1 and 0 all read the first pixel, which counts three
                    // times in the starting sum.
                    val p = input[base + i.coerceIn(0, len - 1) * step]
                    a += p ushr 24; red += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
                }
                for (i in 0 until len) {
                    // Each channel is the truncated integer mean of the window, so it stays within
                    // 0..255 and fits back into its byte.
                    output[base + i * step] = ((a / window) shl 24) or ((red / window) shl 16) or ((g / window) shl 8) or (b / window)
                    // The window slides by dropping the pixel at i-r and adding the one at i+r+1,
                    // both clamped, so the sums are ready for i+1.
                    val out = input[base + (i - r).coerceIn(0, len - 1) * step]
                    val add = input[base + (i + r + 1).coerceIn(0, len - 1) * step]
                    a += (add ushr 24) - (out ushr 24)
                    red += ((add shr 16) and 0xff) - ((out shr 16) and 0xff)
                    g += ((add shr 8) and 0xff) - ((out shr 8) and 0xff)
                    b += (add and 0xff) - (out and 0xff)
                }
            }
        }
    }
}
