/*
 * Renders a plain shop product card. bind fills the image, name, description button, price and
 * unavailability overlay from a ShopItem, and resetForReuse blanks them before the view is bound
 * to another item. The card has no stock line and no badges. Host code hears about taps only
 * through the two nullable callbacks that init connects to the more button and to the overlay's
 * question entry. One shared Glide listener hides the spinner when a load ends either way.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.quadavio.cloud.home.shop.ShopItem

class NormalProductCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val loadingView: LoadingView
    private val nameView: TextView
    private val priceTag: ShopPriceTagView
    private val moreButton: ImageView
    private val unpurchasableOverlay: ShopUnpurchasableOverlayView
    /**
     * Starting size for fitting the name; it stays negative until the first bind reads it from
     * nameView.
     */
    private var nameBaselineTextPx: Float = -1f
    /**
     * Returning false from either callback leaves Glide to place the result or the error drawable
     * itself.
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
     * Runs on a debounced tap of the more button; it stays unset after resetForReuse until the
     * host assigns it again.
     */
    var onDescriptionTap: (() -> Unit)? = null

    /** 卡片灰色问号点击回调 */
    var onCannotBuyQuestionTap: (() -> Unit)? = null

    init {
        // Both are turned off so children are not clipped to this layout's bounds or padding.
        clipChildren = false
        clipToPadding = false
        LayoutInflater.from(context).inflate(R.layout.view_shop_normal_product_card, this, true)

        imageView = findViewById(R.id.iv_normal_card_image)
        loadingView = findViewById(R.id.loading_normal_card)
        nameView = findViewById(R.id.tv_normal_card_name)
        priceTag = findViewById(R.id.price_tag_normal)
        moreButton = findViewById(R.id.iv_normal_card_more)
        unpurchasableOverlay = findViewById(R.id.overlay_normal_unpurchasable)

        moreButton.setOnDebouncedClickListener(this) { onDescriptionTap?.invoke() }
        unpurchasableOverlay.onQuestionTap = { onCannotBuyQuestionTap?.invoke() }

        findViewById<View>(R.id.fl_normal_card_shadow).applyShopProductCardBoxShadow()
        findViewById<View>(R.id.cl_normal_card_body).clipToShopRadius4()

        isClickable = true
        isFocusable = true
    }

    fun bind(item: ShopItem) {
        bindImage(item)
        // Read once, before the first fit, so every later item is fitted from the same starting
        // size.
        if (nameBaselineTextPx < 0f) {
            nameBaselineTextPx = nameView.textSize
        }
        fitShopProductName(nameView, item.name, nameBaselineTextPx)
        bindMoreEntry(item)
        bindPrice(item)
        bindOverlay(item)
    }

    private fun bindImage(item: ShopItem) {
        // Without a usable URL, the pending request is cancelled and the default image is shown
        // with no spinner.
        val imageUrl = item.imageUrl?.takeIf { it.isNotBlank() }
        if (imageUrl == null) {
            loadingView.isGone = true
            Glide.with(this).clear(imageView)
            imageView.setImageResource(R.drawable.shop_item_product_default_img)
            return
        }

        // The spinner is shown here and hidden by imageRequestListener when Glide finishes.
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

    private fun bindPrice(item: ShopItem) {
        priceTag.apply(
            mainText = item.priceText,
            secondaryText = item.secondaryPriceText,
        )
    }

    private fun bindOverlay(item: ShopItem) {
        // Order matters: soldOut is checked first, so an item that is both sold out and not
        // purchasable shows SoldOut with no question entry.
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

    /**
     * Leaves the name text alone and clears the callbacks, so a recycled card ignores taps until
     * the host sets new ones.
     */
    fun resetForReuse() {
        Glide.with(this).clear(imageView)
        imageView.setImageDrawable(null)
        loadingView.isGone = true
        priceTag.apply(mainText = null)
        unpurchasableOverlay.apply(ShopUnpurchasableOverlayView.State.Remain)
        moreButton.isGone = true
        onDescriptionTap = null
        onCannotBuyQuestionTap = null
    }
}
