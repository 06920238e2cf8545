/*
 * Shows the device management screen inside a dialog whose root layout fills its parent and holds
 * a HGSDKDeviceManageView. bindView wires up the back button, the clear-all text, the per-device
 * delete action and the device-verification switch right after the view is built. Deleting a
 * device or changing the switch first asks for confirmation in a TipsDialog, then calls
 * HGSDKUserCenterAction or the device verification flow. The view is updated only when the call
 * reports success. Deletions are applied to the shared device list in UserCenterManager before the
 * view is redrawn, and failures are shown by toast.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback
import com.quadavio.platform.hgsdk.contants.SDKConst.DialogButtonType
import com.quadavio.platform.hgsdk.contants.SDKConst.DialogSizeType
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKDeviceVerifyFragment
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult
import com.quadavio.platform.hgsdk.utils.ClickUtils
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.view.SwitchButton
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog
import com.quadavio.platform.hgsdk.view.tips.TipsDialog
import com.quadavio.platform.hgsdk.view.toast.ToastManager

/**
 * 设备管理
 *
 */
class HGSDKDeviceManageFragment : BaseFragment() {

    /**
     * Created in onCreateView before bindView runs; every listener below reads it, so nothing may
     * use it before the view exists.
     */
    private lateinit var deviceManageView: HGSDKDeviceManageView
    /**
     * Set through setFragmentCallback; while it is null, pressing back only dismisses and reports
     * nothing.
     */
    private var mCallback: HGSDKFragmentResultCallback? = null
    private lateinit var rlRoot: RelativeLayout
    /**
     * Nullable because findViewById may find no switch; every use goes through a safe call.
     */
    private var stDeviceVerify: SwitchButton? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The window is null when there is no dialog, and the dim change is then skipped.
        val window = dialog?.window
        if (window != null) {
            val params: WindowManager.LayoutParams = window.attributes
            // Window dimming is turned off, so the only backdrop is the colour given to rlRoot
            // below.
            params.dimAmount = 0f
            window.attributes = params
        }
        //初始化
        rlRoot = RelativeLayout(activity)
        rlRoot.setBackgroundColor(HGResource.getColor(activity, "color_66000000"))
        val plParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rlRoot.layoutParams = plParams
        deviceManageView = HGSDKDeviceManageView(requireContext())
        rlRoot.addView(deviceManageView)
        // bindView looks up children inside deviceManageView, so it must run after that view is
        // assigned and added.
        bindView()
        return rlRoot;
    }

    /**
     * Must be called before the user presses back for result 4 to be delivered.
     */
    fun setFragmentCallback(callback: HGSDKFragmentResultCallback) {
        mCallback = callback;
    }

    private fun bindView() {
        val ivBack: Button? = deviceManageView.findViewById(R.id.hg_device_manage_iv_back)
        ivBack?.setOnClickListener(this)

        stDeviceVerify = deviceManageView.findViewById(R.id.hg_device_manage_st_device_verify)
        stDeviceVerify?.setOnCheckedChangeListener { button: CompoundButton, isCheck: Boolean ->
            if (ClickUtils.shouldThrottle(button)) {
                // A throttled toggle is undone by restoring the previous state, and no dialog
                // opens.
                button.isChecked = !isCheck
                return@setOnCheckedChangeListener
            }
            // Puts the switch back to its old position without firing this listener again, so it
            // only changes once the verification flow reports success.
            stDeviceVerify?.setCheckedNoEvent(
                !isCheck
            )
            // Maps the requested state to switchType: turning on (isCheck true) gives 0, turning
            // off gives 1. For example, tapping an off switch reverts it to off and asks to open
            // verification.
            changeDeviceVerifySwitchInternal(if (!isCheck) 1 else 0)
        }

        val tvClearAll: TextView? = deviceManageView.findViewById(R.id.hg_device_manage_tv_clear_all)
        tvClearAll?.setOnClickListener(this)

        // position and device come from the tapped row and are kept by the confirm handler until
        // the request returns.
        deviceManageView.onDeviceDeleteClickListener = { position: Int, device: UserDeviceListResult.UserDeviceItem ->
            val tipsDialog = TipsDialog(
                activity,
                DialogSizeType.MIDDLE,
                DialogButtonType.CONFIRM,
                false,
                false,
                1,
                true
            )
            tipsDialog.setTitle(HGResource.getString(activity, "hg_platform_system_notice"))
                .setMainTitle(HGResource.getString(activity, "hg_platform_device_manage_clear_device_title"))
                .setNoticeText(HGResource.getString(activity, "hg_platform_device_manage_clear_device_tips"))
                .setConfirmButtonText(HGResource.getString(activity, "hg_platform_device_verify_confirm"))
                .setCancelButtonText(HGResource.getString(activity, "hg_platform_cancel"))
                .setNoticeOnLeft()
                .isClose(true)
                .setClickListener(object : TipsDialog.OnClickListener {
                    override fun onConfirmClick() {
                        val loadingDialog = LoadingDialog(activity)
                        loadingDialog.show()
                        // Deletes by deviceToken; the callback closes both the confirm and loading
                        // dialogs whatever the result.
                        HGSDKUserCenterAction.getInstance().clearOneDevice(activity, device.deviceToken) { code, message ->
                            tipsDialog.dismiss()
                            loadingDialog.dismiss()
                            if (code == 0) {
                                val devices = UserCenterManager.getInstance().userDeviceList.devices
                                // The shared list in UserCenterManager is changed first, so the
                                // view reads the new contents when it redraws.
                                devices.remove(device)
                                // Removing the last device rebuilds the whole list view; otherwise
                                // only the row at position is removed. For example, deleting the
                                // row at position 2 of three calls dismissDeviceItemView(2) and
                                // leaves two rows.
                                if (devices.isEmpty()) {
                                    deviceManageView.refreshDeviceListView()
                                } else {
                                    deviceManageView.dismissDeviceItemView(position)
                                }
                                ToastManager.show(activity, HGResource.getString(activity, "hg_platform_device_manage_clear_device_success"))
                            } else if (code == 100000) {
                                ToastManager.show(activity, HGResource.getString(activity, "hg_platform_network_error") + code)
                            } else {
                                ToastManager.show(
                                    activity,
                                    if (TextUtils.isEmpty(message)) HGResource.getString(activity, "hg_platform_request_failed_error_code") + code else message
                                )
                            }
                        }
                    }

                    override fun onCancelClick() {
                        tipsDialog.dismiss()
                    }
                })
                .show()
        }
    }

    /**
     * Handles clicks for the back button and the clear-all text, both registered with this
     * fragment as their listener in bindView.
     */
    override fun onNoDoubleClick(view: View) {
        when (view.id) {
            R.id.hg_device_manage_iv_back -> {
                // Dismisses first, then reports result code 4 with no data to the caller.
                dismiss()
                mCallback?.onFragmentResult(4, null)
            }

            R.id.hg_device_manage_tv_clear_all -> {
                val tipsDialog = TipsDialog(
                    activity,
                    DialogSizeType.MIDDLE,
                    DialogButtonType.CONFIRM,
                    false,
                    false,
                    1,
                    true
                )
                tipsDialog.setTitle(HGResource.getString(activity, "hg_platform_system_notice"))
                .setMainTitle(HGResource.getString(activity, "hg_platform_device_manage_clear_all_title"))
                .setNoticeText(HGResource.getString(activity, "hg_platform_device_manage_clear_all_tips"))
                .setConfirmButtonText(HGResource.getString(activity, "hg_platform_device_verify_confirm"))
                .setCancelButtonText(HGResource.getString(activity, "hg_platform_cancel"))
                .setNoticeOnLeft()
                .isClose(true)
                .setClickListener(object : TipsDialog.OnClickListener {
                    override fun onConfirmClick() {
                        val loadingDialog = LoadingDialog(activity)
                        loadingDialog.show()
                        // On success the whole shared list is emptied and the view rebuilt;
                        // failure handling matches the single-device delete.
                        HGSDKUserCenterAction.getInstance().clearAllDevice(activity) { code, message ->
                            tipsDialog.dismiss()
                            loadingDialog.dismiss()
                            if (code == 0) {
                                // Clearing the shared list before refreshDeviceListView keeps the
                                // redrawn view in step with it.
                                UserCenterManager.getInstance().userDeviceList.devices.clear()
                                deviceManageView.refreshDeviceListView()
                                ToastManager.show(activity, HGResource.getString(activity, "hg_platform_device_manage_clear_all_success"))
                            } else if (code == 100000) {
                                ToastManager.show(activity, HGResource.getString(activity, "hg_platform_network_error") + code)
                            } else {
                                ToastManager.show(
                                    activity,
                                    if (TextUtils.isEmpty(message)) HGResource.getString(activity, "hg_platform_request_failed_error_code") + code else message
                                )
                            }
                        }
                    }

                    override fun onCancelClick() {
                        tipsDialog.dismiss()
                    }
                })
                .show()
            }
        }
    }

    // switchType 0:打开 1:关闭
    private fun changeDeviceVerifySwitchInternal(switchType: Int) {
        // Texts are chosen by switchType: 0 picks the open title and description, and any other
        // value picks the close ones.
        val title: String = if (switchType == 0) {
            HGResource.getString(activity, "hg_platform_device_manage_verify_open_title")
        } else {
            HGResource.getString(activity, "hg_platform_device_manage_verify_close_title")
        }
        val subTitle: String = if (switchType == 0) {
            HGResource.getString(activity, "hg_platform_device_manage_verify_open_desc")
        } else {
            HGResource.getString(activity, "hg_platform_device_manage_verify_close_desc")
        }
        // Same dialog setup as the delete confirmations, but without a left-aligned notice or the
        // close option.
        val dialog = TipsDialog(activity, DialogSizeType.MIDDLE, DialogButtonType.CONFIRM, false, false, 1, true)
        dialog.setTitle(HGResource.getString(activity, "hg_platform_system_notice"))
            .setMainTitle(title)
            .setNoticeText(subTitle)
            .setConfirmButtonText(HGResource.getString(activity, "hg_platform_device_verify_confirm"))
            .setCancelButtonText(HGResource.getString(activity, "hg_platform_cancel"))
            .setClickListener(object : TipsDialog.OnClickListener {
                override fun onConfirmClick() {
                    // The confirm dialog is closed before the verification screen opens.
                    dialog.dismiss()
                    // Passes switchType to the verification screen under the key "switchType"; the
                    // lambda receives its outcome as actionId.
                    Utils.showDeviceVerify(activity, HGSDKDeviceVerifyFragment.TYPE_CHANGE_SWITCH_VERIFY, Bundle().apply { putInt("switchType", switchType) })
                    { actionId: Int, bundle: Bundle? ->
                        if (actionId == 0) {
                            // Only actionId 0 changes the switch, setting it on for switchType 0
                            // and off otherwise, again without firing the change listener. Any
                            // other outcome leaves the position restored in bindView.
                            stDeviceVerify?.setCheckedNoEvent(switchType == 0)
                            // The device list is redrawn once the new verification setting has
                            // taken effect.
                            deviceManageView.refreshDeviceListView()

                            // The success toast matches the direction requested, open for 0 and
                            // close otherwise.
                            if (switchType == 0) {
                                ToastManager.show(activity, HGResource.getString(activity, "hg_platform_device_manage_verify_open_success"))
                            } else {
                                ToastManager.show(activity, HGResource.getString(activity, "hg_platform_device_manage_verify_close_success"))
                            }
                        }
                    }
                }

                // Cancelling does nothing, so the switch keeps the position restored before this
                // dialog opened.
                override fun onCancelClick() {
                    // no-op
                }

            })
            .show()
    }

}
