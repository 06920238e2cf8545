/*
 * Renders one sidebar tab as a title over an optional selected background, inflated from its own
 * layout. The owner calls configure on each selection change, and that call alone sets the title,
 * whether the background shows and which text colour is used.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.quadavio.cloud.home.R

class ShopSidebarItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val selectedBgView: ImageView
    private val titleView: TextView

    /**
     * Both children are looked up right after inflation, so the inflated layout must contain both
     * ids.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_shop_sidebar_item, this, true)
        selectedBgView = findViewById(R.id.iv_sidebar_item_selected_bg)
        titleView = findViewById(R.id.tv_sidebar_item_title)
        isClickable = true
        isFocusable = true
    }

    fun configure(title: CharSequence, selected: Boolean) {
        titleView.text = title
        // When selected, the background is shown and the text uses the dark primary colour. When
        // unselected, the background is GONE and the text uses the light secondary colour, so
        // every call fully resets both states.
        if (selected) {
            selectedBgView.visibility = View.VISIBLE
            titleView.setTextColor(
                ContextCompat.getColor(context, com.quadavio.cloud.coreui.R.color.dark_text_primary)
            )
        } else {
            selectedBgView.visibility = View.GONE
            titleView.setTextColor(
                ContextCompat.getColor(context, com.quadavio.cloud.coreui.R.color.light_text_secondary)
            )
        }
    }
}
