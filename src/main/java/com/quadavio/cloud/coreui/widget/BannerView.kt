/*
 * Stacks an image view and a centered loading indicator in a frame. loadImage settles any running
 * fade, shows the indicator and starts a Glide load; its listener hides the indicator on either
 * outcome and fades the image in on success. clearImage cancels the request and empties the view.
 * Both begin with settleImage, so a leftover fade never leaves the image partly transparent.
 */
package com.quadavio.cloud.coreui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Banner image with a loading indicator: the image fades in once loaded; on failure the
 * placeholder stays.
 */
class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * FIT_XY is the starting scale type; setImageScaleType replaces it.
     */
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    /**
     * Starts hidden; only showLoading makes it visible.
     */
    private val loadingView = LoadingView(context).apply { visibility = GONE }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added second, so it draws above the image.
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun loadImage(url: String, placeholderRes: Int, fadeMs: Long = DEFAULT_FADE_MS) {
        settleImage()
        showLoading()
        Glide.with(this)
            .load(url)
            .placeholder(placeholderRes)
            .error(placeholderRes)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    hideLoading()
                    // Returning false lets Glide go on to set the error drawable on the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    hideLoading()
                    // The fade restarts from 0 each time; with the default 300 ms, the image
                    // reaches full opacity 300 ms after it is ready and slows toward the end.
                    imageView.alpha = 0f
                    imageView.animate().alpha(1f).setDuration(fadeMs).setInterpolator(FADE_INTERPOLATOR).start()
                    // Returning false lets Glide put the drawable into the image view itself; the
                    // listener only adds the fade.
                    return false
                }
            })
            .into(imageView)
    }

    fun clearImage() {
        settleImage()
        // Clearing the request first stops a late result from filling the view again after it is
        // emptied.
        Glide.with(this).clear(imageView)
        imageView.setImageDrawable(null)
        hideLoading()
    }

    fun hideLoading() {
        loadingView.stopAnimation()
        loadingView.visibility = GONE
    }

    /** Ends a running fade at its final state. */
    fun settleImage() {
        imageView.animate().cancel()
        // Without this reset, a cancelled fade would leave the image at whatever opacity it had
        // reached.
        imageView.alpha = 1f
    }

    fun setImageScaleType(scaleType: ImageView.ScaleType) {
        imageView.scaleType = scaleType
    }

    fun setImageContentDescription(description: String) {
        imageView.contentDescription = description
    }

    fun setLoadingSize(size: LoadingView.Size) {
        loadingView.size = size
    }

    private fun showLoading() {
        loadingView.visibility = VISIBLE
        loadingView.startAnimation()
    }

    companion object {
        private const val DEFAULT_FADE_MS = 300L

        /**
         * One interpolator instance is shared by all banners and exposed to Java callers as a
         * plain field.
         */
        @JvmField
        val FADE_INTERPOLATOR = DecelerateInterpolator()
    }
}
