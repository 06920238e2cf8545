/*
 * Runs a third-party payment through a plugin from ThirdPluginFactory and tracks an event at each
 * stage. thirdPayEnable must return true before any pay call, because it is the only place the
 * lateinit plugin is set. startPay asks the plugin for order parameters, then createThirdOrder
 * asks the server for an order, then startPluginPay hands the payment to the plugin, and a
 * successful hand-off opens the status-check fragment. Failures end in a dialog, and the single
 * stored callback gets one result through notifyCallback.
 */
package com.quadavio.platform.hgsdk.module.pay

import android.content.Context
import android.os.Bundle

import com.quadavio.platform.hgsdk.base.IHGThirdPlugin
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.http.business.NewPayApi
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.pay.bean.PaymentInfo
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPayCheckFragment
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.LoadingUtils
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.tips.TipsDialog

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object ThirdPayManager {

    /**
     * Holds the caller's callback from startPay or startBoxPay until notifyCallback runs. Starting
     * a new payment replaces a pending callback without notifying it. It is cleared after the
     * first result, so later results are dropped.
     */
    private var payResultCallback: HGSDKPayResultCallback? = null
    /**
     * Set only when the factory returns a plugin. Reading it before that throws
     * UninitializedPropertyAccessException. A later thirdPayEnable that finds no plugin keeps the
     * earlier one.
     */
    private lateinit var thirdPay: IHGThirdPlugin

    /**
     * Caches the plugin when one exists and reports whether one was found, so a true result means
     * the pay methods can use thirdPay.
     */
    @JvmStatic
    fun thirdPayEnable(context: Context): Boolean {
        val payPlugin = ThirdPluginFactory.getThirdPlugin(context)
        if (payPlugin != null) {
            thirdPay = payPlugin
        }
        return payPlugin != null
    }

    /**
     * Stores the callback first, so every later branch, including error dialogs, reports to this
     * caller. A code of 0 from prepareCreateOrderParam moves on to the server order, with obj as
     * the parameters. Any other code shows an error dialog, and confirming it reports 1.
     */
    @JvmStatic
    fun startPay(
        context: Context,
        payInfo: PaymentInfo,
        callback: HGSDKPayResultCallback
    ) {
        /**
         * 第一步：补充下单参数
         * 第二步：创建三方订单
         * 第三步：三方支付
         * 二步/三步中若有请求当前支付状态，需进入支付状态校验
         */
        payResultCallback = callback
        // The channel is read once and reused for every event and for the server order in this
        // flow.
        val payment = thirdPay.getPayChannel()
        // 上报风控开始事件
        EventProperty.obtain("c_channel_risk_control_start")
            .payOrderId(payInfo.orderId)
            .productId(payInfo.productId ?: "")
            .payType(payment)
            .productPrice(payInfo.amount.toDouble())
            .payRequestData("")
            .track()
        // The end event is tracked before the code is checked, so both the success and failure
        // outcomes are recorded.
        thirdPay.prepareCreateOrderParam(context) { code, msg, obj ->
            // 上报风控结束事件
            EventProperty.obtain("c_channel_risk_control_end")
                .payOrderId(payInfo.orderId)
                .productId(payInfo.productId ?: "")
                .payType(payment)
                .productPrice(payInfo.amount.toDouble())
                .payRequestData("")
                .payClientCode(code)
                .channelCode(code)
                .channelMsg(msg)
                .payResponseData(obj.toString())
                .track()
            if (code == 0) {
                createThirdOrder(context, payInfo, payment, obj)
            } else {
                val title = HGResource.getString(context, "hg_platform_third_pay_param_error")
                showErrorDialog(context, title, msg)
            }
        }
    }

    /**
     * Skips order creation and plugin payment and goes straight to the status check. thirdPay must
     * already be set because startCheckOrder reads its channel.
     */
    @JvmStatic
    fun startBoxPay(context: Context, payInfo: PaymentInfo, callback: HGSDKPayResultCallback) {
        payResultCallback = callback
        startCheckOrder(context, payInfo)
    }

    /**
     * Tracks c_order_start with the plugin parameters, then sends them to the server. Each
     * listener branch ends with a c_order_end event.
     */
    private fun createThirdOrder(
        context: Context,
        payInfo: PaymentInfo,
        payment: String,
        payParam: JSONObject
    ) {
        payInfo.obtainEventProperty("c_order_start")
            .payType(payment)
            .payRequestData(payParam.toString())
            .track()
        NewPayApi.createThirdOrder(
            context,
            payInfo.orderId,
            payment,
            payParam,
            object : NewApiListener {
                // A success with a null body is handled as a failure, and "200" is appended to the
                // error text. c_order_end is still tracked with server status 0 in both cases.
                override fun onSuccess(jsonObject: JSONObject?) {
                    jsonObject?.let {
                        startPluginPay(context, payInfo, it)
                    } ?: run {
                        ULog.e("createThirdOrder success but response null")
                        showErrorDialog(
                            context,
                            "",
                            HGResource.getString(context, "hg_platform_request_failed_error_code") + "200"
                        )
                    }
                    payInfo.obtainEventProperty("c_order_end")
                        .payType(payment)
                        .payHttpCode(0)
                        .payServerStatus(0)
                        .track()
                }

                override fun onBizError(code: Int, result: JSONObject?, msg: String) {
                    ULog.e("createThirdOrder onBizError: code = $code, msg = $msg")
                    val title = "";
                    // This is the only path that reports 0 to the caller, and only if the user
                    // taps YES. Any other dialog outcome leaves the callback pending.
                    if (code == 116) {
                        // 已支付过：弹窗告知用户，确认后回调
                        LoadingUtils.instance.dismiss("has paid dialog show")
                        TipsDialog(
                            context,
                            SDKConst.DialogSizeType.MIDDLE,
                            SDKConst.DialogButtonType.TIPS,
                            false,
                            false,
                            2,
                            false,
                            false
                        ).setTitle(HGResource.getString(context, "hg_platform_system_notice"))
                            .setNoticeText(HGResource.getString(context, "hg_platform_has_paid_dlc_title"))
                            .setConfirmButtonText(HGResource.getString(context, "hg_platform_app_has_paid_game_btn"))
                            .setDialogCallBack { callBackType, dialog ->
                                dialog.dismissAllowingStateLoss()
                                if (callBackType == SDKConst.DialogCallBackType.YES) {
                                    notifyCallback(0)
                                }
                            }
                            .show()
                    } else {
                        // The title is empty, so showErrorDialog passes false for its title flag.
                        showErrorDialog(context, title, msg)
                    }
                    payInfo.obtainEventProperty("c_order_end")
                        .payType(payment)
                        .payHttpCode(0)
                        .payServerStatus(code)
                        .track()
                }

                // Only the HTTP code is recorded here, because there is no server status to
                // report.
                override fun onNetworkError(code: Int, msg: String) {
                    ULog.e("createThirdOrder onNetworkError: code = $code, msg = $msg")
                    showErrorDialog(context, "", msg)
                    payInfo.obtainEventProperty("c_order_end")
                        .payType(payment)
                        .payHttpCode(code)
                        .track()
                }

            })

    }

    /**
     * Clears the loading indicator because the plugin now drives the UI. In the plugin's callback,
     * invoked=true goes to the status check. Otherwise an empty displayMsg reports 1 at once, and
     * a non-empty one is shown in a dialog; for example, "E42" replaces {code} in the message.
     * c_channel_pay_end is tracked after each of these branches.
     */
    private fun startPluginPay(context: Context, payInfo: PaymentInfo, payParam: JSONObject) {
        LoadingUtils.instance.dismiss("start plugin payment")
        payInfo.obtainEventProperty("c_channel_pay_start")
            .payType(thirdPay.getPayChannel())
            .payRequestData(payParam.toString())
            .track()
        thirdPay.pay(
            context,
            payInfo,
            payParam
        ) { invoked, code, msg, displayMsg ->
            ULog.d("plugin pay callback: $displayMsg")
            if (invoked) {
                startCheckOrder(context, payInfo)
            } else {
                if (displayMsg.isEmpty()) {
                    notifyCallback(1)
                } else {
                    // 得到非空的错误码，后面统一弹窗
                    val title =
                        HGResource.getString(context, "hg_platform_pay_get_pay_status_failure_title")
                    val message = HGResource.getString(context, "hg_platform_pay_get_pay_status_failure")
                        .replace("{code}", displayMsg)
                    showErrorDialog(context, title, message)
                }
            }
            payInfo.obtainEventProperty("c_channel_pay_end")
                .payType(thirdPay.getPayChannel())
                .payClientCode(code)
                .channelCode(code)
                .channelMsg(msg)
                .payResponseData("")
                .track()
        }
    }

    /**
     * Passes the order and the channel to the check fragment through the "payInfo" and "payment"
     * argument keys. PaymentInfo must therefore be Serializable.
     */
    private fun startCheckOrder(context: Context, payInfo: PaymentInfo) {
        val checkOrderFragment = HGSDKPayCheckFragment()
        val arguments = Bundle()
        arguments.putSerializable("payInfo", payInfo)
        arguments.putString("payment", thirdPay.getPayChannel())
        checkOrderFragment.arguments = arguments
        Utils.showAndroidPackageFragment(
            context,
            checkOrderFragment,
            "third_pay_check_fragment"
        )
    }

    /**
     * Dismisses the loading indicator before showing the dialog. The title flag is on only for a
     * non-empty title. Confirming reports 1, and any other dismissal leaves the callback pending.
     */
    private fun showErrorDialog(context: Context, title: String, message: String) {
        LoadingUtils.instance.dismiss("third pay error dialog show")
        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.TIPS,
            false,
            false,
            3,
            title.isNotEmpty(),
            false
        ).setTitle(HGResource.getString(context, "hg_platform_system_notice"))
            .setMainTitle(title)
            .setNoticeText(message)
            .setConfirmButtonText(HGResource.getString(context, "hg_platform_confirm"))
            .setDialogCallBack { callBackType, dialog ->
                dialog.dismissAllowingStateLoss()
                if (callBackType == SDKConst.DialogCallBackType.YES) {
                    notifyCallback(1)
                }
            }
            .show()
    }

    /**
     * Public, so code outside this object can deliver the result. It is one-shot: the first call
     * clears the callback, and repeat calls do nothing.
     */
    fun notifyCallback(result: Int) {
        payResultCallback?.onHGSDKPayResult(result)
        payResultCallback = null
    }
}
