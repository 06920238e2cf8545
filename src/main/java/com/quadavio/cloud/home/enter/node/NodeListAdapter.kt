/*
 * Binds CloudNode entries to fixed 44dp rows showing the name, latency, queue status, a
 * recommended tag on row 0 and a checkbox icon. Latency text and one color come from the delay,
 * while the status label comes from the state, all in buildDelayUi. Selection is the single index
 * mSelectPosition, starting at 0. A tap stores the new index, reports it to the listener set
 * through setItemClickListener and redraws the old and new rows.
 */
package com.quadavio.cloud.home.enter.node

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quadavio.cloud.core.retrofit.response.CloudNode
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.utils.homeLogger

class NodeListAdapter(
    private val data: List<CloudNode>,
    private val context: Context
) :
    RecyclerView.Adapter<NodeListAdapter.VH>() {


    /**
     * Starts at 0 to match the dialog, which preselects the first node.
     */
    private var mSelectPosition = 0

    private var itemClickListener: OnClickListener? = null

    companion object {
        private var onItemClicks: OnClickListener? = null
    }

    interface OnClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_node_list, parent, false)

        // 设置RecyclerView的item容器大小
        val itemHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            44f,
            context.resources.displayMetrics
        ).toInt()

        // Keeps any params the inflated view already has and makes new ones otherwise; either way
        // the height is forced below.
        val layoutParams = view.layoutParams ?: RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            itemHeight
        )
        layoutParams.height = itemHeight
        view.layoutParams = layoutParams

        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val node = data[position]
        homeLogger.d("NodeListAdapter","onBindViewHolder() position = $position")
        holder.tvNode.text = node.nodeName

        // 根据延迟显示不同颜色
        val ui = buildDelayUi(node.delay, node.state)
        // Both texts share the color chosen from the delay, so the queue label's color follows
        // latency, not state.
        holder.tvLatency.text = ui.latencyText
        holder.tvLatency.setTextColor(ui.color)
        holder.tvQueueStatus.text = ui.queueStatusText
        holder.tvQueueStatus.setTextColor(ui.color)

        // 第一个节点显示推荐标签
        holder.tvRecommend.visibility = if (position == 0) View.VISIBLE else View.GONE

        //选中状态
        val selected = position == mSelectPosition

        // Both the icon and the row are flagged selected so selector drawables can react, and the
        // icon resource is also set explicitly below.
        holder.cbSelect.isSelected = selected
        holder.itemView.isSelected = selected

        // 设置checkbox图标
        val iconRes = if (selected) {
            R.drawable.node_checkbox_checked
        } else {
            R.drawable.node_checkbox_unchecked
        }
        holder.cbSelect.setImageResource(iconRes)

        holder.itemView.setOnClickListener {
            homeLogger.i("NodeListAdapter", "onItemClicks:${itemClickListener == null}")
            // The position is read at click time rather than captured at bind, since rows can
            // shift; NO_POSITION means the holder is no longer bound.
            val clickedPosition = holder.bindingAdapterPosition
            if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val oldPosition = mSelectPosition // 记住上次的位置
            mSelectPosition = clickedPosition
            // mSelectPosition changes on every valid tap, but the two rows are redrawn only when a
            // listener is attached.
            itemClickListener?.also {
                it.onItemClick(clickedPosition)
                // 通知上次的item刷新（取消选中状态）
                notifyItemChanged(oldPosition)
                // 通知当前item刷新（设置选中状态）
                notifyItemChanged(mSelectPosition)
            }
        }
    }

    private fun buildDelayUi(delay: Int, state: Int): DelayUi {
        // Example: delay 80 gives green, 81 to 150 gives yellow, 151 or more gives red, and any
        // negative delay is also red.
        val colorRes = when {
            delay < 0 -> com.quadavio.cloud.coreui.R.color.light_status_red
            delay <= 80 -> com.quadavio.cloud.coreui.R.color.light_status_green
            delay <= 150 -> com.quadavio.cloud.coreui.R.color.light_status_yellow
            else -> com.quadavio.cloud.coreui.R.color.light_status_red
        }
        val color = ContextCompat.getColor(context, colorRes)

        // Example: -5 shows "0ms", 999 shows "999ms", and 1000 or more shows "999+ms".
        val latencyText = when {
            delay < 0 -> "0ms"
            delay >= 1000 -> "999+ms"
            else -> "${delay}ms"
        }

        // State 0 shows the idle label, 1 the busy label, and every other value the congested
        // label.
        val queueStatusText = when (state) {
            0 -> context.getString(R.string.node_list_queue_status_idle)
            1 -> context.getString(R.string.node_list_queue_status_busy)
            else -> context.getString(R.string.node_list_queue_status_congested)
        }

        return DelayUi(latencyText = latencyText, queueStatusText = queueStatusText, color = color)
    }

    private data class DelayUi(val latencyText: String, val queueStatusText: String, val color: Int)

    override fun getItemCount(): Int = data.size

    fun setItemClickListener(itemClickListener: OnClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Looks up each child view once per holder so binding does no further findViewById calls.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNode: TextView = itemView.findViewById(R.id.tv_node)
        val tvLatency: TextView = itemView.findViewById(R.id.tv_latency)
        val tvQueueStatus: TextView = itemView.findViewById(R.id.tv_queue_status)
        val tvRecommend: TextView = itemView.findViewById(R.id.tv_recommend)
        val cbSelect: ImageView = itemView.findViewById(R.id.cb_select)
    }
}
