/*
 * Binds a list of SettingItem values to rows inflated from item_setting. Each row shows a title,
 * an info icon and an optional switch, and forwards row clicks, info clicks and switch changes to
 * the callbacks held by that row's item.
 */
package com.quadavio.cloud.home.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.quadavio.cloud.coreui.widget.CloudSwitch
import com.quadavio.cloud.home.R

class SettingAdapter(
    private val context: Context,
    private var items: List<SettingItem>,
    private val onTipsClick: ((View, String) -> Unit)? = null,
) : BaseAdapter() {

    /**
     * Keeps the given list as is, without copying it, and asks the host to redraw every row.
     */
    fun updateItems(newItems: List<SettingItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): SettingItem = items[position]

    /**
     * Row ids come from each item's id, so two items sharing an id get the same row id.
     */
    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false)

        val title = view.findViewById<TextView>(R.id.tv_setting_item_title)
        val infoIcon = view.findViewById<ImageView>(R.id.iv_setting_item_info)
        val toggle = view.findViewById<CloudSwitch>(R.id.switch_setting_item)

        title.text = item.title
        infoIcon.setImageResource(item.iconRes)
        infoIcon.visibility = View.VISIBLE
        // On a reused row, drop the switch listener bound for the previous item before the
        // checked state is set here.
        toggle.setOnCheckedChangeListener(null)
        toggle.setChecked(item.isChecked)
        toggle.visibility = if (item.showSwitch) View.VISIBLE else View.GONE

        // 每次都重新绑定回调，防止item复用导致的旧lambda问题
        view.setOnClickListener { item.onItemClick?.invoke(item) }

        infoIcon.setOnClickListener {
            item.onTipsClick?.invoke(item)
            val infoText = item.tips
            // The item's own tips callback has already run; the adapter callback then fires only
            // when the item has tips text and a callback was passed in.
            if (infoText != null && onTipsClick != null) {
                onTipsClick.invoke(it, infoText)
            }
        }

        toggle.setOnCheckedChangeListener { _, isChecked ->
            item.onCheckedChanged?.invoke(item, isChecked)
        }

        return view
    }
}
