/*
 * Lays out two pills in a row, one for a card and one for protocol text, and passes their content
 * and click listeners through to them. Callers set content and listeners separately, in any order.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.shop.ShopTitlebarCard

class ShopTitlebarAssetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val cardPill: ShopTitlebarPillView
    private val protocolPill: ShopTitlebarPillView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_shop_titlebar_asset, this, true)
        cardPill = findViewById(R.id.pill_play_card)
        protocolPill = findViewById(R.id.pill_protocol)
    }

    fun setCard(card: ShopTitlebarCard) {
        cardPill.configure(card.iconResId, card.text)
    }

    /**
     * The protocol pill always uses the same pay icon; only its text varies, and null text is
     * shown as empty.
     */
    fun setProtocolText(text: CharSequence?) {
        protocolPill.configure(com.quadavio.cloud.coreui.R.drawable.pay_card_pay_color_icon, text)
    }

    /**
     * Each setter hands its listener straight to the matching pill without keeping it here.
     */
    fun setOnCardMoreClickListener(listener: OnClickListener?) {
        cardPill.setOnMoreClickListener(listener)
    }

    fun setOnProtocolMoreClickListener(listener: OnClickListener?) {
        protocolPill.setOnMoreClickListener(listener)
    }
}
