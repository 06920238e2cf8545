/*
 * Shows a looping Lottie loading animation centered in a square slot whose side comes from either
 * a preset size or a custom dp size. Setting colorMode, size or a custom size leads to updateView,
 * which reloads the animation for the current color mode and requests a new layout. onMeasure and
 * onLayout then get the pixel side through getSizeInPx. The animation child is created and started
 * before XML attributes are read, because the property setters those attributes trigger already
 * use it.
 */
package com.quadavio.cloud.coreui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.quadavio.cloud.coreui.R

/**
 * 默认纯 Lottie 动画效果，无底色
 */
class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // 颜色模式
    var colorMode: ColorMode = ColorMode.DARK
        set(value) {
            field = value
            updateView()
        }

    // 预设尺寸
    var size: Size = Size.SIZE_48
        set(value) {
            field = value
            // Clearing customSize lets the chosen preset take effect, because getSizeInPx prefers
            // a custom size whenever one is set.
            customSize = null
            updateView()
        }

    // 自定义尺寸
    private var customSize: Float? = null

    // Lottie 动画视图
    private val lottieView: LottieAnimationView

    enum class ColorMode {
        DARK, LIGHT
    }

    enum class Size {
        SIZE_16, SIZE_20, SIZE_24, SIZE_28, SIZE_32, SIZE_40, SIZE_48
    }

    companion object {
        // 预设尺寸对应的 dp 值
        private val SIZE_VALUES = mapOf(
            Size.SIZE_16 to 16f,
            Size.SIZE_20 to 20f,
            Size.SIZE_24 to 24f,
            Size.SIZE_28 to 28f,
            Size.SIZE_32 to 32f,
            Size.SIZE_40 to 40f,
            Size.SIZE_48 to 48f
        )
    }

    init {
        // 初始化 Lottie 动画视图并居中
        lottieView = LottieAnimationView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
        addView(lottieView)

        // 处理 XML 属性
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.LoadingView)
            try {
                // The stored integer is used directly as the enum ordinal. Without the attribute,
                // 0 gives DARK and the later default 6 gives SIZE_48.
                colorMode = ColorMode.values()[
                    typedArray.getInt(
                        R.styleable.LoadingView_cloudColorMode,
                        0
                    )
                ]
                // Size is assigned before the custom size is read, because the size setter resets
                // customSize to null.
                size = Size.values()[typedArray.getInt(R.styleable.LoadingView_cloudSize, 6)]

                val customSizeDp = typedArray.getDimension(
                    R.styleable.LoadingView_cloudCustomSize,
                    0f
                )
                if (customSizeDp > 0) {
                    // getDimension returns pixels, so dividing by density stores dp, the same unit
                    // setCustomSize takes. At density 3, a 72px value becomes 24dp, and
                    // getSizeInPx turns it back into 72px.
                    customSize = customSizeDp / resources.displayMetrics.density
                }
            } finally {
                typedArray.recycle()
            }
        }

        // Runs even when no XML attributes are given, so the animation for the default mode is
        // loaded.
        updateView()
    }

    private fun updateView() {
        updateLottieAnimation()
        requestLayout()
    }

    private fun updateLottieAnimation() {
        val animationRes = getLottieAnimationResource()
        if (animationRes != 0) {
            // Loads the composition for the current color mode, and playAnimation then starts it
            // again.
            lottieView.setAnimation(animationRes)
            lottieView.playAnimation()
        }
    }

    private fun getLottieAnimationResource(): Int {
        return when (colorMode) {
            ColorMode.DARK -> R.raw.loading_primary_color
            ColorMode.LIGHT -> R.raw.loading_light
        }
    }

    private fun getSizeInPx(): Int {
        // A custom dp value wins over the preset, and the !! holds because SIZE_VALUES has an
        // entry for every Size. For example, SIZE_32 at density 2.5 yields 80px, and toInt
        // truncates any fractional pixel.
        val size = customSize ?: SIZE_VALUES[this.size]!!
        return dpToPx(size).toInt()
    }

    private fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = getSizeInPx()
        // The child is forced to an exact square. This view asks for that side plus padding, and
        // resolveSize lets the parent's spec cap or override it.
        lottieView.measure(
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        )

        setMeasuredDimension(
            resolveSize(size + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(size + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val size = getSizeInPx()
        val contentWidth = right - left - paddingLeft - paddingRight
        val contentHeight = bottom - top - paddingTop - paddingBottom

        val centerX = paddingLeft + contentWidth / 2
        val centerY = paddingTop + contentHeight / 2
        val halfSize = size / 2

        // After FrameLayout has positioned its children, the animation is placed again, centered
        // in the padded content area. halfSize uses integer division, so an odd side such as 45px
        // gives 22 and a 44px-wide box.
        lottieView.layout(
            centerX - halfSize,
            centerY - halfSize,
            centerX + halfSize,
            centerY + halfSize
        )
    }

    /**
     * Takes dp and leaves the size property unchanged, so a later assignment to size discards this
     * custom value.
     */
    fun setCustomSize(sizeDp: Float) {
        customSize = sizeDp
        updateView()
    }

    fun startAnimation() {
        lottieView.playAnimation()
    }

    fun stopAnimation() {
        // pauseAnimation keeps the current frame on screen, while cancelAnimation below calls
        // Lottie's cancel instead.
        lottieView.pauseAnimation()
    }

    fun cancelAnimation() {
        lottieView.cancelAnimation()
    }

    fun isAnimating(): Boolean {
        return lottieView.isAnimating
    }
}
