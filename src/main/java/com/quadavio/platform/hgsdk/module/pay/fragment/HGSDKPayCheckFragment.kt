/*
 * Shows a payment confirmation screen that polls the order status after a third-party payment and
 * reports the result through ThirdPayManager, with code 0 on success and 1 on every other exit.
 * onCreateView builds the view, reads the payment info and type from the arguments, locks the
 * return button behind a countdown and calls checkOrder. checkOrder starts that countdown and
 * LoopCheckOrderHandler together, then maps each polling result code to either a delayed success
 * close or an error TipsDialog. The return button, an orientation change, entering multi-window
 * mode and an unexpected finish each report 1. onDestroy stops both the polling and the timer.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.pay.ThirdPayManager
import com.quadavio.platform.hgsdk.module.pay.bean.PaymentInfo
import com.quadavio.platform.hgsdk.module.pay.business.LoopCheckOrderHandler
import com.quadavio.platform.hgsdk.utils.CountDownTimerTool
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager
import com.quadavio.platform.hgsdk.view.tips.TipsDialog

class HGSDKPayCheckFragment  : BaseFragment(), View.OnClickListener {

    /**
     * Filled from the "payInfo" argument in onCreateView; checkOrder dereferences it with !!, so
     * it must be set before polling starts.
     */
    private var payInfo: PaymentInfo? = null
    private lateinit var rootCheckView: View
    private lateinit var btnReturn: Button
    /**
     * Created in onCreateView, started in checkOrder and cancelled in onDestroy; it keeps the
     * return button disabled until it finishes.
     */
    private var enableCountDownTimer: CountDownTimerTool.CountDownTimerUtils? = null
    private lateinit var checkOrderView: View
    /**
     * Kept so the success path and showCheckErrorDialog can close this dialog if the user left it
     * open.
     */
    private var confirmReturnDialog: TipsDialog? = null

    /**
     * The payment type from the "payment" argument, or empty if absent; it is passed to the poller
     * and added to every tracked event.
     */
    private var payment = ""

    private lateinit var rlRoot: RelativeLayout

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        GT4VerifyManager.getInstance().init(ctx())
        // Turns off the window's own dimming; rlRoot's translucent background is drawn behind the
        // content instead.
        dialog?.window?.attributes?.let {
            it.dimAmount = 0.0f
        }
        rlRoot = RelativeLayout(ctx()).apply {
            setBackgroundColor(getColor("color_66000000"))
            layoutParams = RelativeLayout.LayoutParams(-1, -1)
        }
        rootCheckView = HGSDKBridgeView(ctx())
        rlRoot.addView(rootCheckView)
        // Throws if the fragment has no arguments or if "payInfo" is missing or is not a
        // PaymentInfo.
        payInfo = arguments!!.getSerializable("payInfo") as PaymentInfo

        payment = arguments?.getString("payment") ?: ""
        checkOrderView = rootCheckView.findViewById(R.id.hg_pay_bridge_view_background_view)
        // Only the check view stays visible; the content panel is hidden.
        rootCheckView.findViewById<View>(R.id.hg_pay_bridge_view_content_view).visibility =
                View.INVISIBLE
        btnReturn = rootCheckView.findViewById<View>(R.id.hg_pay_bridge_view_button_return_game) as Button
        btnReturn.setOnClickListener(this)
        // Disables the button before the timer starts, so it is locked from the first frame.
        setReturnGameEnable(false)
        // 10050 ms total with 1000 ms ticks; the label shows whole seconds from integer division,
        // e.g. 10050 / 1000 = 10, and the button unlocks in onFinish.
        enableCountDownTimer =
                CountDownTimerTool.CountDownTimerUtils(
                        10050,
                        1000,
                        object : CountDownTimerTool.CountDownTimerCallback {
                            override fun onTick(millsUtilFinished: Long) {
                                // Timer callbacks can arrive after the fragment detaches; touching
                                // resources then would fail, so they return early.
                                if (ctx() == null || !isAdded) {
                                    return
                                }
                                setReturnGameEnable(false)
                                btnReturn.text =
                                        getString("hg_platform_pay_return_game") + "(" + millsUtilFinished / 1000 + ")"
                            }

                            override fun onFinish() {
                                if (ctx() == null || !isAdded) {
                                    return
                                }
                                setReturnGameEnable(true)
                            }
                        }
                )
        // Must run after btnReturn and the timer exist, because checkOrder starts the timer at
        // once.
        checkOrder()
        return rlRoot
    }

    /**
     * Clears the background before setting the drawable and drops the state-list animator, so the
     * pressed elevation animation does not override the look; enabling also resets the label to
     * drop the seconds suffix.
     */
    private fun setReturnGameEnable(enable: Boolean) {
        if (enable) {
            btnReturn.isEnabled = true
            btnReturn.background = null
            btnReturn.setBackgroundResource(getDrawableId("hg_sdk_icon_btn_black_ok"))
            btnReturn.stateListAnimator = null
            btnReturn.text = getString("hg_platform_pay_return_game")
        } else {
            btnReturn.isEnabled = false
            btnReturn.background = null
            btnReturn.setBackgroundResource(getDrawableId("hg_sdk_btn_confirm"))
            btnReturn.stateListAnimator = null
        }
    }

    override fun onDialogPageName(): String {
        return "confirmOrder"
    }

    /**
     * Records an exposure event each time the dialog page resumes, tagged with the payment type.
     */
    override fun onDialogPageResume() {
        payInfo?.obtainEventProperty("ui_confirm_order_exposure")?.page("confirm_order")?.payType(
                payment
        )?.track()
    }

    private fun checkOrder() {
        enableCountDownTimer?.start()
        // Uses the cached plugin's check API, or an empty string when no plugin is cached.
        val cacheThirdPlugin = ThirdPluginFactory.getCacheThirdPlugin()
        var checkApi = cacheThirdPlugin?.getCheckApi() ?: ""
        // The callback passes a result code and a message; the message is used as the {code} value
        // in the error texts.
        LoopCheckOrderHandler.start(ctx(), payInfo!!, checkApi, payment) { err, msg ->
            when (err) {
                // Waits 1000 ms on the Looper of the thread running the callback, then reports 0,
                // closes any open return dialog and closes this fragment.
                0 -> {
                    Handler().postDelayed({
                        ThirdPayManager.notifyCallback(0)
                        confirmReturnDialog?.dismiss()
                        dismissAllowingStateLoss()
                    }, 1000)
                }
                // Code 100 shows the cancel texts, which have no {code} placeholder filled.
                100 -> {
                    showCheckErrorDialog(
                            ctx(),
                            getString("hg_platform_pay_get_pay_result_cancel_title"),
                            getString("hg_platform_pay_get_pay_result_cancel")
                    )
                }
                300101 -> {
                    //        充值失败
                    showCheckErrorDialog(
                            ctx(),
                            getString("hg_platform_pay_post_pay_result_network_error_title"),
                            getString("hg_platform_pay_post_pay_result_failure")
                                    .replace("{code}", msg)
                    )
                }
                300102 -> {
                    //        充值网络错误
                    showCheckErrorDialog(
                            ctx(),
                            getString("hg_platform_pay_post_pay_result_network_error_title"),
                            getString("hg_platform_pay_post_pay_result_network_error")
                                    .replace("{code}", msg)
                    )
                }
                300103 -> {
                    //        检查失败
                    showCheckErrorDialog(
                            ctx(),
                            getString("hg_platform_pay_get_pay_result_network_error_title"),
                            getString("hg_platform_pay_get_pay_result_failure").replace("{code}", msg)
                    )
                }
                300104 -> {
                    //        检查网络错误
                    showCheckErrorDialog(
                            ctx(),
                            getString("hg_platform_pay_get_pay_result_network_error_title"),
                            getString("hg_platform_pay_get_pay_result_network_error")
                                    .replace("{code}", msg)
                    )
                }
                // A timeout shows its dialog and also tracks an auto-close event.
                300105 -> {
                    //        超时
                    showCheckErrorDialog(
                            ctx(),
                            getString("hg_platform_pay_get_pay_result_time_out_title"),
                            getString("hg_platform_pay_get_pay_result_time_out")
                    )
                    payInfo?.obtainEventProperty("ui_confirm_order_auto_close")
                    ?.page("confirm_order")?.payType(payment)
                            ?.track()
                }
                else -> {
                    // Any code not listed falls back to the generic network-error text.
                    showCheckErrorDialog(
                            ctx(),
                            getString("hg_platform_pay_get_pay_result_network_error_title"),
                            getString("hg_platform_pay_get_pay_result_network_error").replace("{code}", msg)
                    )
                }
            }
        }
    }

    /**
     * Hides the check view and closes the return dialog so only this dialog stays on screen; the
     * main title is shown only when subTitle is not empty.
     */
    private fun showCheckErrorDialog(
            context: Context,
            subTitle: String,
            msg: String
    ) {
        checkOrderView.visibility = View.INVISIBLE
        confirmReturnDialog?.dismiss()
        TipsDialog(
                context,
                SDKConst.DialogSizeType.MIDDLE,
                SDKConst.DialogButtonType.TIPS,
                false,
                false,
                3,
                subTitle.length > 0,
                false
        )
            .setTitle(HGResource.getString(context, "hg_platform_system_notice"))
            .setMainTitle(subTitle)
            .setNoticeText(msg)
            .setConfirmButtonText(HGResource.getString(context, "hg_platform_confirm"))
            .setDialogCallBack { type, dialog ->
                dialog.dismissAllowingStateLoss()
                // Only YES reports 1 and closes the fragment; any other result closes just the
                // tips dialog and leaves the hidden check view behind.
                if (type == SDKConst.DialogCallBackType.YES) {
                    ThirdPayManager.notifyCallback(1)
                    dismissAllowingStateLoss()
                }
            }
            .show()
    }

    /**
     * Guards for the return button, which is the only view given this listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.hg_pay_bridge_view_button_return_game -> {
                // The dialog is stored before it is shown so other paths can close it.
                confirmReturnDialog = TipsDialog(
                        ctx(),
                        SDKConst.DialogSizeType.MIDDLE,
                        SDKConst.DialogButtonType.CONFIRM,
                        false,
                        false,
                        1,
                        true
                ).setTitle(getString("hg_platform_system_notice"))
                .setNoticeText(getString("hg_platform_pay_confirm_return_notice_b"))
                .setCancelButtonText(getString("hg_platform_no"))
                .setConfirmButtonText(getString("hg_platform_yes"))
                .setMainTitle(getString("hg_platform_pay_confirm_return_notice_a"))
                .setDialogCallBack { type, dialog ->
                    dialog.dismissAllowingStateLoss()
                    // Stops polling first so no late result can report again after the 1 below.
                    if (type == SDKConst.DialogCallBackType.YES) {
                        LoopCheckOrderHandler.cancel()
                        ThirdPayManager.notifyCallback(1)
                        dismissAllowingStateLoss()
                        payInfo?.obtainEventProperty("ui_confirm_order_close_sure_click")?.page(
                                "confirm_order"
                        )?.payType(payment)
                                ?.track()
                    }
                }
                confirmReturnDialog?.show()
                // Tracked as soon as the dialog opens, whatever the user answers.
                payInfo?.obtainEventProperty("ui_confirm_order_close_click")?.page("confirm_order")
                        ?.payType(payment)
                        ?.track()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The XOR equals SDKConst.mOrientation only when the new orientation is 0; for example,
        // new 1 and mOrientation 2 give 3, which returns, so only an undefined orientation (0)
        // goes on to report 1 and close.
        if (newConfig.orientation.xor(SDKConst.mOrientation) != SDKConst.mOrientation) {
            return
        }
        ThirdPayManager.notifyCallback(1)
        dismissAllowingStateLoss()
    }

    /**
     * Entering multi-window mode reports 1 and closes; leaving it does nothing.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        if (isInMultiWindowMode) {
            ThirdPayManager.notifyCallback(1)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Runs the base handling first, then reports 1.
     */
    override fun notifyGameCallBackIfUnexpectedFinish(msg: String) {
        super.notifyGameCallBackIfUnexpectedFinish(msg)
        ThirdPayManager.notifyCallback(1)
    }

    /**
     * Cancels polling and the timer so neither calls back into a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        LoopCheckOrderHandler.cancel()
        enableCountDownTimer?.cancel()
    }
}
