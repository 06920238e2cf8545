/*
 * A countdown badge like the gift badge, but its icon is optional. It is hidden from construction.
 * apply either hides it and clears text, icon and mask when the text is null or empty, or it shows
 * the text, shows or hides the icon depending on whether a resource is given, and sets the mask
 * from disabled.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.quadavio.cloud.home.R

class ShopLimitedBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val iconView: ImageView
    private val textView: TextView
    private val maskView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.view_shop_limited_badge, this, true)
        iconView = findViewById(R.id.iv_limited_badge_icon)
        textView = findViewById(R.id.tv_limited_badge_text)
        maskView = findViewById(R.id.v_limited_badge_mask)
        background = ContextCompat.getDrawable(context, R.drawable.shop_badge_limited)
        clipToShopRadius2()
        visibility = GONE
    }

    fun apply(countdownText: String?, @DrawableRes iconResId: Int? = null, disabled: Boolean = false) {
        // This branch leaves iconView's own visibility as it was, and the next non-empty apply
        // sets it again in either icon branch.
        if (countdownText.isNullOrEmpty()) {
            visibility = GONE
            textView.text = null
            iconView.setImageDrawable(null)
            maskView.visibility = GONE
            return
        }
        visibility = VISIBLE
        textView.text = countdownText
        // A null iconResId sets the icon to GONE without clearing it, so an older image stays
        // loaded but unseen.
        if (iconResId != null) {
            iconView.visibility = VISIBLE
            iconView.setImageResource(iconResId)
        } else {
            iconView.visibility = GONE
        }
        // disabled shows the mask over the badge.
        maskView.visibility = if (disabled) VISIBLE else GONE
    }
}
