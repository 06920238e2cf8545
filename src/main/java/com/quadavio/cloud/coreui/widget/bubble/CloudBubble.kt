/*
 * Shows a short text in a non-focusable popup next to an anchor view, with a CloudBubbleView as
 * its content. Builder collects text, arrow side, color and size, creates the bubble, and then
 * pushes color and size onto the view. show measures the view without limits and reads the screen
 * positions of the anchor and the root view. It then picks a place above or below the anchor and
 * converts that screen point into the root window's coordinates before showing. Because show may
 * switch the view's arrowPosition to top, later calls on the same instance keep the switched side.
 */
package com.quadavio.cloud.coreui.widget.bubble

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R

class CloudBubble private constructor(
    private val context: Context,
    text: CharSequence,
    arrowPosition: Int
) {
    
    /**
     * Built with the constructor's text and arrow side; the textColor set here is a default that
     * Builder.build overwrites.
     */
    internal val bubbleView: CloudBubbleView = CloudBubbleView(context).apply {
        this.text = text
        this.arrowPosition = arrowPosition
        textColor = UiUtils.getColor(R.color.dark_text_primary)
    }
    
    /**
     * Wraps the view at its own measured size; it is not focusable, so it does not take focus or
     * keys from the anchor's window.
     */
    private val popupWindow: PopupWindow = PopupWindow(bubbleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
        setBackgroundDrawable(null)
        isFocusable = false
        isOutsideTouchable = true
        elevation = 8f
    }
    
    /**
     * Replaces any earlier listener; it runs however the popup closes, including through
     * dismiss().
     */
    fun setOnDismissListener(listener: () -> Unit) {
        popupWindow.setOnDismissListener { listener.invoke() }
    }
    
    /**
     * The offsets, in pixels, are added to the computed screen position in every placement. Calls
     * made while the popup is visible are ignored, so they do not move it.
     */
    fun show(anchorView: View, offsetX: Int = 0, offsetY: Int = 0) {
        if (popupWindow.isShowing) {
            return
        }
        
        // Unspecified specs let onMeasure report its own size: up to 180dp wide, and as tall as
        // the wrapped text plus margins and the arrow.
        bubbleView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val bubbleWidth = bubbleView.measuredWidth
        val bubbleHeight = bubbleView.measuredHeight
        
        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)
        val anchorX = anchorLocation[0]
        val anchorY = anchorLocation[1]
        val anchorWidth = anchorView.width
        val anchorHeight = anchorView.height
        
        // Get root view to calculate correct offsets
        val rootView = anchorView.rootView
        val rootLocation = IntArray(2)
        rootView.getLocationOnScreen(rootLocation)
        val rootX = rootLocation[0]
        val rootY = rootLocation[1]
        
        var showX: Int
        var showY: Int
        
        // Support both top and bottom arrow positions
        val anchorCenterX = anchorX + anchorWidth / 2
        
        // Example: anchorY 500, a bubble 60px high and offsetY 0 give showY 440; with density 2
        // and rootY 0 the limit is 40, so the bubble stays above. With anchorY 80, showY is 20,
        // below the limit, so it moves below the anchor.
        if (bubbleView.arrowPosition == CloudBubbleView.ARROW_POSITION_BOTTOM) {
            // First try to show above (arrow at bottom)
            showY = anchorY - bubbleHeight + offsetY
            // Check if it fits above (need at least 20dp margin from top)
            if (showY < UiUtils.dp2px(context, 20) + rootY) {
                // Not enough space above, show below (arrow at top)
                bubbleView.arrowPosition = CloudBubbleView.ARROW_POSITION_TOP
                // Re-measure after updating arrow position (height may change)
                bubbleView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                // The arrow side does not affect the measured width, so this matches bubbleWidth.
                val actualBubbleWidth = bubbleView.measuredWidth
                
                // Set arrow pointing to the center of anchor view (which is its horizontal center)
                bubbleView.arrowAnchorX = 0.5f
                // Show horizontally centered to anchor
                showX = anchorCenterX - actualBubbleWidth / 2 + offsetX
                // Places the bubble just under the anchor's bottom edge, the same as the branch
                // for a top arrow.
                showY = anchorY + anchorHeight + offsetY
            } else {
                // Show horizontally centered to anchor
                showX = anchorCenterX - bubbleWidth / 2 + offsetX
            }
        } else {
            // Arrow at top, show below
            showX = anchorCenterX - bubbleWidth / 2 + offsetX
            showY = anchorY + anchorHeight + offsetY
        }
        
        // Calculate relative coordinates for PopupWindow
        val relativeX = showX - rootX
        val relativeY = showY - rootY
        
        // showAtLocation can throw, for example when the root's window is no longer valid; the
        // exception is printed and the bubble stays hidden.
        try {
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, relativeX, relativeY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * Does nothing when hidden, so repeated calls are harmless.
     */
    fun dismiss() {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }
    
    val isShowing: Boolean get() = popupWindow.isShowing
    
    companion object {
        fun builder(context: Context): Builder = Builder(context)
    }
    
    /**
     * Each build() creates a new CloudBubble, so one builder can produce several bubbles.
     */
    class Builder(private val context: Context) {
        private var text: CharSequence = ""
        private var arrowPosition: Int = CloudBubbleView.ARROW_POSITION_BOTTOM
        private var textColor: Int = UiUtils.getColor(R.color.dark_text_primary)
        private var textSize: Float = 14f
        
        fun setText(text: CharSequence) = apply { this.text = text }
        
        fun setArrowPosition(position: Int) = apply { this.arrowPosition = position }
        
        fun setTextColor(color: Int) = apply { this.textColor = color }
        
        fun setTextSize(size: Float) = apply { this.textSize = size }
        
        /**
         * Color and size are set after construction, so the view's setters update its paint and
         * request a new measure.
         */
        fun build(): CloudBubble {
            val bubble = CloudBubble(context, text, arrowPosition)
            bubble.bubbleView.apply {
                textColor = this@Builder.textColor
                textSize = this@Builder.textSize
            }
            return bubble
        }
    }
}
