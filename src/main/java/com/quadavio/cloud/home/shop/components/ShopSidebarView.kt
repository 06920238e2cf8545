/*
 * Holds two fixed tabs on a styled surface: promotional at index 0 and regular at index 1. Tapping
 * a tab only reports its index through the listener. The highlight moves only when the owner then
 * calls updateSelection, so the selection state lives outside this view.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.quadavio.cloud.home.R

class ShopSidebarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val promotionalItem: ShopSidebarItemView
    private val regularItem: ShopSidebarItemView
    private var onTabSelected: ((Int) -> Unit)? = null

    init {
        // Turning off clipping lets children draw outside this view's bounds and padding.
        clipChildren = false
        clipToPadding = false
        LayoutInflater.from(context).inflate(R.layout.view_shop_sidebar, this, true)
        applyShopSidebarBoxShadow()
        val surface = findViewById<View>(R.id.fl_sidebar_surface)
        surface.background = ContextCompat.getDrawable(context, R.drawable.shop_sidebar_bg)
        surface.clipToShopRadius4()

        promotionalItem = findViewById(R.id.sidebar_item_promotional)
        regularItem = findViewById(R.id.sidebar_item_regular)

        promotionalItem.setOnClickListener { onTabSelected?.invoke(0) }
        regularItem.setOnClickListener { onTabSelected?.invoke(1) }
        // Promotional starts selected, and because no listener is set yet, nothing is reported.
        updateSelection(0)
    }

    fun setOnTabSelectedListener(listener: ((Int) -> Unit)?) {
        onTabSelected = listener
    }

    /**
     * Each tab compares the index with its own position, so any value other than 0 or 1, such as
     * -1, leaves both tabs unselected.
     */
    fun updateSelection(selectedIndex: Int) {
        promotionalItem.configure(resources.getString(R.string.shop_category_promotional), selectedIndex == 0)
        regularItem.configure(resources.getString(R.string.shop_category_regular), selectedIndex == 1)
    }
}
