/*
 * Draws a dialog's top bar: a centered title with an optional back icon on the left and close icon
 * on the right. Icon taps reach the callback as TopBarAction.BACK or TopBarAction.CLOSE. initView
 * builds all three views once and applies the defaults, which leave both icons hidden and the
 * title empty. setParams then copies the title and icon flags from BaseUIParams, sets the
 * background and calls changeUI to show them.
 */
package com.quadavio.scan.ui.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

class GLTopBar(context: Context) : RelativeLayout(context), UIHelper {

    private lateinit var titleView: TextView
    private var leftView: ImageView? = null
    private var rightView: ImageView? = null
    private var mTitle: String? = null
    private var topBarBgType = TopBarBgType.NORMAL_SIZE
    private var isLeftBackShow = false
    private var isRightCloseShow = false

    private var iconSize = 0
    private var iconMargin = 0

    private var callBack: ((TopBarAction) -> Unit)? = null

    init {
        initView()
    }

    fun setCallBack(cb: ((TopBarAction) -> Unit)?) {
        callBack = cb
    }

    fun setParams(baseUIParams: BaseUIParams) {
        mTitle = baseUIParams.title
        topBarBgType = baseUIParams.topBarBgType
        isLeftBackShow = baseUIParams.showLeftBack
        isRightCloseShow = baseUIParams.showRightClose
        setBackgroundResource(topBarBgDrawableId)
        changeUI()
    }

    private fun initView() {
        // The icons are 28dp with 16dp margins on each side, and changeUI reuses these values to
        // pad the title.
        iconSize = dp2Px(28f)
        iconMargin = dp2Px(16f)

        titleView = DialogUi.createText(context, "", COLOR_BG_WHITE, 17f).apply {
            DialogUi.run { setBold() }
            val par = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            par.addRule(CENTER_IN_PARENT)
            layoutParams = par
            DialogUi.run { enableAutoAdapter() }
        }
        addView(titleView)

        leftView = ImageView(context).apply {
            setBackgroundResource(getDrawableId(DIALOG_TOPBAR_BACK))
            setOnClickListener { callBack?.invoke(TopBarAction.BACK) }
            layoutParams = RelativeLayout.LayoutParams(iconSize, iconSize)
                .apply {
                    addRule(ALIGN_PARENT_LEFT)
                    addRule(CENTER_IN_PARENT)
                    setMargins(iconMargin, 0, iconMargin, 0)
                }
        }
        addView(leftView)

        rightView = ImageView(context).apply {
            setBackgroundResource(getDrawableId(DIALOG_TOPBAR_CLOSE))
            setOnClickListener { callBack?.invoke(TopBarAction.CLOSE) }
            layoutParams = RelativeLayout.LayoutParams(iconSize, iconSize)
                .apply {
                    addRule(CENTER_IN_PARENT)
                    addRule(ALIGN_PARENT_RIGHT)
                    setMargins(iconMargin, 0, iconMargin, 0)
                }
        }
        addView(rightView)

        changeUI()
    }

    private fun changeUI() {
        leftView?.visibility = if (isLeftBackShow) VISIBLE else GONE
        rightView?.visibility = if (isRightCloseShow) VISIBLE else GONE
        titleView.text = mTitle
        // With no icons, the title only needs the 16dp edge margin on each side.
        if (!isLeftBackShow && !isRightCloseShow) {
            titleView.setPadding(iconMargin, 0, iconMargin, 0)
        } else {
            // When either icon shows, both sides reserve a full icon footprint of 28 + 2×16 =
            // 60dp. This keeps the title centered on the bar and clear of the icons even when only
            // one is visible.
            titleView.setPadding(iconSize + iconMargin * 2, 0, iconSize + iconMargin * 2, 0)
        }
    }

    override fun getUICtx() = context

    /**
     * The drawable is looked up again on each read rather than stored.
     */
    private val topBarBgDrawableId: Int
        private get() = getDrawableId(DIALOG_TOPBAR_BG)

    companion object {
        const val COLOR_BG_WHITE = "scan_color_bg_white"
        const val DIALOG_TOPBAR_BG = "scan_dialog_topbar_bg"
        const val DIALOG_TOPBAR_BACK = "scan_dialog_topbar_back"
        const val DIALOG_TOPBAR_CLOSE = "scan_dialog_topbar_close"
    }
}
