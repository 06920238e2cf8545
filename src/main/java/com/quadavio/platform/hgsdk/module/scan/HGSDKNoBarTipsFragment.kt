/*
 * Builds a centered modal card in code, with a bold title, a subtitle and a two-button row, and
 * reports which button was pressed to a registered callback. onCreateView first copies the four
 * strings out of the fragment arguments through parseBundle. It then adds a padded vertical
 * LinearLayout to the dialog root view and passes that layout to initView, which appends the
 * title, subtitle and button row in that order. Clicks reach the callback set through
 * setDialogCallBack, which receives this fragment as its second argument. Missing arguments show
 * as empty text.
 */
package com.quadavio.platform.hgsdk.module.scan

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGDialogFragmentCallBack
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.WidgetUtils

internal class HGSDKNoBarTipsFragment : BaseFragment() {

    /**
     * The four text fields stay null until parseBundle runs during onCreateView, and initView
     * turns any null into an empty string.
     */
    private var title: String? = null
    private var subTitle: String? = null
    private var buttonNo: String? = null
    private var buttonYes: String? = null
    /**
     * Set only through setDialogCallBack; while it is null, both button clicks do nothing.
     */
    private var dialogCallBack: HGDialogFragmentCallBack? = null

    fun setDialogCallBack(dialogCallBack: HGDialogFragmentCallBack?) {
        this.dialogCallBack = dialogCallBack
    }

    private fun parseBundle() {
        // Each key is read on its own, so a missing key, or no arguments bundle at all, leaves
        // that field null without affecting the others.
        this.title = arguments?.getString("title")
        this.subTitle = arguments?.getString("subTitle")
        this.buttonNo = arguments?.getString("buttonNo")
        this.buttonYes = arguments?.getString("buttonYes")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Must run before initView, because each TextView reads its field once, at creation.
        parseBundle()
        requireContext().let {
            // onCreateView returns the root view from createDialogRootView, not the card, and the
            // card is nested inside that root.
            val dialogRootView = WidgetUtils.createDialogRootView(it, dialog)

            val tempView = LinearLayout(activity)
            tempView.orientation = LinearLayout.VERTICAL
            tempView.setBackgroundResource(getDrawableId("hg_sdk_dialog_round_bg"))

            // The card has a fixed width of dp(790F) and wraps its height. The CENTER_IN_PARENT
            // rule takes effect only when the parent lays its children out as a RelativeLayout.
            val layoutParams = RelativeLayout.LayoutParams(dp(790F), ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            tempView.setPadding(dp(56F), dp(56F), dp(56F), dp(56F))
            dialogRootView.addView(tempView, layoutParams)
            initView(activity, tempView)
            return dialogRootView
        }
    }

    /**
     * The dialogRootView parameter is the inner card built in onCreateView, not the root from
     * createDialogRootView. Children stack vertically in the order they are added.
     */
    private fun initView(activity: Activity?, dialogRootView: LinearLayout) {
        // 标题
        val titleTextView = TextView(activity)
        titleTextView.text = title ?: ""
        titleTextView.setTextColor(getColor("color_FF000000"))
        // sp2Pixel already returns pixels, so the size is applied with COMPLEX_UNIT_PX rather than
        // being scaled a second time as sp.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 14F).toFloat())
        titleTextView.gravity = Gravity.CENTER
        titleTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        val layoutParamsTitle = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogRootView.addView(titleTextView, layoutParamsTitle)

        // 子标题
        val subTitleTextView = TextView(activity)
        subTitleTextView.text = subTitle ?: ""
        subTitleTextView.setTextColor(getColor("color_FF4D4D4D"))
        subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 12F).toFloat())
        subTitleTextView.gravity = Gravity.CENTER
        val layoutParamsSubTitle = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // These margins set the gaps between the title, the subtitle and the button row below it.
        layoutParamsSubTitle.topMargin = dp(16F)
        layoutParamsSubTitle.bottomMargin = dp(36F)
        dialogRootView.addView(subTitleTextView, layoutParamsSubTitle)

        // 底部button容器
        val buttonContainer = LinearLayout(activity)
        buttonContainer.orientation = LinearLayout.HORIZONTAL

        // 自定义的取消按钮
        val noCustomButton = TextView(activity)
        // Both buttons call the same callback method and differ only in NO or YES. Each passes
        // this fragment as the second argument.
        noCustomButton.setOnClickListener { dialogCallBack?.onButtonClick(SDKConst.DialogCallBackType.NO, this) }
        noCustomButton.text = buttonNo ?: ""
        noCustomButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 14F).toFloat())
        noCustomButton.setPadding(0, dp(21F), 0, dp(21F))
        noCustomButton.gravity = Gravity.CENTER
        noCustomButton.setTextColor(getColor("color_FF4D4D4D"))
        noCustomButton.setBackgroundResource(getDrawableId("hg_sdk_icon_btn_gary_cancel"))

        // Both buttons use width 0 with weight 1, so they split equally whatever width is left
        // after the fixed dp(38F) Space between them.
        val layoutParamsNoButton = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParamsNoButton.weight = 1F
        buttonContainer.addView(noCustomButton, layoutParamsNoButton)

        val space = Space(activity)
        val layoutParamsSpace = LinearLayout.LayoutParams(dp(38F), ViewGroup.LayoutParams.WRAP_CONTENT)
        buttonContainer.addView(space, layoutParamsSpace)

        // 自定义的确认按钮
        val yesCustomButton = TextView(activity)
        yesCustomButton.setOnClickListener { dialogCallBack?.onButtonClick(SDKConst.DialogCallBackType.YES, this) }
        yesCustomButton.text = buttonYes ?: ""
        yesCustomButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 14F).toFloat())
        yesCustomButton.setPadding(0, dp(21F), 0, dp(21F))
        yesCustomButton.gravity = Gravity.CENTER
        yesCustomButton.setTextColor(getColor("color_FFFFFFFF"))
        yesCustomButton.setBackgroundResource(getDrawableId("hg_sdk_icon_btn_black_ok"))

        val layoutParamsYesButton = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParamsYesButton.weight = 1F
        buttonContainer.addView(yesCustomButton, layoutParamsYesButton)

        // button容器加到主容器中
        val layoutParamsButtonContainer = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Added last, so the button row sits at the bottom of the card.
        dialogRootView.addView(buttonContainer, layoutParamsButtonContainer)
    }

}
