/*
 * A vertical price tag that sets its own background and padding in code, then inflates a main and
 * a secondary price line into itself. It stays hidden until apply gets a non-empty main price. The
 * secondary line is shown only when both texts are non-empty; in every other case it is cleared
 * and collapsed.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.home.R

class ShopPriceTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private val mainText: TextView
    private val secondaryText: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.END
        background = ContextCompat.getDrawable(context, R.drawable.shop_price_tag_bg)
        // Both elevation and translationZ are set to zero so the tag casts no system shadow.
        elevation = 0f
        translationZ = 0f
        // Tablet detection uses the application context, not this view's context. Tablets get dp_5
        // horizontal and dp_3 vertical padding, and other devices get dp_4 and dp_2.
        if (UiUtils.isTablet(ContextHolder.application)) {
            val hPad = this.resources.getDimensionPixelSize(R.dimen.dp_5)
            val vPad = this.resources.getDimensionPixelSize(R.dimen.dp_3)
            setPadding(hPad, vPad, hPad, vPad)
        } else {
            val hPad = this.resources.getDimensionPixelSize(R.dimen.dp_4)
            val vPad = this.resources.getDimensionPixelSize(R.dimen.dp_2)
            setPadding(hPad, vPad, hPad, vPad)
        }

        LayoutInflater.from(context).inflate(R.layout.view_shop_price_tag, this, true)
        mainText = findViewById(R.id.tv_price_main)
        secondaryText = findViewById(R.id.tv_price_secondary)
        visibility = GONE
    }

    /**
     * The parameters shadow the fields of the same names, which is why every field access below
     * uses this.
     */
    fun apply(mainText: String?, secondaryText: String? = null) {
        if (mainText.isNullOrEmpty()) {
            visibility = GONE
            this.mainText.text = null
            this.secondaryText.text = null
            this.secondaryText.visibility = GONE
            return
        }
        visibility = VISIBLE
        this.mainText.text = mainText
        if (secondaryText.isNullOrEmpty()) {
            this.secondaryText.text = null
            this.secondaryText.visibility = GONE
        } else {
            this.secondaryText.text = secondaryText
            this.secondaryText.visibility = VISIBLE
        }
    }
}
