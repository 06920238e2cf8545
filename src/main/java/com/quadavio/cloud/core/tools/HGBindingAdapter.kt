/*
 * Binding adapters that set a view's top margin from dp or raw pixels and an ImageView's drawable
 * from a resource id. Also holds a scale factor that init computes from the device resolution
 * against a 1080 design height; until init runs, sDesignMultiples stays 1.
 */
package com.quadavio.cloud.core.tools

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import kotlin.math.min

object HGBindingAdapter {
    //设计图UI宽高
    const val DESIGN_H : Float = 1080f

    //屏幕与设计图UI的宽高比
    var sDesignMultiples : Float = 1f

    @JvmStatic
    fun init(context: Context) {
        val point = DeviceUtils.getDeviceResolutionPoint(context)
        val min = min(point.x,point.y)
        // Uses the shorter side, so the ratio is the same in either orientation; a 1440x3120 point
        // gives 1440 / 1080 ≈ 1.333.
        sDesignMultiples = min / DESIGN_H
    }

    @BindingAdapter("app:layout_marginTopDp")
    @JvmStatic
    fun setLayoutMarginTopDp(view: View, marginDp: Int) {
        // Zero or negative values are ignored, so binding 0 leaves any earlier margin in place.
        if (marginDp > 0) {
            if (view.layoutParams is ViewGroup.MarginLayoutParams) {
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                // Converts dp to pixels by density and truncates; 16 dp at density 2.75 gives 44
                // px.
                params.topMargin = (marginDp * view.context.resources.displayMetrics.density).toInt()
                view.layoutParams = params
            }
        }
    }

    @BindingAdapter("app:layout_marginTopPx")
    @JvmStatic
    fun setLayoutMarginTopPx(view: View, marginPx: Int) {
        if (marginPx > 0) {
            if (view.layoutParams is ViewGroup.MarginLayoutParams) {
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = marginPx
                view.layoutParams = params
            }
        }
    }

    @BindingAdapter("app:imageResource")
    @JvmStatic
    fun setImageViewResource(imageView: ImageView, resourceId: Int?) {
        // Null or 0 is skipped and the view keeps its current image.
        if (resourceId != null && resourceId != 0) {
            imageView.setImageResource(resourceId)
        }
    }
}
