/*
 * Builds, in code, a fixed-size panel centered in its parent that lists the signed-in user's
 * devices under a top bar, with an optional device-verification switch above the list. The
 * constructor creates every view once through initView, then refreshDeviceListView picks one of
 * three content states: the device list, an empty-list hint or a verification-off hint. Device
 * data is read from UserCenterManager each time it is used, never cached. bindDeviceListData
 * rebuilds one row per device, each delete icon reports its index and item through
 * onDeviceDeleteClickListener, and dismissDeviceItemView hides a row by that same index.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.view.SwitchButton

class HGSDKDeviceManageView(context: Context) : RelativeLayout(context) {
    /**
     * Holds the rows built by bindDeviceListData; it stays null until initView runs, and
     * bindDeviceListData dereferences it with !!, so it must not be called before initView.
     */
    private var llDeviceList: LinearLayout? = null
    /**
     * The three content views below are siblings inside the scroll content, and the show* methods
     * keep exactly one of them visible.
     */
    private var emptyView: View? = null
    private var deviceManageView: View? = null
    private var verifyCloseView: View? = null
    /**
     * Non-null only when getDeviceVerifySwitchView ran, so refreshDeviceListView uses its nullness
     * to tell whether the switch row exists.
     */
    private var stDeviceVerify : SwitchButton? = null

    /**
     * Receives the row's position in the device list at bind time together with the device item;
     * the same position can be passed to dismissDeviceItemView.
     */
    var onDeviceDeleteClickListener: ((Int, UserDeviceListResult.UserDeviceItem) -> Unit)? = null

    /**
     * Every access calls UserCenterManager again, so each use sees the current shared list, and a
     * missing list becomes an empty UserDeviceListResult instead of null.
     */
    private val data: UserDeviceListResult
        get() = UserCenterManager.getInstance().userDeviceList ?: UserDeviceListResult()

    /**
     * Order matters: initView must assign the views before refreshDeviceListView toggles their
     * visibility and fills the list.
     */
    init {
        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_usercenter_bg"))
        // Sizes go through HGResource.getDisplaySize, so 790 by 775 are design units converted for
        // the current display rather than raw pixels.
        val params =
            LayoutParams(
                HGResource.getDisplaySize(context, (790f)),
                HGResource.getDisplaySize(context, (775f))
            )
        params.addRule(CENTER_IN_PARENT)
        layoutParams = params

        initView()
        refreshDeviceListView()
    }

    /**
     * Child order matters here: the switch row is added before the views that use BELOW on its id,
     * and alignWithParent lets those rules fall back to the parent's top when the switch row was
     * never added.
     */
    private fun initView() {
        addView(getTopView())

        val scrollView = ScrollView(context)
        val innerParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Depends on getTopView giving the bar the hg_device_manage_rl_top id; without it the
        // scroll view would overlap the top bar.
        innerParams.addRule(BELOW, R.id.hg_device_manage_rl_top)
        scrollView.layoutParams = innerParams

        addView(scrollView)

        val relativeLayout = RelativeLayout(context)
        relativeLayout.layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        scrollView.addView(relativeLayout)

        // The switch row appears only when the app config mode is not 1 and the server sent a
        // verification flag; the null check also guards the !! read of enableDeviceCheck in
        // getDeviceVerifySwitchView.
        if (HGConfig.appConfig.deviceCheckMode != 1
            && data.enableDeviceCheck != null
        ) {
            relativeLayout.addView(getDeviceVerifySwitchView())
        }

        // The empty and verification-off hints start hidden; refreshDeviceListView at the end of
        // init decides which view becomes visible.
        emptyView = getEmptyView()
        relativeLayout.addView(emptyView)
        emptyView?.visibility = GONE

        verifyCloseView = getVerifyCloseView()
        relativeLayout.addView(verifyCloseView)
        verifyCloseView?.visibility = GONE

        // The container adds itself to the scroll content inside apply, and the same reference is
        // then kept as deviceManageView so the show* methods can hide it as a whole.
        val deviceLayout = RelativeLayout(context).apply {
            val deviceParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            deviceParams.setMargins(
                HGResource.getDisplaySize(context, (56f)),
                HGResource.getDisplaySize(context, (48f)),
                HGResource.getDisplaySize(context, (56f)), 0
            )
            // Sits below the switch row when it exists; with alignWithParent it sits at the top of
            // the scroll content otherwise.
            deviceParams.addRule(BELOW, R.id.hg_device_manage_rv_device_verify)
            deviceParams.alignWithParent = true
            layoutParams = deviceParams

            relativeLayout.addView(this)
        }
        deviceManageView = deviceLayout
        deviceLayout.apply {
            val title = TextView(context).apply {
                setTextColor(HGResource.getColor(context, "color_4D4D4D"))
                setTextSize(
                    COMPLEX_UNIT_PX,
                    Utils.sp2Pixel(context, 12f).toFloat()
                )
                text = HGResource.getString(context, "hg_platform_device_manage_list_name")
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_START)
                }
            }
            addView(title)

            TextView(context).apply {
                // This id anchors llDeviceList below the clear-all label.
                id = R.id.hg_device_manage_tv_clear_all
                setTextColor(HGResource.getColor(context, "color_text_accent"))
                // The first matching state wins, so the pressed entry must come before the empty
                // state array, which matches every state; pressed shows the _p accent color,
                // everything else the normal accent.
                setTextColor(
                    ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf()
                        ),
                        intArrayOf(
                            HGResource.getColor(context, "color_text_accent_p"),
                            HGResource.getColor(context, "color_text_accent")
                        )
                    )
                )
                setTextSize(
                    COMPLEX_UNIT_PX,
                    Utils.sp2Pixel(context, 12f).toFloat()
                )
                text = HGResource.getString(context, "hg_platform_device_manage_clear_text")
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                }
                deviceLayout.addView(this)
            }

            // Rows are added later by bindDeviceListData; the 22-unit top margin separates them
            // from the title line.
            llDeviceList = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    addRule(BELOW, R.id.hg_device_manage_tv_clear_all)
                    topMargin = HGResource.getDisplaySize(context, 22f)
                }
                deviceLayout.addView(this)
            }
        }
    }

    /**
     * Decision table: with the switch present, checked shows the list, or the empty hint if there
     * are no devices, and unchecked shows the verification-off hint whatever the device count;
     * with no switch the list or empty hint depends only on the devices. Example: switch present
     * and off with three devices shows only the verification-off hint. The run branch fires only
     * when stDeviceVerify is null, because apply returns its non-null receiver.
     */
    fun refreshDeviceListView() {
        stDeviceVerify?.apply {
            when {
                isChecked -> {
                    if (data.devices.isNotEmpty()) {
                        showDeviceList()
                        bindDeviceListData()
                    } else {
                        showEmptyView()
                    }
                }

                else -> {
                    showVerifyCloseView()
                }
            }
        } ?: run {
            if (data.devices.isNotEmpty()) {
                showDeviceList()
                bindDeviceListData()
            } else {
                showEmptyView()
            }
        }
    }

    /**
     * Clearing first lets this run on every refresh without duplicating rows; each row's child
     * index in llDeviceList therefore equals its index in data.devices, which
     * dismissDeviceItemView relies on.
     */
    private fun bindDeviceListData() {
        llDeviceList!!.removeAllViews()
        data.devices.forEachIndexed { index, item ->
            val deviceItem = RelativeLayout(context).apply {
                setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_account_manager_item"))
                val itemParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    HGResource.getDisplaySize(context, 123f)
                )
                // 添加适当的外边距
                if (index != 0) {
                    // Spacing rule: every row except the first gets a 30-unit top gap and the last
                    // also gets a 30-unit bottom gap. With three devices: row 0 top 0, rows 1 and
                    // 2 top 30, row 2 bottom 30; a single device gets only the bottom gap.
                    itemParams.topMargin = HGResource.getDisplaySize(context, 30f)
                }
                if (index == data.devices.size - 1) {
                    itemParams.bottomMargin = HGResource.getDisplaySize(context, 30f)
                }
                layoutParams = itemParams
            }

            llDeviceList!!.addView(deviceItem)

            ImageView(context).apply {
                // Every row reuses this id, which works because RIGHT_OF rules resolve only among
                // children of the same row RelativeLayout.
                id = R.id.hg_device_manage_iv_device_platform
                // The numeric platform is compared with enum ordinals, so the icon mapping follows
                // DevicePlatform's declaration order; reordering that enum changes the icons
                // shown, and any value that matches none gets the unknown icon.
                when (item.platform) {
                    UserDeviceListResult.DevicePlatform.APPLE.ordinal -> {
                        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_platform_apple"))
                    }

                    UserDeviceListResult.DevicePlatform.ANDROID.ordinal -> {
                        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_platform_android"))
                    }

                    UserDeviceListResult.DevicePlatform.HARMONY.ordinal -> {
                        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_platform_harmony"))
                    }

                    UserDeviceListResult.DevicePlatform.PC.ordinal -> {
                        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_platform_pc"))
                    }

                    UserDeviceListResult.DevicePlatform.PSN.ordinal -> {
                        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_platform_psn"))
                    }

                    UserDeviceListResult.DevicePlatform.WEB.ordinal -> {
                        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_platform_web"))
                    }

                    else -> {
                        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_platform_unknown"))
                    }
                }

                layoutParams = RelativeLayout.LayoutParams(
                    HGResource.getDisplaySize(context, 68f),
                    HGResource.getDisplaySize(context, 68f)
                ).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    leftMargin = HGResource.getDisplaySize(context, 24f)
                }
                deviceItem.addView(this)
            }

            TextView(context).apply {
                setTextColor(HGResource.getColor(context, "color_4D4D4D"))
                setTextSize(
                    COMPLEX_UNIT_PX,
                    Utils.sp2Pixel(context, 14f).toFloat()
                )
                // An empty model string shows the literal fallback instead of a blank line.
                text = item.deviceModel.ifEmpty { "unknown" }
                // The width cap with single-line mode and an END ellipsis keeps long model names
                // from running into the delete icon on the right.
                maxWidth = HGResource.getDisplaySize(context, 451f)
                setSingleLine(true)
                ellipsize = TextUtils.TruncateAt.END
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    topMargin = HGResource.getDisplaySize(context, 17f)
                    addRule(RelativeLayout.RIGHT_OF, R.id.hg_device_manage_iv_device_platform)
                    leftMargin = HGResource.getDisplaySize(context, 25f)
                }
                deviceItem.addView(this)
            }

            TextView(context).apply {
                setTextColor(HGResource.getColor(context, "color_9B9B9B"))
                setTextSize(
                    COMPLEX_UNIT_PX,
                    Utils.sp2Pixel(context, 10f).toFloat()
                )
                // The tip text is concatenated with the timestamp formatted by Utils.formatData
                // using a minute-precision date pattern.
                text = HGResource.getString(context, "hg_platform_device_manage_last_login_tips") +
                        Utils.formatData("yyyy-MM-dd HH:mm", item.lastLoginTs)
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    bottomMargin = HGResource.getDisplaySize(context, 17f)
                    addRule(RelativeLayout.RIGHT_OF, R.id.hg_device_manage_iv_device_platform)
                    leftMargin = HGResource.getDisplaySize(context, 25f)
                }
                deviceItem.addView(this)
            }

            ImageView(context).apply {
                id = R.id.hg_device_manage_iv_device_delete
                setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_delete"))
                // index and item are captured when the row is built, so a click reports the
                // position the row had at bind time even if the shared list changed since.
                setOnClickListener {
                    onDeviceDeleteClickListener?.invoke(index, item)
                }
                layoutParams = RelativeLayout.LayoutParams(
                    HGResource.getDisplaySize(context, 56f),
                    HGResource.getDisplaySize(context, 56f)
                ).apply {
                    // Aligned top-end with a 12-unit top margin, so the icon sits in the row's
                    // upper right corner rather than vertically centered.
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                    topMargin = HGResource.getDisplaySize(context, 12f)
                    rightMargin = HGResource.getDisplaySize(context, 24f)
                }
                deviceItem.addView(this)
            }
        }
    }

    private fun getTopView(): RelativeLayout {
        val topView = RelativeLayout(context).apply {
            // The scroll view in initView is placed BELOW this id, so it must be set before the
            // bar is added.
            id = R.id.hg_device_manage_rl_top
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"))
            layoutParams = RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                HGResource.getDisplaySize(context, 155f)
            )
        }

        Button(context).apply {
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_return"))
            id = R.id.hg_device_manage_iv_back
            val backParams = RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 56f),
                HGResource.getDisplaySize(context, 56f)
            )
            backParams.addRule(CENTER_VERTICAL)
            // Only the left margin is set; CENTER_VERTICAL handles vertical placement within the
            // 155-unit-high bar.
            backParams.setMargins(HGResource.getDisplaySize(context, 32.4f), 0, 0, 0)
            layoutParams = backParams
            topView.addView(this)
        }

        TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(HGResource.getColor(context, "color_FFFFFF"))
            setTextSize(
                COMPLEX_UNIT_PX,
                Utils.sp2Pixel(context, 18f).toFloat()
            )
            text = HGResource.getString(context, "hg_platform_device_manage_title")
            // Bold is drawn by the paint rather than through a bold typeface.
            paint.isFakeBoldText = true
            val titleParams = LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            titleParams.addRule(CENTER_IN_PARENT)
            layoutParams = titleParams

            topView.addView(this)
        }

        return topView
    }

    private fun getDeviceVerifySwitchView(): View {
        return RelativeLayout(context).apply container@{
            // This id is the anchor for the BELOW rules of the device container, the empty hint
            // and the verification-off hint.
            id = R.id.hg_device_manage_rv_device_verify
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_account_manager_item"))
            val height = HGResource.getDisplaySize(context, 90f)
            val params = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height)
            params.setMargins(
                HGResource.getDisplaySize(context, 56f),
                HGResource.getDisplaySize(context, 56f),
                HGResource.getDisplaySize(context, 56f),
                0
            )
            layoutParams = params

            TextView(context).apply {
                gravity = Gravity.START
                setTextColor(HGResource.getColor(context, "color_000000"))
                setTextSize(
                    COMPLEX_UNIT_PX,
                    Utils.sp2Pixel(context, 14f).toFloat()
                )
                text = HGResource.getString(context, "hg_platform_device_manage_verify_switch_tips")
                val tipsParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                tipsParams.addRule(ALIGN_PARENT_START)
                tipsParams.addRule(CENTER_VERTICAL)
                tipsParams.setMargins(HGResource.getDisplaySize(context, 24f), 0, 0, 0)
                layoutParams = tipsParams

                this@container.addView(this)
            }

            // Assigning the field here is what makes refreshDeviceListView take the switch-based
            // branch.
            stDeviceVerify = SwitchButton(context).apply {
                id = R.id.hg_device_manage_st_device_verify
                // The initial state comes from the server flag; the !! holds only because initView
                // checks the flag for null before calling this method.
                isChecked = data.enableDeviceCheck!!
                // Checked shows the green track, any other state the grey one, because the empty
                // state array after it matches everything.
                val colorStateList = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf()
                    ),
                    intArrayOf(
                        HGResource.getColor(context, "color_34C759"),
                        HGResource.getColor(context, "color_E1E1E2")
                    )
                )
                setBackColor(colorStateList)
                // A single empty state array gives the thumb the same white color in every state.
                setThumbColor(
                    ColorStateList(
                        arrayOf(intArrayOf()),
                        intArrayOf(
                            HGResource.getColor(context, "color_FFFFFF")
                        )
                    )
                )
                // A 40-unit thumb plus 4-unit margins on each side gives a 48-unit-tall switch,
                // which fits the 90-unit row.
                setThumbSize(
                    HGResource.getDisplaySize(context, 40f),
                    HGResource.getDisplaySize(context, 40f)
                )
                setThumbMargin(
                    HGResource.getDisplaySize(context, 4f),
                    HGResource.getDisplaySize(context, 4f),
                    HGResource.getDisplaySize(context, 4f),
                    HGResource.getDisplaySize(context, 4f)
                )

                val switchParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                switchParams.addRule(ALIGN_PARENT_END)
                switchParams.addRule(CENTER_VERTICAL)
                switchParams.setMargins(0, 0, HGResource.getDisplaySize(context, 24f), 0)
                layoutParams = switchParams

                this@container.addView(this)
            }
        }
    }

    /**
     * Built the same way as getVerifyCloseView and differing only in its message; the 155-unit top
     * margin here is a default that showEmptyView overwrites.
     */
    private fun getEmptyView(): View {
        return LinearLayout(context).apply container@{
            orientation = LinearLayout.VERTICAL
            val tipsParams =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            tipsParams.topMargin = HGResource.getDisplaySize(context, 155f)
            tipsParams.addRule(CENTER_IN_PARENT)
            // Anchored below the switch row; alignWithParent makes the rule fall back to the
            // parent when the switch row does not exist.
            tipsParams.addRule(BELOW, R.id.hg_device_manage_rv_device_verify)
            tipsParams.alignWithParent = true
            layoutParams = tipsParams

            ImageView(context).apply {
                setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_warning"))
                layoutParams = LinearLayout.LayoutParams(
                    HGResource.getDisplaySize(context, 114f),
                    HGResource.getDisplaySize(context, 114f)
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                this@container.addView(this)
            }

            TextView(context).apply {
                setTextColor(HGResource.getColor(context, "color_4D4D4D"))
                setTextSize(
                    COMPLEX_UNIT_PX,
                    Utils.sp2Pixel(context, 12f).toFloat()
                )
                text = HGResource.getString(context, "hg_platform_device_manage_empty_tips")
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = HGResource.getDisplaySize(context, 16f)
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                this@container.addView(this)
            }
        }
    }

    /**
     * Shown only when the switch exists and is unchecked; unlike the empty hint, its 155-unit top
     * margin is never changed afterwards.
     */
    private fun getVerifyCloseView(): View {
        return LinearLayout(context).apply container@{
            orientation = LinearLayout.VERTICAL
            val tipsParams =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            tipsParams.topMargin = HGResource.getDisplaySize(context, 155f)
            tipsParams.addRule(CENTER_IN_PARENT)
            tipsParams.addRule(BELOW, R.id.hg_device_manage_rv_device_verify)
            tipsParams.alignWithParent = true
            layoutParams = tipsParams

            ImageView(context).apply {
                setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_warning"))
                layoutParams = LinearLayout.LayoutParams(
                    HGResource.getDisplaySize(context, 114f),
                    HGResource.getDisplaySize(context, 114f)
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                this@container.addView(this)
            }

            TextView(context).apply {
                setTextColor(HGResource.getColor(context, "color_4D4D4D"))
                setTextSize(
                    COMPLEX_UNIT_PX,
                    Utils.sp2Pixel(context, 12f).toFloat()
                )
                text = HGResource.getString(context, "hg_platform_device_manage_verify_close_list_tips")
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = HGResource.getDisplaySize(context, 16f)
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                this@container.addView(this)
            }
        }
    }

    /**
     * Besides showing the empty hint, this shifts it down when there is no visible switch above it
     * to push it away.
     */
    private fun showEmptyView() {
        emptyView?.visibility = View.VISIBLE
        emptyView?.layoutParams?.let {
            // The cast holds because getEmptyView sets RelativeLayout.LayoutParams, which is what
            // LayoutParams means inside this RelativeLayout subclass.
            val params = it as LayoutParams
            // Margin rule: a visible switch gives 155 units, a hidden or absent switch gives 224.
            // Example: with deviceCheckMode 1 no switch is built, stDeviceVerify is null and the
            // elvis branch yields 224.
            params.topMargin =
                stDeviceVerify?.let { swView ->
                    if (swView.visibility == View.VISIBLE) {
                        HGResource.getDisplaySize(context, 155f)
                    } else {
                        HGResource.getDisplaySize(context, 224f)
                    }
                } ?: HGResource.getDisplaySize(context, 224f)
        }
        // The other two content views are hidden so exactly one state shows at a time.
        deviceManageView?.visibility = View.GONE
        verifyCloseView?.visibility = View.GONE
    }

    /**
     * Shows only the list container; it does not bind rows, so refreshDeviceListView calls
     * bindDeviceListData right after it.
     */
    private fun showDeviceList() {
        emptyView?.visibility = View.GONE
        deviceManageView?.visibility = View.VISIBLE
        verifyCloseView?.visibility = View.GONE
    }

    /**
     * Hides the list without clearing its rows, so previously bound rows reappear if
     * showDeviceList is called later without rebinding.
     */
    private fun showVerifyCloseView() {
        emptyView?.visibility = View.GONE
        deviceManageView?.visibility = View.GONE
        verifyCloseView?.visibility = View.VISIBLE
    }

    /**
     * Hides rather than removes the row, so the child indexes of later rows, and the indexes their
     * delete callbacks report, stay unchanged until the next bindDeviceListData; an out-of-range
     * index makes getChildAt return null and the call does nothing.
     */
    fun dismissDeviceItemView(index: Int) {
        llDeviceList?.getChildAt(index)?.visibility = GONE
    }
}
