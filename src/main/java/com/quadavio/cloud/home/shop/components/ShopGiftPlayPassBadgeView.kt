/*
 * A countdown badge with an icon, a text and a dimming mask over a fixed card background. It is
 * hidden from construction until apply receives non-empty text. Null or empty text hides the badge
 * and clears its text, icon and mask, so a reused view keeps nothing from before. Otherwise the
 * iconResId is always loaded and the mask follows the disabled flag.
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

class ShopGiftPlayPassBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val iconView: ImageView
    private val textView: TextView
    private val maskView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.view_shop_gift_play_pass_badge, this, true)
        iconView = findViewById(R.id.iv_gift_badge_icon)
        textView = findViewById(R.id.tv_gift_badge_text)
        maskView = findViewById(R.id.v_gift_badge_mask)
        background = ContextCompat.getDrawable(context, R.drawable.shop_badge_gift_card)
        clipToShopRadius2()
        // The badge starts hidden so it stays invisible until apply is first called with text.
        visibility = GONE
    }

    fun apply(countdownText: String?, @DrawableRes iconResId: Int, disabled: Boolean = false) {
        if (countdownText.isNullOrEmpty()) {
            visibility = GONE
            textView.text = null
            iconView.setImageDrawable(null)
            maskView.visibility = GONE
            return
        }
        visibility = VISIBLE
        textView.text = countdownText
        iconView.setImageResource(iconResId)
        maskView.visibility = if (disabled) VISIBLE else GONE
    }
}
