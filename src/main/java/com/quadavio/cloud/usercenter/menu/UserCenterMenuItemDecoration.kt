package com.quadavio.cloud.usercenter.menu

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [marginBottomPx] below every menu row.
 */
class UserCenterMenuItemDecoration(private val marginBottomPx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = marginBottomPx
    }
}
