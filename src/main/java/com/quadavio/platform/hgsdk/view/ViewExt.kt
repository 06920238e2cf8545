/*
 * Returns a new ScrollView holding a vertical LinearLayout that holds this view at full width, so
 * tall content scrolls.
 */
package com.quadavio.platform.hgsdk.view

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

internal fun View.enableScroll(): ScrollView {
    val sv = ScrollView(this.context).apply {
        isVerticalFadingEdgeEnabled = true
        isVerticalScrollBarEnabled = true
    }

    val ll = LinearLayout(this.context)
    // The view must have no parent yet, or addView throws.
    ll.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    ll.orientation = LinearLayout.VERTICAL
    sv.addView(ll)
    return sv
}
