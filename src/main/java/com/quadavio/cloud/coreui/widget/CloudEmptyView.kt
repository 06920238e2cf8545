/*
 * Shows a full-size placeholder: a single centered image over a solid background. The image is
 * chosen from an error type and a dark or light mode, and the background color from that same
 * mode. An explicitly set background color or image overrides the mode-based choice and stays in
 * place when the type or mode changes later. XML attributes are applied in init, and updateView
 * then redraws both the background and the image.
 */
package com.quadavio.cloud.coreui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.quadavio.cloud.coreui.R

class CloudEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class EmptyType {
        ERROR_404,
        NETWORK_ERROR,
        ROTATE_SCREEN,
        UNKNOWN_ERROR
    }

    /**
     * Changing the type only reloads the image. The background does not depend on the type.
     */
    var emptyType: EmptyType = EmptyType.ERROR_404
        set(value) {
            field = value
            updateEmptyImage()
        }

    enum class BackgroundMode {
        DARK,
        LIGHT
    }

    /**
     * Changing the mode refreshes both layers, because the mode decides the background color and
     * also picks the dark or light variant of the image.
     */
    var backgroundMode: BackgroundMode = BackgroundMode.DARK
        set(value) {
            field = value
            updateView()
        }

    /**
     * When null, the background comes from backgroundMode. Once set, it wins over any later mode
     * change.
     */
    private var customBackgroundColor: Int? = null

    /**
     * When set, it replaces the type and mode image in every later updateEmptyImage call.
     */
    private var customEmptyImage: Drawable? = null

    /**
     * This field is declared before init so it already exists when the property setters called
     * from init touch it.
     */
    private val imageView: ImageView = ImageView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        scaleType = ImageView.ScaleType.FIT_CENTER
        adjustViewBounds = true
    }

    /**
     * The emptyType and backgroundMode setters fire here, before the custom color and image are
     * read. The final updateView after this block reapplies both layers so the custom values take
     * effect.
     */
    init {
        addView(imageView)
        attrs?.let { attributeSet ->
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CloudEmptyView)
            try {
                val typeIndex = typedArray.getInt(R.styleable.CloudEmptyView_cloudEmptyType, 0)
                // The XML integer is an index in declaration order, so 1 maps to NETWORK_ERROR. An
                // index outside 0 to 3 throws.
                emptyType = EmptyType.entries[typeIndex]

                val backgroundIndex =
                    typedArray.getInt(R.styleable.CloudEmptyView_cloudBackgroundMode, 0)
                backgroundMode = BackgroundMode.entries[backgroundIndex]

                val backgroundColor =
                    typedArray.getColor(R.styleable.CloudEmptyView_cloudBackgroundColor, 0)
                // A color of 0 is treated as unset, so a fully transparent 0 given in XML falls
                // back to the mode color.
                customBackgroundColor = if(backgroundColor == 0) null else backgroundColor

                val imageResId =
                    typedArray.getResourceId(R.styleable.CloudEmptyView_cloudEmptyImage, 0)
                if (imageResId != 0) {
                    customEmptyImage = ContextCompat.getDrawable(context, imageResId)
                }
            } finally {
                typedArray.recycle()
            }
        }

        // 初始化视图
        updateView()
    }

    private fun updateView() {
        updateBackground()
        updateEmptyImage()
    }

    private fun updateBackground() {
        if (customBackgroundColor != null) {
            background = ColorDrawable(customBackgroundColor!!)
        } else {
            val backgroundColor = when (backgroundMode) {
                BackgroundMode.DARK -> ContextCompat.getColor(context, android.R.color.black)
                BackgroundMode.LIGHT -> ContextCompat.getColor(context, android.R.color.white)
            }
            setBackground(ColorDrawable(backgroundColor))
        }
    }

    private fun updateEmptyImage() {
        // A custom image always takes priority over the type and mode lookup.
        if (customEmptyImage != null) {
            imageView.setImageDrawable(customEmptyImage)
        } else {
            val imageRes = getEmptyImageResource()
            if (imageRes != 0) {
                imageView.setImageResource(imageRes)
            }
        }
    }

    /**
     * Picks one of eight drawables from the two enums. For example, NETWORK_ERROR with LIGHT gives
     * cloud_empty_network_light.
     */
    private fun getEmptyImageResource(): Int {
        return when (emptyType) {
            EmptyType.ERROR_404 -> when (backgroundMode) {
                BackgroundMode.DARK -> R.drawable.cloud_empty_404_dark
                BackgroundMode.LIGHT -> R.drawable.cloud_empty_404_light
            }

            EmptyType.NETWORK_ERROR -> when (backgroundMode) {
                BackgroundMode.DARK -> R.drawable.cloud_empty_network_dark
                BackgroundMode.LIGHT -> R.drawable.cloud_empty_network_light
            }

            EmptyType.ROTATE_SCREEN -> when (backgroundMode) {
                BackgroundMode.DARK -> R.drawable.cloud_empty_rotate_dark
                BackgroundMode.LIGHT -> R.drawable.cloud_empty_rotate_light
            }

            EmptyType.UNKNOWN_ERROR -> when (backgroundMode) {
                BackgroundMode.DARK -> R.drawable.cloud_empty_unknown_dark
                BackgroundMode.LIGHT -> R.drawable.cloud_empty_unknown_light
            }
        }
    }

    /**
     * 设置背景颜色
     */
    override fun setBackgroundColor(color: Int) {
        // Overriding the View method routes every call through customBackgroundColor, so the color
        // persists across later backgroundMode changes.
        customBackgroundColor = color
        updateBackground()
    }

    /**
     * 设置自定义空状态图片
     */
    fun setEmptyImage(drawable: Drawable?) {
        // Passing null clears the image now. Because the custom image is then null, the next type
        // or mode change restores the type-based image.
        customEmptyImage = drawable
        imageView.setImageDrawable(drawable)
    }

    /**
     * 设置自定义空状态图片资源
     */
    fun setEmptyImage(resId: Int) {
        // The drawable is stored as well as shown so that later type or mode changes keep this
        // image.
        customEmptyImage = ContextCompat.getDrawable(context, resId)
        imageView.setImageResource(resId)
    }
}
