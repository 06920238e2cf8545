/*
 * Renders one shop product card that has a stock line and a top-left badge. bind fills the image,
 * name, description button, stock, price, unavailability overlay and badge from a ShopItem, and
 * resetForReuse blanks the card before it is bound to another item. Taps reach the host only
 * through the two callback properties, which init wires to the more button and to the overlay's
 * question entry. One shared image listener's only job is to hide the spinner when Glide finishes,
 * whether the load succeeds or fails.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.coreui.widget.LoadingView
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.shop.ShopAssetType
import com.quadavio.cloud.home.shop.ShopItem
import com.quadavio.cloud.home.shop.ShopTopLeftBadge

class ActivityProductCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val loadingView: LoadingView
    private val nameView: TextView
    private val stockView: TextView
    private val priceTag: ShopPriceTagView
    private val moreButton: ImageView
    private val unpurchasableOverlay: ShopUnpurchasableOverlayView
    private val limitedBadge: ShopLimitedBadgeView
    private val giftBadge: ShopGiftPlayPassBadgeView
    /**
     * Name text size that fitting starts from; -1 means not captured yet, and bind fills it in
     * once from the view.
     */
    private var nameBaselineTextPx: Float = -1f
    /**
     * Both callbacks return false, so Glide still puts the loaded drawable or the error drawable
     * on imageView itself; the listener only hides the spinner.
     */
    private val imageRequestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            loadingView.isGone = true
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            loadingView.isGone = true
            return false
        }
    }

    /**
     * Called through a debounced click listener when the more button is tapped; while null, the
     * tap does nothing.
     */
    var onDescriptionTap: (() -> Unit)? = null

    /** 卡片灰色问号点击回调 */
    var onCannotBuyQuestionTap: (() -> Unit)? = null

    init {
        // Clipping is off so the badges, which are shifted outside the card's bounds below, are
        // still drawn.
        clipChildren = false
        clipToPadding = false
        LayoutInflater.from(context).inflate(R.layout.view_shop_activity_product_card, this, true)

        imageView = findViewById(R.id.iv_activity_card_image)
        loadingView = findViewById(R.id.loading_activity_card)
        nameView = findViewById(R.id.tv_activity_card_name)
        stockView = findViewById(R.id.tv_activity_card_stock)
        priceTag = findViewById(R.id.price_tag_activity)
        moreButton = findViewById(R.id.iv_activity_card_more)
        unpurchasableOverlay = findViewById(R.id.overlay_activity_unpurchasable)
        limitedBadge = findViewById(R.id.badge_activity_limited)
        giftBadge = findViewById(R.id.badge_activity_gift)

        moreButton.setOnDebouncedClickListener(this) { onDescriptionTap?.invoke() }
        unpurchasableOverlay.onQuestionTap = { onCannotBuyQuestionTap?.invoke() }

        findViewById<View>(R.id.fl_activity_card_shadow).applyShopProductCardBoxShadow()
        findViewById<View>(R.id.cl_activity_card_body).clipToShopRadius4()

        // The badges are pulled up and left by 4 dp converted to pixels; at a density of 3 that is
        // 12 px on each axis.
        val overhangPx = BADGE_OVERHANG_DP * resources.displayMetrics.density
        limitedBadge.translationX = -overhangPx
        limitedBadge.translationY = -overhangPx
        giftBadge.translationX = -overhangPx
        giftBadge.translationY = -overhangPx
        // Raised above the other children so the overhang draws over the card body; the gift badge
        // is raised last, so it ends up on top.
        limitedBadge.bringToFront()
        giftBadge.bringToFront()

        isClickable = true
        isFocusable = true
    }

    fun bind(item: ShopItem) {
        bindImage(item)
        // Captured only on the first bind, while the size still comes from the layout, so every
        // later fit starts from that same size rather than from whatever size the view holds at
        // that moment.
        if (nameBaselineTextPx < 0f) {
            nameBaselineTextPx = nameView.textSize
        }
        fitShopProductName(nameView, item.name, nameBaselineTextPx)
        bindMoreEntry(item)
        bindStock(item)
        bindPrice(item)
        bindOverlay(item)
        bindBadge(item)
    }

    private fun bindImage(item: ShopItem) {
        // A null, empty or blank URL takes the branch below; clearing the view cancels any load
        // still running for an earlier item, so that load cannot replace the default image.
        val imageUrl = item.imageUrl?.takeIf { it.isNotBlank() }
        if (imageUrl == null) {
            loadingView.isGone = true
            Glide.with(this).clear(imageView)
            imageView.setImageResource(R.drawable.shop_item_product_default_img)
            return
        }

        // The spinner stays up until the listener hides it; the default image shows as the
        // placeholder meanwhile and as the error image if the load fails.
        loadingView.isVisible = true
        Glide.with(this)
            .load(imageUrl)
            .placeholder(R.drawable.shop_item_product_default_img)
            .error(R.drawable.shop_item_product_default_img)
            .listener(imageRequestListener)
            .into(imageView)
    }

    private fun bindMoreEntry(item: ShopItem) {
        moreButton.isVisible = item.descriptionEntryVisible
    }

    private fun bindStock(item: ShopItem) {
        val stockText = item.stockText
        // Null or blank stock text hides the line and drops the old text, so a recycled card never
        // shows a previous item's stock.
        if (stockText.isNullOrBlank()) {
            stockView.isGone = true
            stockView.text = null
        } else {
            stockView.isVisible = true
            stockView.text = stockText
        }
    }

    private fun bindPrice(item: ShopItem) {
        priceTag.apply(
            mainText = item.priceText,
            secondaryText = item.secondaryPriceText,
        )
    }

    private fun bindOverlay(item: ShopItem) {
        // Sold out wins over cannot-buy, so an item with soldOut true and canPurchase false gets
        // SoldOut. The question entry appears only in the CannotBuy state, and only when there is
        // a non-blank explanation to show.
        val overlayState = when {
            item.soldOut -> ShopUnpurchasableOverlayView.State.SoldOut
            !item.canPurchase -> ShopUnpurchasableOverlayView.State.CannotBuy
            else -> ShopUnpurchasableOverlayView.State.Remain
        }
        unpurchasableOverlay.apply(
            state = overlayState,
            cannotBuyShowsQuestionEntry = overlayState == ShopUnpurchasableOverlayView.State.CannotBuy &&
                !item.purchaseUnavailableDescription.isNullOrBlank(),
        )
    }

    private fun bindBadge(item: ShopItem) {
        // Either reason that blocks the purchase greys out whichever badge is shown.
        val disabled = item.soldOut || !item.canPurchase
        // At most one badge carries content: each branch fills one badge and resets the other, and
        // a null badge resets both.
        when (val badge = item.topLeftBadge) {
            is ShopTopLeftBadge.Limited -> {
                giftBadge.apply(countdownText = null, iconResId = 0, disabled = false)
                limitedBadge.apply(
                    countdownText = badge.text,
                    iconResId = R.drawable.shop_card_tag_clock_icon,
                    disabled = disabled,
                )
            }
            is ShopTopLeftBadge.Gift -> {
                limitedBadge.apply(countdownText = null, iconResId = null, disabled = false)
                giftBadge.apply(
                    countdownText = badge.text,
                    iconResId = giftIconRes(badge.assetType),
                    disabled = disabled,
                )
            }
            null -> {
                limitedBadge.apply(countdownText = null, iconResId = null, disabled = false)
                giftBadge.apply(countdownText = null, iconResId = 0, disabled = false)
            }
        }
    }

    /**
     * Clears the image, spinner, price, overlay, badges, stock, more button and both callbacks, so
     * taps on a reused card cannot reach handlers set for its previous item.
     */
    fun resetForReuse() {
        Glide.with(this).clear(imageView)
        imageView.setImageDrawable(null)
        loadingView.isGone = true
        priceTag.apply(mainText = null)
        unpurchasableOverlay.apply(ShopUnpurchasableOverlayView.State.Remain)
        limitedBadge.apply(countdownText = null, iconResId = null, disabled = false)
        giftBadge.apply(countdownText = null, iconResId = 0, disabled = false)
        stockView.isGone = true
        moreButton.isGone = true
        onDescriptionTap = null
        onCannotBuyQuestionTap = null
    }

    /**
     * Every asset type other than TRIAL_CARD, PLAY_CARD included, maps to the play card icon.
     */
    private fun giftIconRes(assetType: ShopAssetType): Int {
        return when (assetType) {
            ShopAssetType.PLAY_CARD -> R.drawable.cloud_shop_play_card_icon
            ShopAssetType.TRIAL_CARD -> com.quadavio.cloud.coreui.R.drawable.cloud_game_trial_card_icon
            else -> R.drawable.cloud_shop_play_card_icon
        }
    }

    companion object {
        const val BADGE_OVERHANG_DP = 4
    }
}
