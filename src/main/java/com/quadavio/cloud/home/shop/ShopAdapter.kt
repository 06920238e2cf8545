/*
 * Shows shop products as cards, using a normal card for items whose limitType is NORMAL and an
 * activity card for any other limit type. ListAdapter diffs new lists through DiffCallback,
 * matching rows by productCode and rebinding them only when the items are unequal. Each card view
 * is built once per holder with the current cardScale, rebound with fresh tap callbacks for each
 * item it shows, and reset when recycled. All taps become ShopCardAction values passed to the
 * caller's onAction.
 */
package com.quadavio.cloud.home.shop

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.home.shop.components.ActivityProductCardView
import com.quadavio.cloud.home.shop.components.NormalProductCardView

internal class ShopAdapter(
    private val onAction: (ShopCardAction) -> Unit,
) : ListAdapter<ShopItem, RecyclerView.ViewHolder>(DiffCallback) {
    /**
     * Read only when a card view is created, so changing it later affects only views made
     * afterwards.
     */
    var cardScale: Float = 1f

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).limitType) {
            ShopProductLimitType.NORMAL -> VIEW_TYPE_NORMAL
            else -> VIEW_TYPE_ACTIVITY
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_NORMAL ->
                NormalViewHolder(
                    NormalProductCardView(parent.context).apply {
                        applyShopProportionalScale(cardScale)
                    },
                )
            VIEW_TYPE_ACTIVITY ->
                ActivityViewHolder(
                    ActivityProductCardView(parent.context).apply {
                        applyShopProportionalScale(cardScale)
                    },
                )
            else -> error("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val item = getItem(position)
        when (holder) {
            is NormalViewHolder -> holder.bind(item)
            is ActivityViewHolder -> holder.bind(item)
        }
    }

    /**
     * Calls resetForReuse on the card before the holder returns to the pool for another product.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is NormalViewHolder -> holder.cardView.resetForReuse()
            is ActivityViewHolder -> holder.cardView.resetForReuse()
        }
    }

    inner class NormalViewHolder(val cardView: NormalProductCardView) : RecyclerView.ViewHolder(cardView) {
        fun bind(item: ShopItem) {
            // Callbacks are reassigned on every bind so they capture this item rather than one the
            // reused view showed before.
            cardView.onDescriptionTap = { onAction(ShopCardAction.DescriptionTap(item)) }
            cardView.onCannotBuyQuestionTap = { onAction(ShopCardAction.CannotBuyTap(item)) }
            cardView.setOnDebouncedClickListener("global") {
                onAction(ShopCardAction.CardTap(item))
            }
            cardView.bind(item)
        }
    }

    inner class ActivityViewHolder(val cardView: ActivityProductCardView) : RecyclerView.ViewHolder(cardView) {
        fun bind(item: ShopItem) {
            cardView.onDescriptionTap = { onAction(ShopCardAction.DescriptionTap(item)) }
            cardView.onCannotBuyQuestionTap = { onAction(ShopCardAction.CannotBuyTap(item)) }
            cardView.setOnDebouncedClickListener("global") {
                onAction(ShopCardAction.CardTap(item))
            }
            cardView.bind(item)
        }
    }

    companion object {
        const val PRODUCT_CARD_CACHE_SIZE = 4
        const val VIEW_TYPE_NORMAL = 0
        const val VIEW_TYPE_ACTIVITY = 1
    }

    /**
     * Equal productCode means the same row, so a changed product updates in place; the row is
     * rebound only when the whole items differ.
     */
    private object DiffCallback : DiffUtil.ItemCallback<ShopItem>() {
        override fun areItemsTheSame(
            oldItem: ShopItem,
            newItem: ShopItem,
        ): Boolean = oldItem.productCode == newItem.productCode

        override fun areContentsTheSame(
            oldItem: ShopItem,
            newItem: ShopItem,
        ): Boolean = oldItem == newItem
    }
}
