/*
 * Covers a shop card with a layer that shows why it cannot be bought. apply maps each State to the
 * visibility of the whole overlay and of its center icon, text, side decorations and question
 * icon. The overlay starts GONE until apply is first called. The question icon forwards taps to
 * onQuestionTap, which can only happen while that icon is visible.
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
import androidx.core.view.isVisible
import com.quadavio.cloud.home.R

class ShopUnpurchasableOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State {
        /** 不展示遮罩。 */
        Remain,
        /** 不可购买。 */
        CannotBuy,

        /** 已售罄。 */
        SoldOut,
    }

    /**
     * These are kept so apply can toggle each part; the center text is never hidden, only
     * rewritten.
     */
    private val centerContainer: View
    private val centerIcon: ImageView
    private val centerText: TextView
    private val decorLeft: View
    private val decorRight: View
    private val questionIcon: ImageView

    /** 「不可购买」状态下点问号回调；其他状态无效。 */
    var onQuestionTap: (() -> Unit)? = null

    init {
        background = ContextCompat.getDrawable(context, R.drawable.shop_unpurchasable_overlay_bg)
        LayoutInflater.from(context).inflate(R.layout.view_shop_unpurchasable_overlay, this, true)
        centerContainer = findViewById(R.id.ll_overlay_center)
        centerIcon = findViewById(R.id.iv_overlay_icon)
        centerText = findViewById(R.id.tv_overlay_text)
        decorLeft = findViewById(R.id.v_overlay_decor_left)
        decorRight = findViewById(R.id.v_overlay_decor_right)
        questionIcon = findViewById(R.id.iv_overlay_question)
        // The tap reads onQuestionTap when it happens, so assigning the property later takes
        // effect without registering again.
        questionIcon.setOnClickListener { onQuestionTap?.invoke() }
        visibility = GONE
    }

    /**
     * @param cannotBuyShowsQuestionEntry [State.CannotBuy] 时是否展示问号入口；
     * false 时仅文言与装饰线，无可点区域。
     */
    fun apply(state: State, cannotBuyShowsQuestionEntry: Boolean = false) {
        when (state) {
            State.Remain -> {
                // Only visibility flags are cleared here. The text and decorations keep their last
                // values, but they stay hidden because the overlay itself is gone.
                isVisible = false
                centerContainer.isVisible = false
                centerIcon.isVisible = false
                questionIcon.isVisible = false
            }
            State.CannotBuy -> {
                isVisible = true
                centerContainer.isVisible = true
                centerIcon.isVisible = true
                centerIcon.setImageResource(R.drawable.shop_card_unavailable_icon)
                centerText.text = resources.getString(R.string.shop_unavailable)
                decorLeft.isVisible = true
                decorRight.isVisible = true
                // For example, apply(CannotBuy, true) shows the question icon, while
                // apply(CannotBuy) uses the default false and hides it.
                questionIcon.isVisible = cannotBuyShowsQuestionEntry
            }
            State.SoldOut -> {
                isVisible = true
                centerContainer.isVisible = true
                centerIcon.isVisible = true
                centerIcon.setImageResource(R.drawable.shop_card_sold_out_icon)
                centerText.text = resources.getString(R.string.shop_sold_out)
                decorLeft.isVisible = true
                decorRight.isVisible = true
                // Sold out never shows the question entry, since this branch ignores the flag.
                questionIcon.isVisible = false
            }
        }
    }
}
