/*
 * Shows a dialog that logs the user in with the device's phone number through the OneLogin SDK,
 * after the user agrees to the listed agreements. onCreateView reads the arguments and builds the
 * whole view tree in code through initView, setTopView and getSpannableString. The operator flag
 * and agreement URL chosen in initView are reused when the agreement spans are built. Tapping
 * login requests a token from OneLoginHelper, exchanges it through LoginAction, then chains the
 * base class's apiBasic and apiGrant calls before closing and reporting to the game callback. The
 * other-login and password links hide this dialog and open HGSDKLoginFragment with
 * mResultCallback, which shows this dialog again or dismisses it. A receiver registered in
 * onResume and removed in onStop lets a broadcast close the dialog.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.login.OneLoginManager;
import com.quadavio.platform.hgsdk.module.login.base.BaseLoginFragment;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.statistic.LoginStatus;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.NoDoubleClick;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HGSDKOneLoginFragment extends BaseLoginFragment {

    /**
     * Passed as the result code to dismissSelf when the child login page reports any result other
     * than 1 through mResultCallback.
     */
    public static final int REQUEST_CODE_VERIFY = 0;  //显示二次验证页面
    public static final int REQUEST_CODE_VERIFY_CANCEL = 2;  //显示二次验证页面  取消

    /**
     * Compared against SDKConst.sOperator in initView and getSpannableString to pick the extra
     * agreement text and its URL.
     */
    private static final String FLAG_CM = "CM";    //获取运营商  中国移动
    private static final String FLAG_CT = "CT";    //获取运营商  中国电信
    private static final String FLAG_CU = "CU";    //获取运营商  中国联通
    /**
     * Holds the exit receiver between onResume and onStop. onStop sets it back to null only after
     * a successful unregister, so a failed unregister leaves it for the next onResume to retry.
     */
    protected BroadcastReceiver broadcastReceiver;
    private RelativeLayout rootView;

    /**
     * Read from the "has_return" argument in onCreateView before initView runs, so setTopView sees
     * it when it decides whether the back button is visible.
     */
    private boolean hasReturn = false;

    private boolean isCancel = false;
    private TipsDialog tipsDialog;
    /**
     * Optional "msg" argument, shown once as a toast when the view is created. The lambda in
     * tokenByOneLogin has a parameter of the same name, which hides this field there.
     */
    private String msg;

    /**
     * Tap counter for the transparent tap area over the agreement row. An even value means the
     * next tap checks the box, an odd value means it unchecks it. The other-login and password
     * links reset it to 0 together with unchecking the box, so parity and box state match again.
     */
    private int index = 0;
    private boolean isOpenAgreement = false; //是否打开了协议
    private boolean isOpenVerify = false; //是否打开了二次验证页面

    /**
     * Copied from SDKConst.sOperator in initView. getSpannableString reads it again, so initView
     * must set it before building the agreement text.
     */
    private String mOperator; //运营商标识
    /**
     * Set in initView only when the operator matches one of the three flags, and otherwise left
     * null. getSpannableString adds the operator agreement span only when this is non-empty.
     */
    private String mUrl;   //运营商协议链接

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The global isOneLoginViewShow flag is raised here and cleared in both onDestroyView and
        // onDestroy, so it stays false after either teardown step.
        super.onCreateView(inflater, container, savedInstanceState);
        SDKConst.isOneLoginViewShow = true;
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // A dimAmount of 0 removes the dark overlay the platform draws behind a dialog
                // window.
                windowParams.dimAmount = 0.0f;
                window.setAttributes(windowParams);
            }
        }
        // Initialises the verification helper with the hosting activity before any UI is built.
        GT4VerifyManager.getInstance().init(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave hasReturn false and msg null, and a null or empty msg shows
            // no toast.
            hasReturn = bundle.getBoolean("has_return");
            msg = bundle.getString("msg");
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastManager.show(getActivity(), msg);
        }
        // The root is a full-size RelativeLayout. initView centres the rounded content box inside
        // it, so the area around the box stays transparent.
        rootView = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        initView(getActivity(), rootView);
        return rootView;
    }

    @Override
    public String onDialogPageName() {
        // Same page name the tracking events in this class use, so exposure and click events refer
        // to one page.
        return "oneLogin";
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        // Records an exposure event each time the base class reports the page as resumed, with the
        // previously tracked page as its source.
        EventProperty.obtain("hg_ui_oneLogin_exposure")
                .page("oneLogin")
                .fromPage(EventPageTracker.getLastPage())
                .track();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on every resume and unregistered in onStop; one left by a
        // resume without a stop is unregistered first, so at most one is registered.
        if (getActivity() != null && broadcastReceiver != null) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each resume builds a fresh receiver. It dismisses with state loss allowed, so a
        // broadcast that arrives after the activity has saved its state still closes the dialog
        // instead of throwing.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The action name ends with the package name, so only the broadcast built for this
                // app's package matches the filter.
                if (!TextUtils.isEmpty(action) && action.equals("Exit_OneLogin_Fragment_" + context.getPackageName())) {
                    HGSDKOneLoginFragment.this.dismissAllowingStateLoss();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        if (getActivity() != null) {
            filter.addAction("Exit_OneLogin_Fragment_" + getActivity().getPackageName());
            // The flag overload of registerReceiver exists from API 33. RECEIVER_NOT_EXPORTED
            // keeps other apps from sending this action, and older versions use the plain
            // overload.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(broadcastReceiver, filter);
            }
        }
        // If the base class still marks this page as hidden, for example while a child login page
        // is on top, hide() is applied again after the resume.
        if (isHide()) {
            hide();
        }
    }


    /**
     * Builds a card whose size comes from ViewHelper.getWidth with factors 0.41 and 0.38. A header
     * goes at its top, and a textured body holds the phone number, a hint, the agreement row, the
     * login button and two links. The body's child positions are fractions of its height. For
     * example, if getDisplaySize(580) gave 580 px, the phone text would sit 52 px down (580 × 0.09
     * = 52.2, cast to int) and the hint 11 px below it.
     */
    private void initView(final Context context, RelativeLayout rlDialog) {
        //根布局
        RelativeLayout contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg")); //边框
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewHelper.getWidth(context, 0.41f),
                ViewHelper.getWidth(context, 0.38f));
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // contentLayout is added with its params before setTopView runs, because setTopView reads
        // rlDialog.getLayoutParams().width and needs them already set.
        rlDialog.addView(contentLayout, contentParams);
        //添加头部
        setTopView(context, contentLayout);
        //主要内容布局
        RelativeLayout mainContentLayout = new RelativeLayout(context);
        mainContentLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                HGResource.getDisplaySize(context, 580f));
        // The body starts below the header at 21.25% of the card height. For example, a 380 px
        // card puts it 80 px down (80.75 truncated).
        mainParams.setMargins(0, (int) (contentParams.height * 0.2125), 0, 0);
        contentLayout.addView(mainContentLayout, mainParams);
        int height = mainParams.height;
        //当前手机号码
        TextView tvPhone = new TextView(context);
        // Hand-chosen ids let the RelativeLayout BELOW rules chain the children: hint below phone
        // (0x1011 under 0x1010), agreement row below hint, button below row, and bottom links
        // below the button (0x1014).
        int phoneTopId = 0x1010;
        tvPhone.setId(phoneTopId);
        RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        phoneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        phoneParams.setMargins(0, (int) ((height * 0.09)), 0, 0);
        mainContentLayout.addView(tvPhone, phoneParams);
        tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 24));
        tvPhone.setTextColor(HGResource.getColor(context, "color_ff4d4d4d"));
        // The phone number comes from the global SDKConst.sPhone. When it is empty the text view
        // stays blank but still takes up its slot in the layout.
        if (!TextUtils.isEmpty(SDKConst.sPhone)) {
            tvPhone.setText(SDKConst.sPhone);
        }
        //当前手机号码提示
        TextView tips = new TextView(context);
        int tipTopId = 0x1011;
        tips.setId(tipTopId);
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsParams.setMargins(0, (int) ((height * 0.02)), 0, 0);
        tipsParams.addRule(RelativeLayout.BELOW, phoneTopId);
        tipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tips.setTextColor(HGResource.getColor(context, "color_BDBDBD"));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        mainContentLayout.addView(tips, tipsParams);
        tips.setText(HGResource.getString(context, "hg_platform_unregister_phone_account"));
        //协议布局
        RelativeLayout relativeLayout = new RelativeLayout(context);
        int checkBoxTopId = 0x1012;
        relativeLayout.setId(checkBoxTopId);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, tipTopId);
        layoutParams.setMargins(HGResource.getDisplaySize(context, 84f), HGResource.getDisplaySize(context, 58f), HGResource.getDisplaySize(context, 77f), 0);
        mainContentLayout.addView(relativeLayout, layoutParams);
        //同意协议选择按钮
        final CheckBox checkBox = new CheckBox(context);
        int checkBoxId = 0x1013;
        checkBox.setId(checkBoxId);
        checkBox.setChecked(false);
        // The default check mark is removed. The box is drawn only through its background, which
        // the checked-change listener swaps between the default and selected radio images.
        checkBox.setButtonDrawable(null);
        checkBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
        RelativeLayout.LayoutParams checkBoxParam = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        checkBoxParam.setMargins(0, 0, 0, 0);
        checkBox.setLayoutParams(checkBoxParam);
        relativeLayout.addView(checkBox, checkBoxParam);
        //协议文本
        TextView tvAgreement = new TextView(context);
        tvAgreement.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams tvAgreementParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvAgreementParams.setMargins(0, HGResource.getDisplaySize(context, 8f), 0, 0);
        tvAgreementParams.addRule(RelativeLayout.RIGHT_OF, checkBoxId);
        // The agreement text starts from the privacy string. For a known operator, that operator's
        // agreement title is appended and its URL is stored in mUrl. An unknown or empty operator
        // adds nothing and leaves mUrl unset.
        String readAgree = HGResource.getString(context, "hg_platform_onelogin_privacy");
        //获取运营商
        mOperator = SDKConst.sOperator;
        if (!TextUtils.isEmpty(mOperator)) {
            switch (mOperator) {
                case FLAG_CM:
                    readAgree += HGResource.getString(context, "hg_platform_onelogin_cm");
                    mUrl = HGResource.getString(context, "hg_platform_onelogin_cm_url");
                    break;
                case FLAG_CU:
                    readAgree += HGResource.getString(context, "hg_platform_onelogin_cu");
                    mUrl = HGResource.getString(context, "hg_platform_onelogin_cu_url");
                    break;
                case FLAG_CT:
                    readAgree += HGResource.getString(context, "hg_platform_onelogin_ct");
                    mUrl = HGResource.getString(context, "hg_platform_onelogin_ct_url");
                    break;
            }
        }
        tvAgreement.setText(getSpannableString(context, readAgree));
        // A movement method is needed for the ClickableSpans to receive taps. The transparent
        // highlight colour set below stops a tapped span from flashing a background.
        tvAgreement.setMovementMethod(new MovementMethod());
        tvAgreement.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
        tvAgreement.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 10));
        tvAgreement.setLayoutParams(tvAgreementParams);
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        tvAgreement.setId(R.id.hg_login_view_text_view_user_agreement);
        relativeLayout.addView(tvAgreement);
        final Button btnLogin = new Button(context);
        RelativeLayout rlCheckbox = new RelativeLayout(context);
        // This transparent, clickable box is 25% of the card width and 40% of the body height, and
        // it starts 24% down the body. It overlaps the left part of the agreement row, so taps
        // there go through the index counter instead of straight to the checkbox.
        RelativeLayout.LayoutParams rlCheckboxParams = new RelativeLayout.LayoutParams((int) (ViewHelper.getWidth(context, 0.41f) * 0.25), (int) (height * 0.4));
        rlCheckboxParams.setMargins(0, (int) (height * 0.24), 0, 0);
        mainContentLayout.addView(rlCheckbox, rlCheckboxParams);
        index = 0;
        rlCheckbox.setOnClickListener(new NoDoubleClick() {
            @Override
            public void onNoDoubleClick(View v) {
                if (index % 2 == 0) {
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                } else {
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                    }
                }
                index++;
            }
        });
        //当前手机号码登录BTN
        btnLogin.setOnClickListener(new NoDoubleClick() {
            @Override
            public void onNoDoubleClick(View v) {
                // The login-status update and click event are recorded before the agreement check,
                // so they are sent even when the login is then refused.
                LoginStatus.INSTANCE.updateStatus(1, 3);
                EventProperty.obtain("hg_c_login_click")
                        .page("oneLogin")
                        .fromPage(EventPageTracker.getLastPage())
                        .loginModelAndLoginType()
                        .track();
                // If the agreements are not accepted, a toast is shown and the box turns red. The
                // next time the box is checked, the checked-change listener replaces the red
                // background. Nothing is shown if the fragment is no longer added.
                if (!checkBox.isChecked()) {
                    if (!isAdded()) {
                        return;
                    }
                    ToastManager.show(getActivity(), HGResource.getString(context, "hg_platform_not_agree_agreement"));
                    checkBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_checkbox_red"));
                    return;
                }
                currentPhoneNumberLoginClick(context);
            }
        });
        btnLogin.setId(0x1014);
        btnLogin.setAllCaps(false);
        btnLogin.setText(HGResource.getString(context, "hg_platform_phone_number_login"));
        btnLogin.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14));
        btnLogin.setPadding(0, 0, 0, 0);
        // The background and state animator are cleared first so no default button styling
        // remains. The confirm drawable set next then gives the unchecked look.
        btnLogin.setBackground(null);
        btnLogin.setStateListAnimator(null);
        btnLogin.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
        // The button is 80% of the card width and 16% of the body height. For example, a 580 px
        // body gives a 92 px tall button (92.8 truncated).
        RelativeLayout.LayoutParams btnLoginParam = new RelativeLayout.LayoutParams((int) (ViewHelper.getWidth(context, 0.41f) * 0.8), (int) (height * 0.16));
        btnLoginParam.addRule(RelativeLayout.BELOW, checkBoxTopId);
        btnLoginParam.setMargins(0, HGResource.getDisplaySize(context, 20f), 0, 0);
        btnLoginParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mainContentLayout.addView(btnLogin, btnLoginParam);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box also restyles the login button, and unchecking restores both
                // default images. This runs for every setChecked call, including the resets in the
                // bottom links.
                if (isChecked) {
                    buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_sel"));
                    if (btnLogin != null) {
                        btnLogin.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
                    }
                } else {
                    buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
                    if (btnLogin != null) {
                        btnLogin.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
                    }
                }
            }
        });
        RelativeLayout rlBottom = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlBottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlBottomParams.addRule(RelativeLayout.BELOW, 0x1014);
        rlBottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int margin = HGResource.getDisplaySize(context, 85f);
        rlBottomParams.setMargins(margin, HGResource.getDisplaySize(context, 16f), margin, 0);
        mainContentLayout.addView(rlBottom, rlBottomParams);
        //其他方式登录
        TextView other = new TextView(context);
        // Both bottom links hide this dialog and reset the agreement state before opening
        // HGSDKLoginFragment. They pass has_return true and mResultCallback so the child page can
        // bring this dialog back. The two links differ only in activityMode, 2 here and 3 for the
        // password link.
        other.setOnClickListener(new NoDoubleClick() {
            @Override
            public void onNoDoubleClick(View v) {
                hide();
                index = 0;
                checkBox.setChecked(false);
                HGSDKLoginFragment other = new HGSDKLoginFragment();
                Bundle bundle = new Bundle();
                other.setFragmentResultCallback(HGSDKOneLoginFragment.this.mResultCallback);
                bundle.putBoolean("has_return", true);
                bundle.putInt("activityMode", 2);
                other.setArguments(bundle);
                Utils.showAndroidPackageFragment(getActivity(), other, "login_fragment");
            }
        });
        other.setText(HGResource.getString(context, "hg_platform_another_login"));
        other.setTextColor(ViewHelper.getAccentTextColor(context));
        other.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12f));
        other.setBackgroundColor(Color.TRANSPARENT);
        other.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams otherParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        otherParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        otherParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlBottom.addView(other, otherParams);
        //账号密码登录
        TextView passwordLogin = new TextView(context);
        passwordLogin.setOnClickListener(new NoDoubleClick() {
            @Override
            public void onNoDoubleClick(View v) {
                hide();
                index = 0;
                checkBox.setChecked(false);
                HGSDKLoginFragment other = new HGSDKLoginFragment();
                other.setFragmentResultCallback(HGSDKOneLoginFragment.this.mResultCallback);
                Bundle bundle = new Bundle();
                bundle.putBoolean("has_return", true);
                bundle.putInt("activityMode", 3);
                other.setArguments(bundle);
                Utils.showAndroidPackageFragment(getActivity(), other, "login_fragment");
            }
        });
        passwordLogin.setText(HGResource.getString(context, "hg_platform_login_with_password"));
        passwordLogin.setTextColor(ViewHelper.getAccentTextColor(context));
        passwordLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12f));
        passwordLogin.setBackgroundColor(Color.TRANSPARENT);
        passwordLogin.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams passwordLoginParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        passwordLoginParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        passwordLoginParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlBottom.addView(passwordLogin, passwordLoginParams);
    }

    //一键登录
    private void currentPhoneNumberLoginClick(Context context) {
        // The loading indicator stays up until one of the result branches hides it. On success it
        // is hidden inside basicAndGrant after the grant call returns.
        loadingShow();
        EventProperty.obtain("hg_c_oneLogin_start")
                .track();
        // Requests a login token from the OneLogin SDK. The JSON result carries "status", and on
        // failure also "errorCode". getInt throws if either is missing, and the catch below only
        // prints the exception.
        OneLoginHelper.with().requestToken(new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject result) {
                log("A++++++++++" + result.toString());
                try {
                    int register = result.getInt("status");
                    // The end event reports the raw status and the SDK's "msg" text for both
                    // success and failure.
                    EventProperty.obtain("hg_c_oneLogin_end")
                            .channelCode(register)
                            .channelMsg(result.optString("msg"))
                            .track();
                    /**
                     * 200: 获取token成功
                     */
                    if (register == 200) {
                        tokenByOneLogin(result);
                    } else {
                        loadingHide();
                        int errorCode = result.getInt("errorCode");
                        // Error -20302, when a login callback is registered, ends the flow: it
                        // reports 1 to the game and closes without a toast. With no callback
                        // registered, this code falls through to the generic message instead.
                        if (errorCode == -20302 && LoginManager.INSTANCE.getLoginCallback() != null) {
                            notifyGameCallBack(1);
                            close();
                            return;
                        }
                        String errorMsg = "";
                        // Four known codes map to specific messages; -20106 and -20203 share the
                        // SIM message. Any other code gets the generic failure text with the code
                        // appended, for example the generic text followed by "-20500". Each branch
                        // returns early without a toast when the fragment is no longer added.
                        switch (errorCode) {
                            case -20106:
                                if (!isAdded()) {
                                    return;
                                }
                                errorMsg = HGResource.getString(context, "hg_platform_one_login_please_check_sim");
                                break;
                            case -20200:
                                if (!isAdded()) {
                                    return;
                                }
                                errorMsg = HGResource.getString(context, "hg_platform_one_login_please_check_network");
                                break;
                            case -20202:
                                if (!isAdded()) {
                                    return;
                                }
                                errorMsg = HGResource.getString(context, "hg_platform_one_login_please_open_cellular_network");
                                break;
                            case -20203:
                                if (!isAdded()) {
                                    return;
                                }
                                errorMsg = HGResource.getString(context, "hg_platform_one_login_please_check_sim");
                                break;
                            default:
                                if (TextUtils.isEmpty(errorMsg)) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    errorMsg = HGResource.getString(context, "hg_platform_request_failed_error_code") + errorCode;
                                }

                        }
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastManager.show(context, errorMsg);
                            return;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 本机号码一键登录
     */
    private void tokenByOneLogin(JSONObject result) {
        // preGetToken is called with the configured OneLogin app id before this result is
        // exchanged. basicAndGrant calls it again after a successful grant.
        OneLoginManager.getInstance().preGetToken(HGConfig.INSTANCE.getAppConfig().getOneLoginAppId());
        // optString turns missing fields into empty strings, so LoginAction always receives three
        // non-null values.
        String processId = result.optString("process_id");
        String accessToken = result.optString("token");
        String authCode = result.optString("authcode");
        final String TAG = "HGSDKOneLoginFragment";
        LoginAction.getInstance().tokenByOneLogin(TAG, getActivity(), processId, accessToken, authCode, (code, msg) -> {
            // A code of 0 continues to the basic and grant calls while the loading indicator stays
            // visible. Any other code hides the indicator and toasts the returned message.
            if (code == 0) {
                basicAndGrant();
            } else {
                loadingHide();
                ToastManager.show(ctx(), msg);
            }
        });

    }

    /**
     * Runs two base-class requests in sequence: apiGrant starts only after apiBasic returns code
     * 0. Grant code 200001 is the success branch. In it, the auto-login flag is stored only if the
     * app config enables auto-login, the dialog is dismissed and closed, the welcome view is
     * shown, and the game is told the result.
     */
    private void basicAndGrant() {
        apiBasic((basicCode, basicMsg) -> {
            if (basicCode == 0) {
                apiGrant((grantCode, grantMsg) -> {
                    loadingHide();
                    if (grantCode == 200001) {
                        if (HGConfig.INSTANCE.getAppConfig().getEnableAutoLogin()) {
                            UserConfig.getInstance().setIsAutoLogin(ctx(), true);
                        }
                        OneLoginManager
                                .getInstance().preGetToken(HGConfig.INSTANCE.getAppConfig().getOneLoginAppId());
                        dismissSelf(0, null);
                        close();
                        Utils.showWelcomeView(ctx());
                        try {
                            // grantMsg is parsed as JSON for "code" and "token". If parsing fails,
                            // the game callback receives DevicesUtils' canPlay value instead.
                            JSONObject json = new JSONObject(grantMsg);
                            notifyGameCallBack(0, json.optString("code"), json.optString("token"));
                        } catch (Throwable e) {
                            error("grant success parse msg error", e);
                            notifyGameCallBack(DevicesUtils.getInstance().canPlay(ctx()));
                        }
                    } else { //失败
                        // A failed grant sends the user to the login page and toasts the grant
                        // message. The loading indicator was already hidden at the start of this
                        // callback.
                        log("grant onFail code:" + grantCode + " msg:" + grantMsg);
                        routeToLoginPage();
                        ToastManager.show(ctx(), grantMsg);
                    }
                });
            } else {
                loadingHide();
                log("basic onFail code:" + basicCode + " msg:" + basicMsg);
                // A failed basic call dismisses with result 1 and passes its message under
                // "errorMessage" in the bundle.
                Bundle bundle = new Bundle();
                bundle.putString("errorMessage", basicMsg);
                dismissSelf(1, bundle);
            }
        });
    }


    /**
     * Given to the child HGSDKLoginFragment opened from the bottom links. Result 1 shows this
     * hidden dialog again. Any other result dismisses this dialog with REQUEST_CODE_VERIFY (0).
     */
    private HGSDKFragmentResultCallback mResultCallback = (resultCode, bundle) -> {
        if (resultCode == 1) {
            show();
        } else {
            dismissSelf(REQUEST_CODE_VERIFY, null);
        }
    };

    //头部
    private void setTopView(final Context context, RelativeLayout rlDialog) {

        RelativeLayout rlTop = new RelativeLayout(context);
        // The header width copies the card width from its layout params. Its children are sized as
        // fractions of that width: the logo is 23.8% by 12.7%, the back and close areas are 20%
        // wide and as tall as the header, and the close icon is an 8% square. For example, an 800
        // px card gives a 190 × 101 px logo and a 64 px close icon.
        RelativeLayout.LayoutParams rlTopParams = new RelativeLayout.LayoutParams(rlDialog.getLayoutParams().width,
                HGResource.getDisplaySize(context, 155f));
        rlTop.setLayoutParams(rlTopParams);
        rlTop.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));
        rlDialog.addView(rlTop);

        //中间icon
        ImageView topImage = new ImageView(context);
        //居中
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (rlTop.getLayoutParams().width * 0.238), (int) (rlTop.getLayoutParams().width * 0.127));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        topImage.setLayoutParams(params);
        topImage.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_logo"));
        rlTop.addView(topImage);

        //返回按钮
        RelativeLayout rlBack = new RelativeLayout(context);
        ImageView ivBack = new ImageView(context);
        ivBack.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_back_default"));
        RelativeLayout.LayoutParams ivBackParams = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56f), HGResource.getDisplaySize(context, 56f));
        ivBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivBack.setLayoutParams(ivBackParams);
        RelativeLayout.LayoutParams rlBackParams = new RelativeLayout.LayoutParams((int) (rlTop.getLayoutParams().width * 0.2), rlTop.getLayoutParams().height);
        rlBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The back area always takes its space but stays invisible unless has_return was passed,
        // so the header layout is the same either way.
        rlBack.setVisibility(View.INVISIBLE);
        if (hasReturn) {
            rlBack.setVisibility(View.VISIBLE);
        }
        rlBackParams.setMargins(0, 0, 0, 0);
        rlBack.setLayoutParams(rlBackParams);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back dismisses with result 1 and does not notify the game. Close, below, reports
                // 1 to the game callback before closing.
                dismissSelf(1, null);
            }
        });
        rlBack.addView(ivBack);
        rlTop.addView(rlBack);
        //添加头部关闭按钮
        RelativeLayout rlClose = new RelativeLayout(context);
        ImageView ivClose = new ImageView(context);
        ivClose.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));
        RelativeLayout.LayoutParams ivCloseParams = new RelativeLayout.LayoutParams((int) (rlTop.getLayoutParams().width * 0.08),
                (int) (rlTop.getLayoutParams().width * 0.08));
        ivCloseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivClose.setLayoutParams(ivCloseParams);
        RelativeLayout.LayoutParams rlCloseParams = new RelativeLayout.LayoutParams((int) (rlTop.getLayoutParams().width * 0.2), rlTop.getLayoutParams().height);
        rlCloseParams.setMargins(0, 0, 0, 0);
        rlCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlClose.setLayoutParams(rlCloseParams);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyGameCallBack(1);
                close();
            }
        });
        rlClose.addView(ivClose);
        rlTop.addView(rlClose);

    }

    /**
     * 用户协议、隐私协议
     */
    private SpannableStringBuilder getSpannableString(Context context, String agreement) {
        // Marks each agreement title inside the text as a tappable, unstyled link that opens
        // UserAgreementDialog with the matching URL. The start index comes from indexOf, so each
        // title string must actually occur in the agreement text for setSpan to get a valid range.
        // Every span uses the same colour, no underline and no shadow.
        SpannableStringBuilder ss = new SpannableStringBuilder(agreement);
        //用户协议
        final String userAgreement = HGResource.getString(context, "hg_platform_user_agreement");
        int index = agreement.indexOf(userAgreement);
        ClickableSpan clickableUser = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The agreement dialog opens only when Utils.isClickAllowed() returns true. Otherwise
                // the tap is ignored.
                if (!Utils.isClickAllowed()) {
                    return;
                }
                UserAgreementDialog userAgreementDialog = new UserAgreementDialog(context, userAgreement,
                        HGConfig.INSTANCE.getAgreementUrls().getRegister(), "oneLogin", 1);
                userAgreementDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(HGResource.getColor(context, "color_4D4D4D"));
                textPaint.setUnderlineText(false);
                textPaint.clearShadowLayer();


            }
        };
        // The span covers [index, index + title length). For example, a title found at 5 with
        // length 4 spans characters 5 to 8. SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either
        // edge from joining the link.
        ss.setSpan(clickableUser, index, userAgreement.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私协议
        final String privacy = HGResource.getString(context, "hg_platform_privacy_agreement");
        int privacyIndex = agreement.indexOf(privacy);
        ClickableSpan clickablePrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                UserAgreementDialog userAgreementDialog = new UserAgreementDialog(context, privacy,
                        HGConfig.INSTANCE.getAgreementUrls().getPrivacy(), "oneLogin", 2);
                userAgreementDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(HGResource.getColor(context, "color_4D4D4D"));
                textPaint.clearShadowLayer();
                textPaint.setUnderlineText(false);

            }
        };
        ss.setSpan(clickablePrivacy, privacyIndex, privacy.length() + privacyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The third link uses the children's privacy title and the agreement URL config's
        // children-privacy address, with type 3.
        final String agreementPrivacy = HGResource.getString(context, "hg_platform_child_privacy_agreement");
        int agreementPrivacyIndex = agreement.indexOf(agreementPrivacy);
        ClickableSpan clickablePrivacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                UserAgreementDialog userAgreementDialog = new UserAgreementDialog(context, agreementPrivacy,
                        HGConfig.INSTANCE.getAgreementUrls().getChildrenPrivacy(), "oneLogin", 3);
                userAgreementDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                textPaint.setColor(HGResource.getColor(context, "color_4D4D4D"));
                textPaint.clearShadowLayer();
            }
        };
        ss.setSpan(clickablePrivacyAgreement, agreementPrivacyIndex, agreementPrivacy.length() + agreementPrivacyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //运营商协议
        String readAgree = "";
        if (!TextUtils.isEmpty(mOperator)) {
            switch (mOperator) {
                case FLAG_CM:
                    readAgree += HGResource.getString(context, "hg_platform_onelogin_cm");
                    break;
                case FLAG_CT:
                    readAgree += HGResource.getString(context, "hg_platform_onelogin_ct");
                    break;
                case FLAG_CU:
                    readAgree += HGResource.getString(context, "hg_platform_onelogin_cu");
                    break;
            }
        }
        if (!TextUtils.isEmpty(readAgree) && !TextUtils.isEmpty(mUrl)) {
            int readIndex = agreement.indexOf(readAgree);
            final String finalReadAgree = readAgree;
            ClickableSpan clickablePhone = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (!Utils.isClickAllowed()) {
                        return;
                    }
                    UserAgreementDialog userAgreementDialog = new UserAgreementDialog(context, finalReadAgree,
                            mUrl, "oneLogin", 3);
                    userAgreementDialog.show();
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                    textPaint.setColor(HGResource.getColor(context, "color_4D4D4D"));
                    textPaint.clearShadowLayer();
                }
            };
            ss.setSpan(clickablePhone, readIndex, readAgree.length() + readIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here as well as in onDestroyView, so the flag is false even if only one of the
        // two callbacks runs.
        SDKConst.isOneLoginViewShow = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SDKConst.isOneLoginViewShow = false;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver registered in onResume, so no broadcast reaches a stopped
        // dialog. onResume registers a new one when the dialog returns.
        if (getActivity() != null && broadcastReceiver != null) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
