/*
 * Shows consume history rows in a RecyclerView, with an optional trailing footer that reports
 * either loading-more or end-of-list. updateList replaces the records and the paging flags
 * together and redraws everything. shouldShowFooter then decides whether one extra position
 * exists, and getItemViewType, getItemCount and onBindViewHolder all rely on that same decision.
 * Each record row colours its amount text with spans: green for increases, red for decreases, and
 * the unit in the primary text colour.
 */
package com.quadavio.cloud.usercenter.consume

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.usercenter.R
import com.quadavio.cloud.usercenter.databinding.ItemConsumptionRecordBinding
import com.quadavio.cloud.coreui.R as coreUiR

/**
 * Adapter for consume history list.
 */
class ConsumeHistoryAdapter(
    private var items: List<ConsumeHistoryItem> = emptyList(),
    private var hasMore: Boolean = true,
    private var isLoadingMore: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_FOOTER = 1
    }

    /**
     * Counts only records and leaves out the footer, unlike getItemCount.
     */
    fun getContentItemCount(): Int = items.size

    fun updateList(newItems: List<ConsumeHistoryItem>, hasMore: Boolean, isLoadingMore: Boolean) {
        this.items = newItems
        this.hasMore = hasMore
        this.isLoadingMore = isLoadingMore
        // Full refresh without diffing, so every visible row rebinds.
        notifyDataSetChanged()
    }

    /**
     * An empty list never gets a footer. With records, the footer shows while loading more or once
     * hasMore is false. For example, 3 items with hasMore true and no loading give no footer and 3
     * positions.
     */
    private fun shouldShowFooter(): Boolean = items.isNotEmpty() && (isLoadingMore || !hasMore)

    override fun getItemViewType(position: Int): Int {
        // When shown, the footer is always at position items.size, one past the last record.
        return if (shouldShowFooter() && position == items.size) {
            VIEW_TYPE_FOOTER
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_FOOTER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_consumption_record_list_footer, parent, false)
            FooterViewHolder(view)
        } else {
            val binding = DataBindingUtil.inflate<ItemConsumptionRecordBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_consumption_record,
                parent,
                false
            )
            RecordViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Records bind by position, which stays in range because the footer only ever takes
        // position items.size.
        when (holder) {
            is RecordViewHolder -> holder.bind(items[position])
            is FooterViewHolder -> holder.bind(isLoadingMore)
        }
    }

    override fun getItemCount(): Int {
        // Example: 10 records with hasMore false give 11 positions.
        return items.size + if (shouldShowFooter()) 1 else 0
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvMessage: TextView = itemView.findViewById(R.id.tv_footer_message)

        fun bind(loading: Boolean) {
            val context = itemView.context
            // The text follows the loading flag passed at bind time, so an updateList call that
            // flips the flag also rebinds this text.
            tvMessage.text = if (loading) {
                context.getString(R.string.consumption_record_loading_more)
            } else {
                context.getString(R.string.consumption_record_list_end)
            }
        }
    }

    class RecordViewHolder(
        private val binding: ItemConsumptionRecordBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ConsumeHistoryItem) {
            // Assigning item drives the data-bound fields, while the delta text below is set by
            // hand.
            binding.item = item
            val context = binding.root.context
            val deltaText = if (item.isIncrease) {
                context.getString(R.string.consumption_record_delta_increase, item.deltaValue, item.deltaUnit)
            } else {
                context.getString(R.string.consumption_record_delta_decrease, item.deltaValue, item.deltaUnit)
            }
            val numberColor = if (item.isIncrease) {
                UiUtils.getColor(coreUiR.color.light_status_green)
            } else {
                UiUtils.getColor(coreUiR.color.light_status_red)
            }
            val unitColor = UiUtils.getColor(coreUiR.color.light_text_primary)

            // The last occurrence of the unit splits the string. If the formatted text were "+50
            // coins" with unit "coins", then "+50 " gets the status colour and "coins" the primary
            // colour.
            val unitIndex = deltaText.lastIndexOf(item.deltaUnit)
            val spannable = SpannableString(deltaText)
            if (unitIndex >= 0) {
                spannable.setSpan(
                    ForegroundColorSpan(numberColor),
                    0,
                    unitIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(unitColor),
                    unitIndex,
                    deltaText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                // When the unit does not occur in the formatted text, the whole string takes the
                // status colour.
                spannable.setSpan(
                    ForegroundColorSpan(numberColor),
                    0,
                    deltaText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.tvTimeValue.text = spannable
            binding.ivTypeBackground.visibility = View.VISIBLE
            // Applies pending binding changes at once, so the row is complete before RecyclerView
            // lays it out.
            binding.executePendingBindings()
        }
    }
}
