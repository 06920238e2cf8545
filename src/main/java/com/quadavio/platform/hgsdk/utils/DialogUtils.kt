/*
 * Creates and shows the SDK's dialogs. startFragment attaches any BaseFragment through the hosting
 * Activity's framework fragment manager. The TipsDialog builders load their texts from HGResource
 * by resource name, chain text, layout and callback setters, and then call show. Several of them
 * also track analytics events through EventProperty when the dialog is created or a button is
 * pressed. The two camera-permission dialogs instead pass four strings to showNoBarTipsFragment,
 * which packs them into arguments for HGSDKNoBarTipsFragment and shows it via
 * Utils.showAndroidPackageFragment.
 */
package com.quadavio.platform.hgsdk.utils

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGConfirmDialogCallBack
import com.quadavio.platform.hgsdk.callback.HGDialogFragmentCallBack
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.scan.HGSDKNoBarTipsFragment
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.utils.spannable.SpannableModel
import com.quadavio.platform.hgsdk.view.tips.TipsDialog

object DialogUtils {

    /**
     * JvmOverloads gives Java callers a two-argument overload in which bundle is null.
     */
    @JvmOverloads
    fun startFragment(context: Context?, dialogFragment: BaseFragment, bundle: Bundle? = null) {
        // Only an Activity provides the fragment manager used below. Any other context, or null,
        // ends with a log line and nothing shown.
        val realContext = if (context is Activity) context else null
        // The class name plus the current time gives each call its own tag, so repeated calls
        // don't collide on one tag.
        val tag = "${dialogFragment.javaClass.simpleName}_${System.currentTimeMillis()}"
        if (realContext == null) {
            ULog.i("DialogUtils", "startFragment failed by context null")
        }
        // The bundle is assigned even when nothing will be shown, and the default null replaces
        // any arguments already set on the fragment.
        dialogFragment.arguments = bundle
        // commitAllowingStateLoss does not throw if the Activity has already saved its state, but
        // the transaction may then be lost on restore.
        realContext?.fragmentManager?.beginTransaction()?.add(dialogFragment, tag)?.commitAllowingStateLoss()
    }

