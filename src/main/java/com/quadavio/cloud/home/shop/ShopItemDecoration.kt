/*
 * Adds horizontal spacing between RecyclerView items by setting a left offset on every item after
 * the first, scaled by the value last passed to setScale.
 */
package com.quadavio.cloud.home.shop

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quadavio.cloud.coreui.R as CoreUiR

/**
 * Horizontal gap between product cards: 12 dp at scale 1, multiplied by the shop's adapt scale
 * set with [setScale]; no gap before the first card.
 */
class ShopItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val baseGapPx = context.resources.getDimensionPixelSize(CoreUiR.dimen.dp_12)
    private var scale = 1f

    fun setScale(scale: Float) {
        this.scale = scale
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            // The product is truncated toward zero: a 36 px base at scale 0.5 gives 18 px, and a
            // 30 px base at 0.55 gives 16.
            outRect.left = (baseGapPx * scale).toInt()
        }
    }
}
