/*
 * Builds a badge with an icon, a text and a trailing more icon, with padding taken from the dp_4
 * and dp_2 dimensions. configure fills in the icon and text, and setOnMoreClickListener makes the
 * badge tappable.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.home.R

class ShopTitlebarPillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView
    private val textView: TextView
    private val moreView: ImageView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The background and padding are set in code before inflation and apply to the pill
        // itself, around the inflated children.
        background = ContextCompat.getDrawable(context, R.drawable.shop_info_badge_bg)
        val paddingHorizontal = resources.getDimensionPixelSize(com.quadavio.cloud.coreui.R.dimen.dp_4)
        val paddingVertical = resources.getDimensionPixelSize(com.quadavio.cloud.coreui.R.dimen.dp_2)
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

        LayoutInflater.from(context).inflate(R.layout.view_shop_titlebar_pill, this, true)
        iconView = findViewById(R.id.iv_pill_icon)
        textView = findViewById(R.id.tv_pill_text)
        moreView = findViewById(R.id.iv_pill_more)
    }

    fun configure(iconRes: Int, text: CharSequence?) {
        iconView.setImageResource(iconRes)
        textView.text = text ?: ""
    }

    /**
     * The handler is attached to the whole pill rather than the more icon, and the listener
     * receives the pill as its view. A null listener still leaves a handler installed that does
     * nothing on tap.
     */
    fun setOnMoreClickListener(listener: OnClickListener?) {
        setOnDebouncedClickListener(this) {
            listener?.onClick(this)
        }
    }
}
