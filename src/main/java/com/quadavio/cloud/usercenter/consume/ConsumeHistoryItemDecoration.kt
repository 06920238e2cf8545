/*
 * Spaces the rows of a vertical list by giving each item after the first a top offset of
 * spacingPx; position 0 and views with no adapter position (-1) get no offset.
 */
package com.quadavio.cloud.usercenter.consume

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [spacingPx] between consumption record rows (none above the first).
 */
class ConsumeHistoryItemDecoration(private val spacingPx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = spacingPx
        }
    }
}
