/*
 * Account management popup of the user center, offering rows for changing the bound phone,
 * resetting the password and managing logged-in devices. Changing the phone first asks the server
 * through canChangePhone, and only an allowed status opens the action fragment in mode 1. Reset
 * password opens mode 2 directly. Device management fetches the device list, parses it into a
 * UserDeviceListResult stored on UserCenterManager, and then opens the device-manage fragment.
 * Before opening a child screen the popup hides itself, and each child's result callback shows it
 * again. It dismisses itself when the orientation leaves SDKConst.mOrientation or when
 * multi-window mode starts.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGSDKUserCenterAccountManageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 关闭账号管理弹框时的回调
     */
    private HGSDKFragmentResultCallback mCallback;

    private RelativeLayout rlRoot;
    private LinearLayout mReplaceBindPhoneView;
    private TextView tvPhoneNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();

            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // Turns off the dialog window's own dimming, because the root layout paints its
                // own background colour behind the content.
                windowParams.dimAmount = 0.0f;
                window.setAttributes(windowParams);
            }
        }

        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(reParams);

        // initView looks up child views by id inside this action view, so it must run after the
        // view has been built and added.
        HGSDKUserCenterActionView userCenterActionView = new HGSDKUserCenterActionView(getActivity(), 5);
        rlRoot.addView(userCenterActionView);
        initView(userCenterActionView);

        return rlRoot;
    }

    private void initView(View parentView) {
        Button buttonClose = (Button) parentView.findViewById(R.id.hg_user_center_action_view_button_close);
        buttonClose.setOnClickListener(this);

        /* 更换绑定手机 */
        mReplaceBindPhoneView = (LinearLayout) parentView.findViewById(R.id.hg_user_center_layout_replace_bind_phone_view);
        mReplaceBindPhoneView.setOnClickListener(this);
        tvPhoneNumber = (TextView) mReplaceBindPhoneView.findViewById(R.id.hg_user_center_feature_button_tips);

        /* 修改密码 */
        LinearLayout resetPasswordView = (LinearLayout) parentView.findViewById(R.id.hg_user_center_layout_reset_password_view);
        resetPasswordView.setOnClickListener(this);

        /* 登录设备管理 */
        LinearLayout deviceManageView = (LinearLayout) parentView.findViewById(R.id.hg_user_center_layout_device_manage_view);
        if (deviceManageView != null) {
            deviceManageView.setOnClickListener(this);
        }
    }

    protected void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public String onDialogPageName() {
        return "account_manage_popup";
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Each branch below compares the clicked id separately; the ids are distinct resources, so
        // at most one branch runs per click.
        int id = view.getId();

        /* 关闭用户中心弹框 */
        if (id == R.id.hg_user_center_action_view_button_close) {
            if (mCallback != null) {
                mCallback.onFragmentResult(4, null);
            }
            // dismissAllowingStateLoss lets the dismiss happen even after the host's state has
            // been saved, without throwing.
            dismissAllowingStateLoss();
        }

        /* 绑定手机号(更换绑定手机号) */
        if (id == R.id.hg_user_center_layout_replace_bind_phone_view) {
            changePhone();
        }

        /* 修改密码 */
        if (id == R.id.hg_user_center_layout_reset_password_view) {
            getUserCenterActionView(2);
        }

        /* 设备管理 */
        if (id == R.id.hg_user_center_layout_device_manage_view) {
            // The loading dialog stays visible until the device-list callback arrives, and it is
            // dismissed first on every path.
            LoadingDialog loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();

            HGSDKUserCenterAction.getInstance().getUserDeviceList(getActivity(), new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {

                    loadingDialog.dismiss();

                    if (code == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);

                            // A missing flag reads as false instead of failing.
                            boolean enableDeviceCheck = jsonObject.optBoolean("enableDeviceCheck",false);

                            UserDeviceListResult result = new UserDeviceListResult(enableDeviceCheck);
                            JSONArray jsonArray = jsonObject.optJSONArray("devices");

                            if (jsonArray != null) {
                                // Every device entry must have all four fields. One missing field
                                // throws JSONException, which drops the whole list, stores nothing
                                // and shows the generic failure text with the suffix "200". A
                                // missing "devices" array, by contrast, gives an empty list.
                                for (int i = 0; i < jsonArray.length(); i ++) {
                                    JSONObject deviceObject = jsonArray.getJSONObject(i);

                                    int platform = deviceObject.getInt("platform");
                                    String deviceToken = deviceObject.getString("deviceToken");
                                    String deviceModel = deviceObject.getString("deviceModel");
                                    long lastLoginTs = deviceObject.getLong("lastLoginTs");

                                    UserDeviceListResult.UserDeviceItem userDeviceItem = new UserDeviceListResult.UserDeviceItem(platform,deviceToken,deviceModel,lastLoginTs);
                                    result.getDevices().add(userDeviceItem);
                                }
                            }

                            // The parsed result is stored on the singleton before deviceManager
                            // opens the next screen, and it replaces any earlier list.
                            UserCenterManager.getInstance().userDeviceList = result;
                            deviceManager();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String errMsg = HGResource.getString(getActivity(),"hg_platform_request_failed_error_code") + "200";
                            ToastManager.show(getActivity(), errMsg);
                        }

                    } else {
                        // For a non-zero code, the server message is shown if there is one.
                        // Otherwise the generic text is followed by the code, so code 500 shows
                        // the text followed by "500".
                        String errMsg = TextUtils.isEmpty(msg) ? HGResource.getString(getActivity(),"hg_platform_request_failed_error_code") + code : msg;
                        ToastManager.show(getActivity(), errMsg);
                    }
                }
            });
        }
    }

    /**
     * The row is disabled while the request runs so repeated taps cannot start several requests.
     * Every failure path enables it again. The success path leaves it disabled until the action
     * fragment reports back.
     */
    private void changePhone() {

        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        mReplaceBindPhoneView.setClickable(false);

        HGSDKUserCenterAction.getInstance().canChangePhone(getActivity(), new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {

                loadingDialog.dismiss();

                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);

                        int status = jsonObject.getInt("status");
                        // Status 0 allows the change. Status 100 and any other status both enable
                        // the row again and show the server's "msg" field.
                        if (status == 0) {
                            getUserCenterActionView(1);
                        } else if (status == 100) {
                            mReplaceBindPhoneView.setClickable(true);

                            ToastManager.show(getActivity(), jsonObject.getString("msg"));
                        } else {
                            mReplaceBindPhoneView.setClickable(true);

                            ToastManager.show(getActivity(), jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mReplaceBindPhoneView.setClickable(true);

                        String errMsg = HGResource.getString(getActivity(),"hg_platform_request_failed_error_code") + "200";
                        ToastManager.show(getActivity(), errMsg);
                    }

                } else if (code == 100000) {
                    //网络异常，提示网络异常 并重试
                    mReplaceBindPhoneView.setClickable(true);

                    // Code 100000 is the network-failure case: the network-error text is followed
                    // by the callback's message.
                    String errMsg = HGResource.getString(getActivity(),"hg_platform_network_error") + msg;
                    ToastManager.show(getActivity(), errMsg);
                } else {
                    mReplaceBindPhoneView.setClickable(true);

                    String networkMsg;
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // For other codes, msg must be JSON whose "body" field is itself a JSON
                        // string. Its "msg" field is shown if present. A missing field or any
                        // parse failure falls back to the generic text plus the code.
                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                        if (body.has("msg")) {
                            networkMsg = body.getString("msg");
                        } else {
                            String errMsg = HGResource.getString(getActivity(),"hg_platform_request_failed_error_code") + code;
                            networkMsg = errMsg;
                        }
                    } catch (JSONException e) {
                        String errMsg = HGResource.getString(getActivity(),"hg_platform_request_failed_error_code") + code;
                        networkMsg = errMsg;
                    }

                    ToastManager.show(getActivity(), networkMsg);
                }
            }
        });
    }

    /**
     * mode is passed to the action fragment as "activityMode": 1 comes from the phone change, 2
     * from the password reset. Whatever result the fragment returns, this popup is shown again and
     * the phone row becomes clickable again.
     */
    private void getUserCenterActionView(int mode) {

        hide();

        HGSDKUserCenterActionFragment fragment = new HGSDKUserCenterActionFragment();
        fragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle data) {
                show();

                mReplaceBindPhoneView.setClickable(true);
                if (resultCode == 5) {
                    // Result 5 means the bound phone changed, so the row shows the number now held
                    // in UserConfig.
                    tvPhoneNumber.setText(UserConfig.getInstance().getUserInfo().getPhone());
                }
            }
        });

        Bundle bundle = new Bundle();
        bundle.putInt("activityMode", mode);
        fragment.setArguments(bundle);
        Utils.showAndroidPackageFragmentWithStyle(getActivity(), fragment, "user_center_action_fragment");
    }

    private void deviceManager() {
        // Unlike the action fragment's callback, this one only shows the popup again and ignores
        // the result code.
        hide();

        HGSDKDeviceManageFragment fragment = new HGSDKDeviceManageFragment();
        fragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle data) {
                show();
            }
        });

        Utils.showAndroidPackageFragmentWithStyle(getActivity(), fragment, "user_center_device_manage_fragment");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than the SDK's configured one closes the popup instead of laying
        // it out again.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode dismisses the popup; leaving that mode does nothing
        // here.
        if (isInMultiWindowMode) {
            dismissAllowingStateLoss();
        }
    }

}
