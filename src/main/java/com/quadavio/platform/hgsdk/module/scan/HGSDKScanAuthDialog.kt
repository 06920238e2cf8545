/*
 * Shows a full-screen confirmation dialog that asks the user to approve a scan login for a named
 * app, showing the app's icon, a scrollable message and No/Yes buttons. onCreate builds the root
 * view, applies the window settings and adds a centered vertical card. It then fills the card with
 * initTopBar followed by initContentView, and only afterwards calls setContentView. Button presses
 * and cancellation both go to the single HGDialogCallBack set through setDialogCallBack, which
 * receives the dialog itself as its second argument.
 */
package com.quadavio.platform.hgsdk.module.scan

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.quadavio.platform.hgsdk.callback.HGDialogCallBack
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.utils.DialogWindowTool
import com.quadavio.platform.hgsdk.utils.WidgetUtils

internal class HGSDKScanAuthDialog(
    context: Context,
    private val appName: String,
    private val iconUrl: String,
    private val enableBackGround: Boolean = true
) : Dialog(context), DialogInterface.OnCancelListener {

    /**
     * Null until setDialogCallBack is called; while it is null, button presses and cancels go
     * unreported.
     */
    private var dialogCallBack: HGDialogCallBack? = null

    fun setDialogCallBack(dialogCallBack: HGDialogCallBack?) {
        this.dialogCallBack = dialogCallBack
    }

    /**
     * Every size in this class goes through this helper, which uses the dialog's own context.
     */
    private fun dp(dp: Float): Int {
        return HGResource.getDisplaySize(context, dp)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // enableBackGround is passed straight through and defaults to true.
        val rootContainerView = WidgetUtils.createDialogRootView(context, this, enableBackGround)
        DialogWindowTool.initSetting(window)
        DialogWindowTool.setFullScreenFlags(window, true)

        // dialog 设置
        setCancelable(false)
        // The dialog listens to its own cancellation. Because setCancelable(false) stops the back
        // key from cancelling, onCancel runs only when cancel() is called on the dialog.
        setOnCancelListener(this)
        setCanceledOnTouchOutside(false)

        val tempView = LinearLayout(context)
        tempView.orientation = LinearLayout.VERTICAL
        tempView.setBackgroundResource(
            HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg")
        )

        val layoutParams = RelativeLayout.LayoutParams(dp(952F), ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootContainerView.addView(tempView, layoutParams)

        initTopBar(context, tempView)
        initContentView(context, tempView)
        // Called after the card has been filled, so the whole view tree is set at once.
        setContentView(rootContainerView)
    }

    private fun initTopBar(context: Context, rootView: LinearLayout) {
        rootView.addView(WidgetUtils.createTopBar(context, "hg_platform_scan_login_auth_title"))
    }

    private fun initContentView(context: Context, rootView: LinearLayout) {
        // 游戏icon
        val iconView = WidgetUtils.createRoundNetImage(context, iconUrl)
        val iconSize = dp(114F)
        val layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
        layoutParams.setMargins(0, dp(56F), 0, 0)
        layoutParams.gravity = Gravity.CENTER
        rootView.addView(iconView, layoutParams)

        // 显示提示文本
        val hintContent = HGResource.getString(context, "hg_platform_scan_login_auth_content")
        // The template's placeholders are replaced one at a time. For example, "Log in to
        // {appName} with {accountInfo}?" with appName "Demo" first becomes "Log in to Demo with
        // {accountInfo}?". A template without a placeholder passes through unchanged.
        val showHintLabel = hintContent.replace("{appName}", appName)
        val currentPhoneNumber = UserConfig.getInstance().currentPhone
        val tipsStr = showHintLabel.replace("{accountInfo}", currentPhoneNumber)
        val contentDescView = WidgetUtils.createTextView(
            context, tipsStr, true,
            style = "HGSDKViewWithScrollbars"
        )
        // 设置滚动效果
        contentDescView.movementMethod = ScrollingMovementMethod.getInstance()
        // ScrollingMovementMethod together with maxLines 4 makes longer text scroll inside four
        // lines instead of making the card taller.
        contentDescView.maxLines = 4
        contentDescView.isVerticalScrollBarEnabled = true
        contentDescView.gravity

        val contentLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        contentLayoutParams.setMargins(dp(56F), dp(36F), dp(56F), 0)
        contentDescView.layoutParams = contentLayoutParams
        rootView.addView(contentDescView)

        val scanLoginAuthButtonNo = "hg_platform_scan_login_auth_button_no"
        val scanLoginAuthButtonYes = "hg_platform_scan_login_auth_button_yes"
        // button
        val doubleButtonView =
            WidgetUtils.createDoubleButtonView(context, scanLoginAuthButtonNo, scanLoginAuthButtonYes) { type ->
                this.dialogCallBack?.onButtonClick(
                    if (type == SDKConst.ButtonType.YES) SDKConst.DialogCallBackType.YES else SDKConst.DialogCallBackType.NO,
                    this
                )
            }
        val layoutParamsButtonContainer =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(88F))
        layoutParamsButtonContainer.setMargins(dp(56F), dp(42F), dp(56F), dp(36F))
        rootView.addView(doubleButtonView, layoutParamsButtonContainer)
    }

    override fun onCancel(dialog: DialogInterface?) {
        // Cancelling is reported as NO, the same as pressing the No button.
        this.dialogCallBack?.onButtonClick(SDKConst.DialogCallBackType.NO, this)
    }
}