    // 应用商店评价引导弹窗
    fun showStoreReviewGuideDialog(context: Context, dialogCallBack: HGDialogFragmentCallBack) {
        // All texts are looked up by resource name through HGResource, so renaming a resource
        // means changing these keys too.
        val title: String = HGResource.getString(context, "hg_platform_storeReview_popup_title")
        val noticeText: String = HGResource.getString(context, "hg_platform_storeReview_popup_text")
        val cancelText: String = HGResource.getString(context, "hg_platform_storeReview_popup_cancel")
        val confirmText: String = HGResource.getString(context, "hg_platform_storeReview_popup_confirm")

        // MIDDLE size with the CONFIRM button type, the pairing used by every dialog here except
        // the QR warning.
        TipsDialog(context, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
            .setTitle(title)
            .setNoticeText(noticeText)
            .setConfirmButtonText(confirmText)
            .setCancelButtonText(cancelText)
            .setNoticeOnLeft()
            .setDialogCallBack { type: SDKConst.DialogCallBackType?, fragment: DialogFragment? ->
                EventProperty.obtain("c_storeReview_popup_result")
                    .add("store_type", "Tap")
                    .add("result", if (type == SDKConst.DialogCallBackType.YES) 1 else 0)
                    .track()
                // The result event is tracked before the caller's callback runs. It records result
                // 1 only for YES and 0 for every other type, including null.
                dialogCallBack.onButtonClick(type, fragment)
            }
            .setLifeCycleListener { type: SDKConst.DialogLifeCycleType ->
                if (type == SDKConst.DialogLifeCycleType.CREATE) {
                    // The show event is tracked only for the CREATE lifecycle stage, and other
                    // stages are ignored.
                    EventProperty.obtain("c_storeReview_popup_show")
                        .add("store_type", "Tap")
                        .track()
                }
            }
            .show()
    }

    // 测试设备绑定提示弹窗
    fun showTestDeviceBindDialog(context: Context, bindMaxNum: String, dialogCallBack: HGDialogFragmentCallBack) {
        val title = HGResource.getString(context, "hg_platform_system_notice")
        val str = HGResource.getString(context, "hg_platform_test_device_bind_content")
        // Every {num} placeholder is replaced, matching case exactly, and an empty bindMaxNum
        // falls back to 1. Example: "up to {num} devices" with "3" becomes "up to 3 devices".
        val noticeText = if (bindMaxNum.isNotEmpty()) {
            str.replace("{num}", bindMaxNum, false)
        } else {
            str.replace("{num}", "1", false)
        }

        val confirmText = HGResource.getString(context, "hg_platform_test_device_bind_agree")
        val cancelText = HGResource.getString(context, "hg_platform_test_device_bind_disagree")
        val color = HGResource.getColor(context, "color_text_accent")
        // Pairs each button label with the accent color, and the pairs go to
        // SpannableUtils.buildSpannableString together with the notice text.
        val subSpans = mutableListOf(
            SpannableModel(confirmText, color, null),
            SpannableModel(cancelText, color, null)
        )
        val spannableString = SpannableUtils.buildSpannableString(noticeText, subSpans)

        // The caller's callback is passed straight through, so no analytics are tracked for this
        // dialog's buttons.
        TipsDialog(context, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
            .setTitle(title)
            .setNoticeText(spannableString)
            .setConfirmButtonText(confirmText)
            .setCancelButtonText(cancelText)
            .setNoticeOnLeft()
            .setDialogCallBack(dialogCallBack)
            .show()
    }

    // 测试设备绑定确认弹窗
    fun showTestDeviceBindConfirmDialog(context: Context, dialogCallBack: HGDialogFragmentCallBack) {
        val title = HGResource.getString(context, "hg_platform_system_notice")
        val noticeText = HGResource.getString(context, "hg_platform_test_device_bind_confirm_notice")
        val cancelText = HGResource.getString(context, "hg_platform_test_device_bind_confirm_no")
        val confirmText = HGResource.getString(context, "hg_platform_test_device_bind_confirm_yes")
        // Uses the seven-argument constructor with Gravity.CENTER_HORIZONTAL, while the two limit
        // dialogs below pass Gravity.LEFT with otherwise the same arguments.
        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM,
            false,
            false,
            Gravity.CENTER_HORIZONTAL,
            false
        )
            .setTitle(title)
            .setNoticeText(noticeText)
            .setConfirmButtonText(confirmText)
            .setCancelButtonText(cancelText)
            .setNoticeAutoAdjust()
            .setDialogCallBack(dialogCallBack)
            .show()
    }

    /**
     * 测试设备绑定数量达到上限提示弹窗
     */
    fun showTestDeviceNumReachMaxDialog(context: Context, dialogCallBack: HGDialogFragmentCallBack) {
        // The texts differ from showGameDeviceNumReachMaxDialog only in title and notice; both
        // dialogs use the same button resources.
        val title = HGResource.getString(context, "hg_platform_system_notice")
        val noticeText = HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_notice")
        val cancelText = HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_no")
        val confirmText = HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_yes")

        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM,
            false,
            false,
            Gravity.LEFT,
            false
        )
            .setTitle(title)
            .setConfirmButtonText(confirmText)
            .setCancelButtonText(cancelText)
            .setNoticeText(noticeText)
            .setNoticeAutoAdjust()
            .setDialogCallBack(dialogCallBack)
            .setLifeCycleListener { type: SDKConst.DialogLifeCycleType ->
                if (type == SDKConst.DialogLifeCycleType.CREATE) {
                    // Both limit dialogs track c_unbound_device_popup_show and are told apart by
                    // block_reason. Only this one also calls traceGameEvent.
                    EventProperty.obtain("c_unbound_device_popup_show")
                        .add("hg_device_id", DevicesUtils.getInstance().md5DeviceIdForCache)
                        .add("block_reason", "unbound_device")
                        .track()
                        .traceGameEvent()
                }
            }
            .show()
    }

