/*
 * Shows a full-screen device verification dialog. It requests an SMS code as soon as its view is
 * built, then sends the entered code to one of two calls: a device-token login or a device-verify
 * switch change, picked by the "type" argument. onCreateView builds the layout, routes the three
 * buttons to onNoDoubleClick and starts the first code request. It also stores the view that every
 * later network callback reads. Results go to the callback set through setFragmentCallback: 1 when
 * the user backs out and 0 after a successful verification, each with dismissal. The callback must
 * be set before a result fires, or that outcome is dropped.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.base.BaseFragment
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterAction
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description: 设备验证弹窗
 */
class HGSDKDeviceVerifyFragment : BaseFragment() {

    /**
     * Created in onCreateView and read by the network callbacks to start the countdown or mark bad
     * input; the ?. calls skip those steps while it is null.
     */
    private var deviceVerifyView: HGSDKDeviceVerifyView? = null

    /**
     * Picks the submit path for the OK button; a value matching neither constant makes OK validate
     * the code and then send nothing.
     */
    private var verifyType = TYPE_LOGIN_VERIFY

    /**
     * Null until setFragmentCallback runs; results reported while null are lost.
     */
    private var mCallback: HGSDKFragmentResultCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The dim is cleared because the root layout below draws its own translucent backdrop.
        dialog?.window?.let {
            val layoutParams = it.attributes
            //这里去除背景灰色部分
            layoutParams.dimAmount = 0.0f
            it.attributes = layoutParams
        }
        // A present Bundle returns 0 for a missing key, which equals TYPE_LOGIN_VERIFY, so login
        // is the default both with and without arguments.
        verifyType = arguments?.getInt("type") ?: TYPE_LOGIN_VERIFY
        val frameLayout = RelativeLayout(activity)
        frameLayout.setBackgroundColor(HGResource.getColor(activity, "color_66000000"))
        frameLayout.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        deviceVerifyView = HGSDKDeviceVerifyView(requireContext())
        frameLayout.addView(deviceVerifyView)
        // The !! holds because the field was assigned two lines above.
        bindClickListener(deviceVerifyView!!)
        // A code is sent on every view creation, so a recreated view sends another SMS.
        requestVerifyCode()
        return frameLayout
    }

    fun setFragmentCallback(callback: HGSDKFragmentResultCallback) {
        mCallback = callback
    }

    /**
     * view点击事件
     */
    private fun bindClickListener(rootView: View) {
        rootView.findViewById<Button>(R.id.hg_device_verify_btn_ok)?.setOnClickListener(this)
        rootView.findViewById<View>(R.id.hg_device_verify_tv_send_code)?.setOnClickListener(this)
        rootView.findViewById<View>(R.id.hg_device_verify_iv_back)?.setOnClickListener(this)
    }


    /**
     * 请求短信验证码
     */
    private fun requestVerifyCode() {
        loadingShow()
        // Code 0 means the request itself went through; msg then carries a JSON body whose own
        // status decides success.
        HGSDKUserCenterAction.getInstance().sendPhoneCode(ctx(), 6) { code: Int, msg: String? ->
            loadingHide()
            when (code) {
                0 -> {
                    try {
                        val jsonObject = JSONObject(msg)
                        // Only status 0 starts the resend countdown; a body like
                        // {"status":3,"msg":"..."} toasts the server text instead.
                        if (jsonObject.getInt("status") == 0) {
                            deviceVerifyView?.countDownRequestVerifyCode()
                        } else {
                            val errMsg = jsonObject.getString("msg")
                            ToastManager.show(activity, errMsg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // An unparseable body on code 0 shows the generic failure text with "200"
                        // appended.
                        ToastManager.show(
                            activity,
                            HGResource.getString(activity, "hg_platform_request_failed_error_code") + "200"
                        )
                    }
                }

                100000 -> {
                    // The code is appended to the network error text, giving the text plus
                    // "100000".
                    ToastManager.show(activity, HGResource.getString(activity, "hg_platform_network_error") + code)
                }

                else -> {
                    var text: String?
                    try {
                        // For other codes msg must wrap a "body" string that is itself JSON. The
                        // server text is used only when that inner object has both msg and status.
                        // Otherwise the generic text plus the code is shown, for example ending in
                        // "401" for code 401.
                        val jsonObject = JSONObject(msg)
                        val data = JSONObject(jsonObject.getString("body"))
                        text = if (data.has("msg") && data.has("status")) {
                            data.getString("msg")
                        } else {
                            HGResource.getString(
                                activity,
                                "hg_platform_request_failed_error_code"
                            ) + code
                        }
                    } catch (e: JSONException) {
                        text =
                            HGResource.getString(activity, "hg_platform_request_failed_error_code") + code
                    }
                    // 200100 时不弹出提示
                    if (code != 200100) {
                        ToastManager.show(activity, text)
                    }
                }
            }
        }
    }

    override fun onNoDoubleClick(view: View) {
        when (view.id) {
            R.id.hg_device_verify_iv_back -> {
                // Back reports result 1 first, then closes without state loss checks.
                mCallback?.onFragmentResult(1, null)
                dismissAllowingStateLoss()
            }

            R.id.hg_device_verify_tv_send_code -> {
                requestVerifyCode()
            }

            R.id.hg_device_verify_btn_ok -> {
                // A missing view yields an empty string, which takes the empty-input branch.
                val verifyCode = deviceVerifyView?.getVerifyCode() ?: ""
                // Both local checks, an empty code or one shorter than CODE_LENGTH, mark the
                // field, toast and return before any request is made.
                if (TextUtils.isEmpty(verifyCode)) {
                    deviceVerifyView?.setVerifyInputError()
                    ToastManager.show(
                        activity,
                        HGResource.getString(activity, "hg_platform_input_auth_code")
                    )
                    return
                } else if (verifyCode.length < HGSDKDeviceVerifyView.CODE_LENGTH) {
                    deviceVerifyView?.setVerifyInputError()
                    ToastManager.show(
                        activity,
                        HGResource.getString(activity, "hg_platform_toast_auth_code_error")
                    )
                    return
                }
                if (verifyType == TYPE_LOGIN_VERIFY) {
                    loginDeviceVerify(verifyCode)
                } else if (verifyType == TYPE_CHANGE_SWITCH_VERIFY) {
                    changeSwitchDeviceVerify(verifyCode)
                }
            }


        }
    }

    /**
     * Exchanges the stored session token and the entered code for a device token. Code 0
     * dismisses, then reports 0. Code 5 marks the input and shows the server message unchanged.
     * Code 100000 shows the network error and 200100 shows nothing. Any other code marks the input
     * and shows msg, or the generic text plus the code when msg is empty.
     */
    private fun loginDeviceVerify(verifyCode: String?) {
        loadingShow()
        LoginAction.getInstance()
            .getDeviceToken(
                ctx(),
                UserConfig.getInstance().token,
                verifyCode
            ) { code: Int, msg: String? ->
                loadingHide()
                when (code) {
                    0 -> {
                        dismissAllowingStateLoss()
                        mCallback?.onFragmentResult(0, null)
                    }

                    5 -> {
                        deviceVerifyView?.setVerifyInputError()
                        ToastManager.show(activity, msg)
                    }

                    100000 -> {
                        ToastManager.show(
                            activity,
                            HGResource.getString(activity, "hg_platform_network_error") + code
                        )
                    }

                    200100 -> {}

                    else -> {
                        deviceVerifyView?.setVerifyInputError()
                        ToastManager.show(
                            activity,
                            if (TextUtils.isEmpty(msg)) HGResource.getString(
                                activity,
                                "hg_platform_request_failed_error_code"
                            ) + code else msg
                        )
                    }
                }
            }

    }

    /**
     * Needs an "extArgs" bundle; without it the method returns with no loading, request or
     * feedback. A missing switchType reads as 0. Responses are handled as in loginDeviceVerify,
     * except code 5 has no own branch and falls into the generic one.
     */
    private fun changeSwitchDeviceVerify(verifyCode: String?) {
        val extArgs = arguments?.getBundle("extArgs")
        if (extArgs != null) {
            val switchType = extArgs.getInt("switchType")
            loadingShow()
            HGSDKUserCenterAction.getInstance()
                .changeDeviceVerifySwitch(
                    ctx(),
                    verifyCode,
                    switchType
                ) { code: Int, msg: String? ->
                    loadingHide()
                    when (code) {
                        0 -> {
                            dismissAllowingStateLoss()
                            mCallback?.onFragmentResult(0, null)
                        }

                        100000 -> {
                            ToastManager.show(
                                activity,
                                HGResource.getString(activity, "hg_platform_network_error") + code
                            )
                        }

                        200100 -> {}

                        else -> {
                            deviceVerifyView?.setVerifyInputError()
                            ToastManager.show(
                                activity,
                                if (TextUtils.isEmpty(msg)) HGResource.getString(
                                    activity,
                                    "hg_platform_request_failed_error_code"
                                ) + code else msg
                            )
                        }
                    }
                }
        }
    }

    /**
     * Values for the "type" argument read in onCreateView.
     */
    companion object {
        const val TYPE_LOGIN_VERIFY = 0
        const val TYPE_CHANGE_SWITCH_VERIFY = 1
    }

}