    /**
     * 显示达到设备绑定上限弹窗
     */
    fun showGameDeviceNumReachMaxDialog(context: Context, dialogCallBack: HGDialogFragmentCallBack) {
        val title = HGResource.getString(context, "hg_platform_security_notice")
        val noticeText = HGResource.getString(context, "hg_platform_game_device_bind_num_reach_max_notice")
        // The button texts reuse the test-device resource keys.
        val cancelText = HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_no")
        val confirmText = HGResource.getString(context, "hg_platform_test_device_bind_num_reach_max_yes")

        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.CONFIRM,
            false,
            false,
            Gravity.LEFT,
            false
        )
            .setTitle(title)
            .setConfirmButtonText(confirmText)
            .setCancelButtonText(cancelText)
            .setNoticeText(noticeText)
            .setNoticeAutoAdjust()
            .setDialogCallBack(dialogCallBack)
            .setLifeCycleListener { type: SDKConst.DialogLifeCycleType ->
                if (type == SDKConst.DialogLifeCycleType.CREATE) {
                    EventProperty.obtain("c_unbound_device_popup_show")
                        .add("hg_device_id", DevicesUtils.getInstance().md5DeviceIdForCache)
                        .add("block_reason", "device_limit_exceeded")
                        .track()
                }
            }
            .show()

    }

    // 二维码业务弹窗警告
    fun showQrCodeWarningDialog(
        context: Context,
        content: String,
        buttonText: String,
        confirmCallBack: HGConfirmDialogCallBack
    ) {
        val title = HGResource.getString(context, "hg_platform_system_notice")
        // TIPS button type with a single confirm text supplied by the caller; no cancel text is
        // set.
        TipsDialog(
            context,
            SDKConst.DialogSizeType.MIDDLE,
            SDKConst.DialogButtonType.TIPS,
            false,
            false,
            Gravity.LEFT,
            false
        )
            .setTitle(title)
            .setConfirmButtonText(buttonText)
            .setNoticeText(content)
            .setDialogCallBack { type, fragment ->
                confirmCallBack.onConfirm()
                // The button type is ignored, so every callback runs onConfirm first and then
                // dismisses. dismissAllowingStateLoss avoids an exception when dismissing after
                // the state is saved.
                fragment.dismissAllowingStateLoss()
            }
            .show()
    }

    /**
     * 相机权限拒绝说明弹框
     */
    fun showCameraPermissionRejectExplainDialog(context: Context, callBack: HGDialogFragmentCallBack?) {
        // The two camera-permission dialogs differ only in their resource keys, and a null
        // callBack is passed through unchanged.
        showNoBarTipsFragment(
            context = context,
            title = HGResource.getString(context, "hg_platform_scan_camera_permission_reject_explain_title"),
            subTitle = HGResource.getString(context, "hg_platform_scan_camera_permission_reject_explain_content"),
            buttonNo = HGResource.getString(context, "hg_platform_scan_camera_permission_reject_explain_no"),
            buttonYes = HGResource.getString(context, "hg_platform_scan_camera_permission_reject_explain_yes"),
            callBack = callBack
        )
    }


    /**
     * 相机权限请求说明弹框
     */
    fun showCameraPermissionRequestExplainDialog(context: Context, callBack: HGDialogFragmentCallBack?) {
        showNoBarTipsFragment(
            context = context,
            title = HGResource.getString(context, "hg_platform_scan_camera_permission_request_explain_title"),
            subTitle = HGResource.getString(context, "hg_platform_scan_camera_permission_request_explain_content"),
            buttonNo = HGResource.getString(context, "hg_platform_scan_camera_permission_request_explain_no"),
            buttonYes = HGResource.getString(context, "hg_platform_scan_camera_permission_request_explain_yes"),
            callBack = callBack
        )
    }

    private fun showNoBarTipsFragment(
        context: Context,
        title: String,
        subTitle: String,
        buttonNo: String,
        buttonYes: String,
        callBack: HGDialogFragmentCallBack?
    ) {
        // The fragment receives its four texts only as string arguments under these keys.
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("subTitle", subTitle)
        bundle.putString("buttonNo", buttonNo)
        bundle.putString("buttonYes", buttonYes)
        val tipsFragment = HGSDKNoBarTipsFragment()
        tipsFragment.arguments = bundle
        // The callback is set directly on the fragment rather than in the bundle, so it is not
        // part of the saved arguments.
        tipsFragment.setDialogCallBack(callBack)

        // A fixed tag is used here, unlike the timestamped tags in startFragment.
        Utils.showAndroidPackageFragment(context, tipsFragment, "no_bar_tips_fragment")
    }


}
