/*
 * A login dialog with three screens, chosen by HGSDKLoginView's view state: state 1 is a quick
 * login with a cached account, state 2 is phone plus SMS code (with one-tap and TapTap entry
 * points), and state 3 is account plus password. onCreateView builds the root and the login view,
 * and bindView then looks up and wires the widgets of whichever state is current; each screen
 * switch calls refreshView and then bindView again, which rebinds the shared widget fields. Focus,
 * text and checkbox listeners restyle the inputs and the login button as the user types. Each
 * credential path ends in basicAndGrant, which runs apiBasic then apiGrant and either closes the
 * dialog and notifies the game, or goes back through routeToLoginPage and abandonLogin to pick a
 * screen again. A Timer polls one-tap availability while state 2 is shown, and a 60-second
 * countdown gates resending the SMS code.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.IHGThirdPlugin;
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.business.NewApi;
import com.quadavio.platform.hgsdk.http.business.OnTokenByTapTapCallback;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.module.login.OneLoginManager;
import com.quadavio.platform.hgsdk.module.login.base.BaseLoginFragment;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.statistic.LoginStatus;
import com.quadavio.platform.hgsdk.utils.AnimationManager;
import com.quadavio.platform.hgsdk.utils.CountDownTimerTool;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.NoDoubleClick;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks reach this class through the overridden onNoDoubleClick, while focus, checkbox and text
 * events arrive through the three listener interfaces it implements. The same listener instance
 * serves every input, so each handler branches on the view id or the current view state.
 */
public class HGSDKLoginFragment extends BaseLoginFragment implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

    public static final int REQUEST_CODE_VERIFY = 0;
    public static final int REQUEST_CODE_RP_VERIFY = 1;
    public static final int REQUEST_CODE_VERIFY_CANCEL = 2;

    private LinearLayout bgView;    // 背景视图
    private int activityMode;                                   // 中转activity 横竖屏
    private HGSDKLoginView hgsdkLoginView;                      // 登录主要布局

    /**
     * Set to the first cached account when state 1 is bound, then replaced by a pick from the
     * account list or after a deletion; the quick-login button and dismissAccountList both read
     * it, so it must be non-null whenever state 1 is on screen.
     */
    private UserConfig.CacheUserInfo recentUserInfo;            // 最近登录账户
    private TextView recentPhoneTextView,                       // 上次登录的账号
            recentLoginNotice,
            accountListRecentPhoneText,                         // 账号列表上次登录的账号
            accountListRecentLoginNotice;
    private RelativeLayout btnReturn, accountListView;          // 返回按钮
    private Button btnRecentLogin;                              // 上次登录的按钮
    private LinearLayout accountView;                           // 上次登录布局
    /**
     * Created at construction time so it already exists when onCreateView passes it to the
     * HGSDKLoginView constructor; its rows are refreshed from the user cache in onCreateView,
     * show() and deleteAccount.
     */
    private CacheAccountListAdapter cacheAccountListAdapter = new CacheAccountListAdapter(); // 账号列表
    private Button btnPasswordLogin, btnAuthCodeLogin;                  // 密码登陆/免密登录按钮
    private LinearLayout inputAccountView, inputPasswordView;           // 账号/密码输入框
    private EditText inputAccount, inputPassword, inputPhoneNumber, inputAuthCode;      // 账号/密码输入框/手机号/验证码
    private RelativeLayout cleanInputAccount, cleanInputPhone;                 // 清除输入
    private ImageView iconAccount, iconPassword, iconPhone, iconAuthCode;           // 图标
    private CheckBox checkAgreement;                                                             // 用户协议

    /**
     * Seconds left on the resend countdown, written only by onTick; bindView reads it when the SMS
     * screen is rebound during a countdown.
     */
    private long countdownTime = 0;
    private TextView btnSendAuthCode;                                   // 发送验证码
    /**
     * The Timer and its task poll one-tap availability once a second while the SMS screen is
     * bound; startCheckTokenResult, stopCheckTokenResult and onDestroy each cancel the previous
     * Timer so at most one is running.
     */
    private TimerTask timerTask;
    private Timer timer;
    private TipsDialog tipsDialog;
    private boolean isOneLogin = false;
    private View btnOneLogin;
    private TextView textOneLogin;
    private ImageView iconOneLogin;
    private View btnTapLogin;
    private ImageView iconTapLogin;
    private TextView textTapLogin;
    private View btnPassLogin;
    private ImageView iconPassLogin;
    private TextView textPassLogin;
    private boolean isOpenAgreement = false;
    private boolean isOpenVerify = false;
    /**
     * Read from the "has_return" argument; when true, return and other-login can dismiss this
     * dialog with result code 1 instead of switching screens inside it.
     */
    private boolean hasReturn = false;  // 是否需要显示返回按钮
    /**
     * Set when the user opens the password screen from the SMS screen, so the next return goes
     * back to the SMS screen even when hasReturn is true; the return handler clears it after
     * navigating.
     */
    private boolean isClickPassLogin = false;
    private RelativeLayout bodyView;
    private LinearLayout inputPhoneNumberView, inputAuthCodeView;
    private RelativeLayout rlRoot;

    private CountDownTimerTool.CountDownTimerUtils loginCountDownTimer;
    /**
     * Drives the send-code button during the resend wait; the countdown is created in onCreateView
     * and started only after sendPhoneCode gets a success result.
     */
    private CountDownTimerTool.CountDownTimerCallback loginCountDownTimerCallback = new CountDownTimerTool.CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            // A tick can arrive after the fragment has detached or before the SMS screen was
            // bound, so both the button and the activity are checked before any resource lookup.
            if (btnSendAuthCode == null || getActivity() == null) {
                return;
            }
            btnSendAuthCode.setEnabled(false);
            String text = HGResource.getString(getActivity(), "hg_platform_resend_count_down");
            // Integer division drops the remainder, so 59 999 ms left shows as 59 and 999 ms shows
            // as 0.
            countdownTime = millisUntilFinished / 1000;
            btnSendAuthCode.setText(countdownTime + text);
            btnSendAuthCode.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
        }

        @Override
        public void onFinish() {
            if (btnSendAuthCode != null) {
                btnSendAuthCode.setEnabled(true);
                btnSendAuthCode.setText(HGResource.getString(getActivity(), "hg_platform_send_auth_code"));
                btnSendAuthCode.setTextColor(ViewHelper.getAccentTextColor(getActivity()));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Setup order matters: the countdown is created before bindView, which finishes and cancels
     * it; the adapter is filled before HGSDKLoginView is constructed with it; and btnReturn and
     * bgView are looked up before bindView, which changes btnReturn and relies on bgView via
     * refreshBgView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // With the dialog's own dim turned off, the translucent background color of rlRoot
                // supplies the backdrop instead, so the two shades do not stack.
                params.dimAmount = 0.0f;
                window.setAttributes(params);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlParams);
        isOpenAgreement = false;
        // Counts down 60 050 ms in 1 000 ms steps, and each step's remaining time is shown in
        // whole seconds by onTick.
        loginCountDownTimer = new CountDownTimerTool.CountDownTimerUtils(60050, 1000, loginCountDownTimerCallback);
        Bundle bundle = getArguments();
        // 预获取一键登录信息
        OneLoginManager.getInstance().preGetToken(HGConfig.INSTANCE.getAppConfig().getOneLoginAppId());

        if (bundle != null) {
            // Without arguments, activityMode stays at its field default of 0 and hasReturn at
            // false; with a bundle that lacks the keys, activityMode becomes 1 and hasReturn
            // false.
            activityMode = bundle.getInt("activityMode", 1);
            hasReturn = bundle.getBoolean("has_return");
        }
        cacheAccountListAdapter.setData(UserConfig.getInstance().getCacheUserInfos());
        hgsdkLoginView = new HGSDKLoginView(getActivity(), this, activityMode, cacheAccountListAdapter);
        if (dialog != null) {
            // A touch anywhere on the dialog's decor view closes the account list if it is
            // showing; the listener returns true, so it consumes every touch that reaches the
            // decor view.
            dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (accountListView != null && accountListView.getVisibility() != View.INVISIBLE) {
                        dismissAccountList();
                    }
                    return true;
                }
            });
        }

        GT4VerifyManager.getInstance().init(getActivity());

        btnReturn = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_button_return);
        btnReturn.setOnClickListener(this);
        // Hidden by default and shown here only when hasReturn is set; bindView then decides the
        // final visibility for the bound screen.
        btnReturn.setVisibility(View.INVISIBLE);
        if (hasReturn) {    // 需要更新返回按钮状态
            btnReturn.setVisibility(View.VISIBLE);  // 显示返回按钮
        }

        RelativeLayout btnCancel = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_button_cancel);
        btnCancel.setOnClickListener(this);

        bgView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_background_view);

        // 设置好UI布局后 再绑定控件事件
        bindView();

        // show() refreshes the account adapter from the cache before bgView is made visible.
        show();
        bgView.setVisibility(View.VISIBLE);

        rlRoot.addView(hgsdkLoginView);
        return rlRoot;
    }

    /**
     * 绑定控件(验证码登录/账号密码登录/账号免登录)
     */
    private void bindView() {
        // Looks up and wires the widgets of the current view state and stores them in fields, so
        // each call replaces the references left by the previous screen; listeners set by an
        // earlier bind stay on their old views.
        LinkedList<UserConfig.CacheUserInfo> cacheUserInfos = UserConfig.getInstance().getCacheUserInfos();
        // The state is copied into a local variable so the fallback below can redirect state 1 to
        // state 2 when the cache is empty; this guarantees that the state-1 branch always finds at
        // least one cached account.
        int viewState = hgsdkLoginView.getViewState();
        // 已登录过，弹出的页面为本地免密登录页，但是由于本地账号已不存在，要弹登录页
        if (hgsdkLoginView.getViewState() == 1 && cacheUserInfos.isEmpty()) {
            hgsdkLoginView.refreshView(2);
            viewState = 2;
        }
        switch (viewState) {
            // On the SMS screen the return button is visible if the caller asked for it or if a
            // cached account exists to return to, and hidden otherwise.
            case 2:  // 验证码登录
                isOneLogin = false;
                if (hasReturn) {
                    btnReturn.setVisibility(View.VISIBLE);
                } else {
                    if (UserConfig.getInstance().hasCacheAccount()) {
                        btnReturn.setVisibility(View.VISIBLE);
                    } else {
                        btnReturn.setVisibility(View.INVISIBLE);
                    }
                }
                btnOneLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_button_one_login);
                // When one-tap login is disabled, the button is looked up but gets no click
                // listener and no styling.
                if (!OneLoginManager.getInstance().isOneLoginDisable()) {
                    iconOneLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_icon_one_login);
                    textOneLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_text_one_login);
                    // If the layout has no separate label, the button itself is used as the label
                    // when it is a TextView.
                    if (textOneLogin == null && btnOneLogin instanceof TextView) {
                        textOneLogin = (TextView) btnOneLogin;
                    }
                    // The icon is drawn at full or 30% alpha and the label in accent or gray,
                    // depending on whether a valid pre-fetched one-tap token exists when the
                    // screen is bound; the polling timer keeps the label color current afterwards.
                    if (OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                        if (iconOneLogin != null) {
                            iconOneLogin.setAlpha(1.0f);
                        }
                        textOneLogin.setTextColor(ViewHelper.getAccentTextColor(getActivity()));
                    } else {
                        if (iconOneLogin != null) {
                            iconOneLogin.setAlpha(0.3f);
                        }
                        textOneLogin.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
                    }
                    btnOneLogin.setOnClickListener(this);
                }

                btnTapLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_button_tap_login);
                iconTapLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_icon_tap_login);
                textTapLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_text_tap_login);
                // The TapTap and password entry buttons are optional in the layout, so they are
                // wired only when found.
                if (btnTapLogin != null) {
                    btnTapLogin.setOnClickListener(this);
                }

                btnPassLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_button_use_password_login);
                iconPassLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_icon_use_password_login);
                textPassLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_text_use_password_login);
                if (btnPassLogin != null) {
                    btnPassLogin.setOnClickListener(this);
                }

                btnAuthCodeLogin = (Button) hgsdkLoginView.findViewById(R.id.hg_login_view_button_auth_login);
                btnAuthCodeLogin.setOnClickListener(this);

                btnSendAuthCode = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_button_send_auth_code);
                btnSendAuthCode.setOnClickListener(this);

                if (countdownTime > 0) {
                    btnSendAuthCode.setEnabled(false);
                    String text = HGResource.getString(getActivity(), "hg_platform_resend_count_down");
                    btnSendAuthCode.setText(countdownTime + text);
                    btnSendAuthCode.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
                }

                inputAuthCodeView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_edit_auth_code_view);
                inputPhoneNumberView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_edit_phone_view);
                inputPhoneNumber = (EditText) hgsdkLoginView.findViewById(R.id.hg_login_view_edit_text_input_phone_number);
                inputPhoneNumber.setOnFocusChangeListener(this);
                inputPhoneNumber.addTextChangedListener(this);
                inputAuthCode = (EditText) hgsdkLoginView.findViewById(R.id.hg_login_view_edit_text_input_auth_code);
                inputAuthCode.setOnFocusChangeListener(this);
                inputAuthCode.addTextChangedListener(this);
                checkAgreement = (CheckBox) hgsdkLoginView.findViewById(R.id.hg_login_view_check_box_check_agreement);
                checkAgreement.setOnCheckedChangeListener(this);
                TextView textViewUserAgreement = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_user_agreement);
                textViewUserAgreement.setText(Utils.getAgreementClick(HGResource.getString(getActivity(),
                        "hg_platform_read_agreement"), getActivity(), false, "login"));
                textViewUserAgreement.setMovementMethod(new MovementMethod());
                // The agreement box is cleared on every bind, so the user has to tick it again
                // after each screen switch before any login can run.
                checkAgreement.setChecked(false);
                iconPhone = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_image_view_icon_edit_phone);
                iconAuthCode = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_image_view_icon_edit_auth_code);

                cleanInputPhone = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_button_clean_input_phone);
                cleanInputPhone.setOnClickListener(this);
                // The clear button stays hidden until the phone field has focus and holds text, as
                // decided by afterTextChanged and onFocusChange.
                cleanInputPhone.setVisibility(View.INVISIBLE);

                bodyView = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_auth_code_login_view_background);
                // Starts the once-a-second poll that recolors the one-tap label; the other two
                // states stop it.
                startCheckTokenResult();
                refreshBgView(2);
                break;
            case 3:    // 账号密码登录
                // The password screen always shows the return button, because it is only reached
                // from the SMS screen.
                btnReturn.setVisibility(View.VISIBLE);
                btnPasswordLogin = (Button) hgsdkLoginView.findViewById(R.id.hg_login_view_button_password_login);
                btnPasswordLogin.setOnClickListener(this);
                inputAccountView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_edit_account_view);
                inputPasswordView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_edit_password_view);
                inputAccount = (EditText) hgsdkLoginView.findViewById(R.id.hg_login_view_edit_text_input_account);
                inputAccount.setOnFocusChangeListener(this);
                inputAccount.addTextChangedListener(this);
                inputPassword = (EditText) hgsdkLoginView.findViewById(R.id.hg_login_view_edit_text_input_password);
                inputPassword.setOnFocusChangeListener(this);
                inputPassword.addTextChangedListener(this);
                checkAgreement = (CheckBox) hgsdkLoginView.findViewById(R.id.hg_login_view_check_box_check_agreement);
                checkAgreement.setOnCheckedChangeListener(this);
                TextView textViewUserAgreement2 = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_user_agreement);
                textViewUserAgreement2.setText(Utils.getAgreementClick(HGResource.getString(getActivity(),
                        "hg_platform_read_agreement"), getActivity(), false, "password"));
                textViewUserAgreement2.setMovementMethod(new MovementMethod());
                iconAccount = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_image_view_icon_edit_account);
                iconPassword = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_image_view_icon_edit_password);
                checkAgreement.setChecked(false);
                cleanInputAccount = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_button_clean_input_account);
                cleanInputAccount.setOnClickListener(this);
                cleanInputAccount.setVisibility(View.INVISIBLE);
                bodyView = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_password_login_view_background);
                stopCheckTokenResult();
                refreshBgView(2);
                break;
            case 1:    // 本地登录
                // Guaranteed non-empty by the fallback at the top of this method; the first cache
                // entry is treated as the most recent account.
                recentUserInfo = cacheUserInfos.getFirst();
                btnReturn.setVisibility(View.INVISIBLE);

                recentPhoneTextView = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_recent_account);
                recentPhoneTextView.setText(recentUserInfo.getPhone());
                btnRecentLogin = (Button) hgsdkLoginView.findViewById(R.id.hg_login_view_button_auto_login);
                btnRecentLogin.setOnClickListener(this);
                TextView btnOtherLogin = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_button_other_login);
                btnOtherLogin.setOnClickListener(this);
                LinearLayout accountListBtn = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_button_account_list);
                accountListBtn.setOnClickListener(this);
                LinearLayout dismissAccountListBtn = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_button_account_list_dismiss);
                dismissAccountListBtn.setOnClickListener(this);
                accountView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_auto_login_view);
                accountListView = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_account_list_view);
                accountListView.setOnClickListener(this);
                accountListRecentPhoneText = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_account_list_recent_text);
                accountListRecentLoginNotice = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_account_list_recent_login_notice);
                recentLoginNotice = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_recent_login_notice);
                bodyView = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_auto_login_view_background);
                // The account-list rows, list header and notices are wired here but filled later,
                // by the adapter and by dismissAccountList.
                stopCheckTokenResult();
                refreshBgView(1);
                break;
        }
        // Each bind ends by finishing and cancelling the countdown, so the send-code button is
        // re-enabled with its default label whenever a screen is bound.
        if (loginCountDownTimer != null) {
            loginCountDownTimer.onFinish();
            loginCountDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isHide() comes from the base class; calling hide() again on resume keeps a fragment that
        // was hidden from reappearing when it resumes.
        if (isHide()) {
            hide();
        }
    }

    @Override
    public void show() {
        // Each time the dialog is shown, the account list is rebuilt from the current user cache
        // so logins or deletions made elsewhere appear.
        super.show();
        if (cacheAccountListAdapter != null) {
            cacheAccountListAdapter.setData(UserConfig.getInstance().getCacheUserInfos());
            cacheAccountListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.hg_login_view_check_box_check_agreement) {
            if (isChecked) {
                buttonView.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_radio_sel"));
                if (hgsdkLoginView.getViewState() == 2) {
                    if (checkPhoneAuthCodeStatus()) {
                        btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    }
                } else if (hgsdkLoginView.getViewState() == 3) {
                    if (checkAccountStatus()) {
                        btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    }
                }
            } else {
                buttonView.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_radio_default"));
                if (hgsdkLoginView.getViewState() == 2) {
                    btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                } else if (hgsdkLoginView.getViewState() == 3) {
                    btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves both inputs of the current screen, so it re-evaluates all of them:
        // the clear button shows only for a focused, non-empty phone or account field, and the
        // login button style follows checkPhoneAuthCodeStatus or checkAccountStatus.
        if (hgsdkLoginView.getViewState() == 2) {
            if (inputPhoneNumber != null && inputPhoneNumber.hasFocus() && inputPhoneNumber.getText().length() > 0) {
                if (cleanInputPhone != null) {
                    cleanInputPhone.setVisibility(View.VISIBLE);
                }
            } else {
                if (cleanInputPhone != null) {
                    cleanInputPhone.setVisibility(View.INVISIBLE);
                }
            }
            if (checkPhoneAuthCodeStatus()) {
                btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
            } else {
                btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
            }
        } else if (hgsdkLoginView.getViewState() == 3) {
            if (inputAccount != null && inputAccount.hasFocus() && inputAccount.getText().length() > 0) {
                if (cleanInputAccount != null) {
                    cleanInputAccount.setVisibility(View.VISIBLE);
                }
            } else {
                if (cleanInputAccount != null) {
                    cleanInputAccount.setVisibility(View.INVISIBLE);
                }
            }
            if (checkAccountStatus()) {
                btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
            } else {
                btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.hg_login_view_edit_text_input_account) {
            if (inputAccountView != null) {
                if (hasFocus) {
                    if (inputAccount != null && inputAccount.getText().length() > 0) {
                        if (cleanInputAccount != null) {
                            cleanInputAccount.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (cleanInputAccount != null) {
                            cleanInputAccount.setVisibility(View.INVISIBLE);
                        }
                    }
                    iconAccount.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_user_sel"));
                    inputAccountView.setBackground(null);
                    inputAccountView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputAccountView));
                } else {
                    if (cleanInputAccount != null) {
                        cleanInputAccount.setVisibility(View.INVISIBLE);
                    }
                    iconAccount.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_user_default"));
                    inputAccountView.setBackground(null);
                    inputAccountView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputAccountView));
                    if (checkAccountStatus()) {
                        btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else {
                        btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
            }
        } else if (id == R.id.hg_login_view_edit_text_input_password) {
            if (inputPasswordView != null) {
                if (hasFocus) {
                    iconPassword.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_password_sel"));
                    inputPasswordView.setBackground(null);
                    inputPasswordView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputPasswordView));
                } else {
                    iconPassword.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_password_default"));
                    inputPasswordView.setBackground(null);
                    inputPasswordView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputPasswordView));
                    if (checkAccountStatus()) {
                        btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else {
                        btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
            }
        } else if (id == R.id.hg_login_view_edit_text_input_phone_number) {
            if (inputPhoneNumberView != null) {
                if (hasFocus) {
                    if (inputPhoneNumber != null && inputPhoneNumber.getText().length() > 0) {
                        if (cleanInputPhone != null) {
                            cleanInputPhone.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (cleanInputPhone != null) {
                            cleanInputPhone.setVisibility(View.INVISIBLE);
                        }
                    }
                    iconPhone.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_user_sel"));
                    inputPhoneNumberView.setBackground(null);
                    inputPhoneNumberView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputPhoneNumberView));
                } else {
                    if (cleanInputPhone != null) {
                        cleanInputPhone.setVisibility(View.INVISIBLE);
                    }
                    iconPhone.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_user_default"));
                    inputPhoneNumberView.setBackground(null);
                    inputPhoneNumberView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputPhoneNumberView));
                    if (checkPhoneAuthCodeStatus()) {
                        btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else {
                        btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
            }
        } else if (id == R.id.hg_login_view_edit_text_input_auth_code) {
            if (inputAuthCodeView != null) {
                if (hasFocus) {
                    iconAuthCode.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_password_sel"));
                    inputAuthCodeView.setBackground(null);
                    inputAuthCodeView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputPhoneNumberView));
                } else {
                    iconAuthCode.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_password_default"));
                    inputAuthCodeView.setBackground(null);
                    inputAuthCodeView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputPhoneNumberView));
                    if (checkPhoneAuthCodeStatus()) {
                        btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else {
                        btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
            }
        }
    }

    @Override
    public void onNoDoubleClick(View v) {

        int id = v.getId();
        if (id == R.id.hg_login_view_button_return) {   // 返回按钮
            // Example: with hasReturn set and no visit to the password screen, return dismisses
            // with code 1; after visiting it, the first return goes from state 3 back to state 2
            // and clears the flag, so the next one dismisses.
            if (hasReturn && !isClickPassLogin) {
                EventPageTracker.popPage();
                dismissSelf(1, null);
            } else {
                // From the SMS screen with cached accounts, return plays a scale animation and
                // goes to quick login; with no cached accounts, the SMS screen is bound again.
                if (hgsdkLoginView.getViewState() == 2 && !UserConfig.getInstance().getCacheUserInfos().isEmpty()) {    // 渐变动画
                    bgView.startAnimation(AnimationManager.getInstance().getViewScaleAnimation());
                    hgsdkLoginView.refreshView(1);
                } else if (hgsdkLoginView.getViewState() == 3) {
                    hgsdkLoginView.refreshView(2);
                }
                bindView();
                bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                isClickPassLogin = false;
            }
        } else if (id == R.id.hg_login_view_button_auto_login) {  // 登录
            // Quick login: the chosen cached account is made the target token before the same
            // basic-and-grant sequence that the other login paths use.
            LoginStatus.INSTANCE.updateStatus(2, 0);
            UserConfig.getInstance().resetTargetToken(recentUserInfo);
            log("quickLogin--->login button");
            basicAndGrant();
        } else if (id == R.id.hg_login_view_button_cancel) {  // 取消按钮
            // Cancel pops the tracked page, closes the dialog and reports result 1 to the game.
            EventPageTracker.popPage();
            close();
            notifyGameCallBack(1);
        } else if (id == R.id.hg_login_view_button_tap_login) {
            taptapLogin();
        } else if (id == R.id.hg_login_view_button_other_login) {   // 切换为其他登录方式
            // When the caller opened this dialog from a one-tap view that is still shown,
            // other-login just returns to it with code 1.
            if (hasReturn && SDKConst.isOneLoginViewShow) {
                dismissSelf(1, null);
            } else {
                log("ASSA+++++++2++++++");
                // 一键登录可用时优先使用一键登录
                if (OneLoginManager.getInstance().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone)) {
                    hide();
                    bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300));
                    bgView.setVisibility(View.INVISIBLE);
                    // The one-tap fragment reports code 1 when the user comes back, which re-shows
                    // this dialog with a load-in animation; any other code dismisses and closes
                    // this dialog.
                    Utils.showOneLoginFragment(getActivity(), true, new HGSDKFragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int resultCode, Bundle resultData) {
                            if (resultCode == 1) {
                                show();
                                bgView.setVisibility(View.VISIBLE);
                                bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                            } else {
                                dismissAllowingStateLoss();
                                close();
                            }
                        }
                    });
                } else {
                    // Without a usable one-tap token and phone, other-login falls back to the SMS
                    // screen and makes sure return is visible, so the user can go back to quick
                    // login.
                    hgsdkLoginView.refreshView(2);
                    if (btnReturn.getVisibility() == View.INVISIBLE) {
                        btnReturn.setVisibility(View.VISIBLE);
                    }
                    bindView();
                    bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                }
            }
        } else if (id == R.id.hg_login_view_button_use_password_login) {   // 切换为账号登录
            hgsdkLoginView.refreshView(3);
            if (btnReturn.getVisibility() == View.INVISIBLE) {
                btnReturn.setVisibility(View.VISIBLE);
            }
            // Marks the password screen as opened from the SMS screen, which changes how the next
            // return click behaves.
            isClickPassLogin = true;
            bindView();
            bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
        } else if (id == R.id.hg_login_view_button_account_list) {
            HashMap<String, Object> attributeMap = new HashMap<>();
            attributeMap.put("page", "quickLogin");
            EventLogManager.getInstance().track("hg_ui_quickLogin_choose_click", attributeMap, "ui");
            // The list header is set to the current account before the list opens; an already
            // visible list is left alone.
            if (accountListView != null && accountListView.getVisibility() != View.VISIBLE) {
                accountListRecentPhoneText.setText(recentUserInfo.getPhone());
                accountListView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.hg_login_view_button_account_list_dismiss) {
            dismissAccountList();
        } else if (id == R.id.hg_login_view_button_send_auth_code) {
            //统计发送验证码按钮点击数
            EventProperty.obtain("hg_c_clickPhoneCode").page("login").fromPage(EventPageTracker.getLastPage()).sendType(1).track();
            // Validation and the server call happen in sendPhoneCode; the click is tracked even
            // when validation then fails.
            sendPhoneCode();
        } else if (id == R.id.hg_login_view_button_auth_login) {
            LoginStatus.INSTANCE.updateStatus(1, 1);
            //统计免密登录动作
            EventProperty.obtain("hg_c_login_click").page("login").fromPage(EventPageTracker.getLastPage()).loginModelAndLoginType().track();
            // The status and click are recorded before authCodeLogin validates, so they are logged
            // for every press of the button.
            authCodeLogin();
        } else if (id == R.id.hg_login_view_button_password_login) {
            LoginStatus.INSTANCE.updateStatus(1, 2);
            //统计账号登录动作
            EventProperty.obtain("hg_c_login_click").page("password").fromPage(EventPageTracker.getLastPage()).loginModelAndLoginType().track();
            passwordLogin();
        } else if (id == R.id.hg_login_view_button_one_login) {
            tryOneLogin();
        } else if (id == R.id.hg_login_view_button_clean_input_account) {
            if (inputAccount != null) {
                inputAccount.getText().clear();
            }
            cleanInputAccount.setVisibility(View.INVISIBLE);
        } else if (id == R.id.hg_login_view_button_clean_input_phone) {
            if (inputPhoneNumber != null) {
                inputPhoneNumber.getText().clear();
            }
            cleanInputPhone.setVisibility(View.INVISIBLE);
        } else if (id == R.id.hg_login_view_layout_account_list_view) {
            accountListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String onDialogPageName() {
        return "";
    }

    @Override
    public void onDialogPageResume() {
        if (hgsdkLoginView == null) {
            return;
        }
        switch (hgsdkLoginView.getViewState()) {
            case 1:
                LoginStatus.INSTANCE.updateStatus(2, 0);
                break;
            case 2:
                LoginStatus.INSTANCE.updateStatus(1, 1);
                break;
            case 3:
                LoginStatus.INSTANCE.updateStatus(1, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Gates the bright login-button style on the SMS screen: at least 11 characters of phone,
     * exactly 6 characters of code and a ticked agreement. For example, a 10-character phone or a
     * 7-character code keeps the default style.
     */
    private boolean checkPhoneAuthCodeStatus() {
        return inputPhoneNumber != null && inputPhoneNumber.getText().length() >= 11 &&
                inputAuthCode != null && inputAuthCode.getText().length() == 6 &&
                checkAgreement != null && checkAgreement.isChecked();
    }

    /**
     * Any non-empty account and password count here, even whitespace-only text; passwordLogin
     * applies the stricter trimmed checks when the button is pressed.
     */
    private boolean checkAccountStatus() {
        return inputAccount != null && inputAccount.getText().length() != 0 &&
                inputPassword != null && inputPassword.getText().length() != 0 &&
                checkAgreement != null && checkAgreement.isChecked();
    }

    /**
     * One-tap login needs both a valid pre-fetched token and a known phone number, otherwise the
     * user gets an unavailable toast. With hasReturn, an already shown one-tap view is reached by
     * dismissing with code 1; otherwise the one-tap fragment is opened.
     */
    private void tryOneLogin() {
        // 检查一键登录是否可用
        if (OneLoginManager.getInstance().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone)) {
            if (hasReturn) {
                if (SDKConst.isOneLoginViewShow) {
                    log("ASSA+++++++++++++");
                    dismissSelf(1, null);
                } else {
                    Utils.showOneLoginFragment(getActivity(), true, (resultCode, resultData) -> {
                        if (resultCode == 1) {
                            show();
                            bgView.setVisibility(View.VISIBLE);
                            bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                        } else {
                            dismissAllowingStateLoss();
                            close();
                        }
                    });
                }
            } else {
                // Without hasReturn, this dialog is hidden and bgView animated out first, and the
                // result callback restores it on code 1.
                hide();
                bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300));
                bgView.setVisibility(View.INVISIBLE);
                Utils.showOneLoginFragment(getActivity(), true, (resultCode, resultData) -> {
                    if (resultCode == 1) {
                        show();
                        bgView.setVisibility(View.VISIBLE);
                        bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                    } else {
                        dismissAllowingStateLoss();
                        close();
                    }
                });
            }
        } else {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_one_login_is_unavailable"));
        }
    }

    /**
     * Holds its own copy of the cached accounts; position 0 is treated as the most recent login
     * and is the only row flagged as such.
     */
    public class CacheAccountListAdapter extends BaseAdapter {
        private List<UserConfig.CacheUserInfo> cacheUserList = new ArrayList<>();

        /**
         * Clears and then copies the given list, so later changes to the caller's list do not
         * change the rows until setData is called again.
         */
        private void setData(List<UserConfig.CacheUserInfo> list) {
            cacheUserList.clear();
            cacheUserList.addAll(list);
        }

        @Override
        public int getCount() {
            return cacheUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return cacheUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids shift when a row above is deleted.
            return position;
        }

        /**
         * 获取View
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a fresh row through HGSDKLoginView on every call and ignores convertView, so
            // every row gets new delete and select listeners bound to its current position.
            View recentLoginItemView = hgsdkLoginView.getRecentLoginItemView(cacheUserList.get(position).getPhone(), cacheUserList.get(position).getLastLoginTime(), position == 0);
            RelativeLayout deleteBtn = recentLoginItemView.findViewById(R.id.hg_login_view_button_account_list_delete);
            deleteBtn.setOnClickListener(
                    new NoDoubleClick() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Deletion needs a confirmation dialog; only the confirm button starts
                            // the loading indicator and the delete, while cancel does nothing.
                            TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, false);
                            tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                    .setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_delete_account_text"))
                                    .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm_delete"))
                                    .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel"))
                                    .setClickListener(new TipsDialog.OnClickListener() {
                                        @Override
                                        public void onConfirmClick() {
                                            loadingShow();
                                            deleteAccount(cacheUserList, position);
                                        }

                                        @Override
                                        public void onCancelClick() {
                                        }
                                    }).show();
                        }
                    }
            );
            LinearLayout phoneTextView = recentLoginItemView.findViewById(R.id.hg_login_view_text_view_account_list_phone);
            phoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a row makes that account the quick-login target; the recent-login
                    // notices stay visible only when the first row is picked, and
                    // dismissAccountList then shows its phone in the header.
                    recentUserInfo = cacheUserList.get(position);
                    if (recentLoginNotice != null) {
                        if (position == 0) {
                            recentLoginNotice.setVisibility(View.VISIBLE);
                        } else {
                            recentLoginNotice.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (accountListRecentLoginNotice != null) {
                        if (position == 0) {
                            accountListRecentLoginNotice.setVisibility(View.VISIBLE);
                        } else {
                            accountListRecentLoginNotice.setVisibility(View.INVISIBLE);
                        }
                    }
                    dismissAccountList();
                }
            });

            return recentLoginItemView;
        }

    }

    /**
     * Out-of-range positions or null entries are ignored silently. Otherwise the account's token
     * is logged out, and in the callback the cache entry is removed whatever the result code was,
     * so a failed logout still deletes the local account.
     */
    private void deleteAccount(List<UserConfig.CacheUserInfo> cacheUserList, int position) {
        if (cacheUserList != null && !cacheUserList.isEmpty() && position >= 0 && position < cacheUserList.size() && cacheUserList.get(position) != null) {
            final String cacheUserToken = cacheUserList.get(position).getToken();
            LoginAction.getInstance().logout(getActivity(), cacheUserToken, new HGSDKCallback() {
                @Override
                public void result(int resultCode, String msg) {
                    loadingHide();
                    UserConfig.getInstance().removeUserCacheByToken(getActivity(), cacheUserToken, "HGSDKLoginFragment->deleteAccount->logout");
                    List<UserConfig.CacheUserInfo> localCacheUserList = UserConfig.getInstance().getCacheUserInfos();
                    if (!localCacheUserList.isEmpty()) {
                        // Deleting the first entry, which is the most recent one, or the selected
                        // entry moves the selection to whatever is now first in the cache.
                        if (position == 0 || TextUtils.equals(cacheUserToken, recentUserInfo.getToken())) {
                            recentUserInfo = localCacheUserList.get(0);
                            accountListRecentPhoneText.setText(recentUserInfo.getPhone());
                        }
                        // The adapter update is posted with runOnUiThread so notifyDataSetChanged
                        // runs on the main thread whichever thread delivers the logout result.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cacheAccountListAdapter.setData(localCacheUserList);
                                    cacheAccountListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } else {
                        // Deleting the last cached account leaves nothing for quick login, so the
                        // list is closed and abandonLogin picks another way in.
                        dismissAccountList();
                        abandonLogin();
                    }
                }
            });
        }
    }

    /**
     * Chooses where to go when quick login or a grant cannot continue, checking in this order: a
     * third-party plugin may take over and dismiss the dialog; cached accounts lead to quick
     * login; a valid one-tap token leads to the one-tap fragment; otherwise the SMS screen is
     * shown.
     */
    private void abandonLogin() {
        IHGThirdPlugin thirdPlugin = ThirdPluginFactory.getThirdPlugin(ctx());
        if (thirdPlugin != null && thirdPlugin.shouldInterceptAbandonLogin(getActivity())) {
            dismissAllowingStateLoss();
        } else if (UserConfig.getInstance().hasCacheAccount()) {
            show();
            bgView.setVisibility(View.VISIBLE);
            hgsdkLoginView.refreshView(1);
            bindView();
            bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160));
        } else if (OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
            bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300));
            bgView.setVisibility(View.INVISIBLE);
            // Opens the one-tap fragment with false as its second argument, unlike the other call
            // sites, and then dismisses this dialog without waiting for the result.
            Utils.showOneLoginFragment(getActivity(), false, (resultCode, resultData) -> {
                if (resultCode == 1) {
                    show();
                    bgView.setVisibility(View.VISIBLE);
                    bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                } else {
                    dismissAllowingStateLoss();
                    close();
                }
            });
            dismissAllowingStateLoss();
        } else {
            show();
            bgView.setVisibility(View.VISIBLE);
            hgsdkLoginView.refreshView(2);
            bindView();
            bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160));
        }
    }


    /**
     * Copies recentUserInfo's phone into the quick-login header and shows that view, so it needs
     * recentUserInfo to be set whenever accountView exists, which state 1 binding ensures.
     */
    private void dismissAccountList() {
        if (accountView != null) {
            recentPhoneTextView.setText(recentUserInfo.getPhone());
            accountView.setVisibility(View.VISIBLE);
        }
        if (accountListView != null && accountListView.getVisibility() != View.INVISIBLE) {
            accountListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the server to text a code to the typed phone. Only length is checked here (11 or more
     * characters) along with the agreement, and the countdown starts only when the result code is
     * 0; any other code shows the server message.
     */
    private void sendPhoneCode() {
        if (inputPhoneNumber != null) {
            inputPhoneNumber.clearFocus();
        }
        if (inputPhoneNumber == null ||
                inputPhoneNumber.getText().length() < 11) {
            if (inputPhoneNumberView != null) {
                inputPhoneNumberView.setBackground(null);
                inputPhoneNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_illegal_phone_number"));
            return;
        }
        if (checkAgreement == null || !checkAgreement.isChecked()) {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_not_agree_agreement"));
            // Marks the unticked agreement box in red before returning without sending.
            checkAgreement.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_bg_checkbox_red"));
            return;
        }
        loadingShow();
        LoginAction.getInstance().sendPhoneCode(getActivity(), inputPhoneNumber.getText().toString(), 2, new HGSDKCallback() {
            @Override
            public void result(int resultCode, String message) {
                loadingHide();
                if (resultCode == 0) {
                    if (loginCountDownTimer != null) {
                        loginCountDownTimer.start();
                    }
                } else {
                    ToastManager.show(getActivity(), message);
                }
            }
        });
    }

    /**
     * Checks run in this order and stop at the first failure, each with a red stroke and a toast:
     * empty phone, whitespace-only phone, a phone that Utils.isPhoneNum rejects, empty code,
     * whitespace-only code, trimmed code under 6 characters, and unticked agreement.
     */
    private void authCodeLogin() {
        if (inputPhoneNumber != null) {
            inputPhoneNumber.clearFocus();
        }
        if (inputAuthCode != null) {
            inputAuthCode.clearFocus();
        }

        if (inputPhoneNumber == null || TextUtils.isEmpty(inputPhoneNumber.getText().toString())) {
            if (inputPhoneNumberView != null) {
                inputPhoneNumberView.setBackground(null);
                inputPhoneNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_phone_num_null"));
            return;
        }
        if (TextUtils.isEmpty(inputPhoneNumber.getText().toString().trim())) {
            if (inputPhoneNumberView != null) {
                inputPhoneNumberView.setBackground(null);
                inputPhoneNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_phone_num_null"));
            return;
        } else if (!Utils.isPhoneNum(inputPhoneNumber.getText().toString().trim())) {
            if (inputPhoneNumberView != null) {
                inputPhoneNumberView.setBackground(null);
                inputPhoneNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_phone_num_error"));
            return;
        }

        if (inputAuthCode == null || TextUtils.isEmpty(inputAuthCode.getText().toString())) {
            if (inputAuthCodeView != null) {
                inputAuthCodeView.setBackground(null);
                inputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        }
        if (TextUtils.isEmpty(inputAuthCode.getText().toString().trim())) {
            if (inputAuthCodeView != null) {
                inputAuthCodeView.setBackground(null);
                inputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        } else if (inputAuthCode.getText().toString().trim().length() < 6) {
            if (inputAuthCodeView != null) {
                inputAuthCodeView.setBackground(null);
                inputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_error"));
            return;
        }

        if (checkAgreement == null || !checkAgreement.isChecked()) {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_not_agree_agreement"));
            checkAgreement.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_bg_checkbox_red"));
            return;
        }

        loadingShow();
        // The text is sent untrimmed, although the checks above ran on trimmed values.
        final String phone = inputPhoneNumber.getText().toString();
        final String authCode = inputAuthCode.getText().toString();
        // On success the loading indicator stays up, and basicAndGrant hides it once the grant
        // finishes; failures hide it and toast the server message.
        LoginAction.getInstance().tokenByPhoneCode(ctx(), phone, authCode, (resultCode, message) -> {
            if (resultCode == 0) {
                log("authCode login");
                basicAndGrant();
            } else {
                loadingHide();
                ToastManager.show(ctx(), message);
            }
        });
    }

    /**
     * Same pattern as authCodeLogin for account and password: empty, then whitespace-only, then
     * agreement. There is no format check, and the untrimmed text is sent to tokenByPhonePassword.
     */
    private void passwordLogin() {
        if (inputAccount != null) {
            inputAccount.clearFocus();
        }
        if (inputPassword != null) {
            inputPassword.clearFocus();
        }

        if (inputAccount == null || TextUtils.isEmpty(inputAccount.getText().toString())) {
            if (inputAccountView != null) {
                inputAccountView.setBackground(null);
                inputAccountView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputAccountView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_null"));
            return;
        }
        if (TextUtils.isEmpty(inputAccount.getText().toString())) {
            if (inputAccountView != null) {
                inputAccountView.setBackground(null);
                inputAccountView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputAccountView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_null"));
            return;
        } else if (TextUtils.isEmpty(inputAccount.getText().toString().trim())) {
            if (inputAccountView != null) {
                inputAccountView.setBackground(null);
                inputAccountView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputAccountView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_error"));
            return;
        }

        if (inputPassword == null || TextUtils.isEmpty(inputPassword.getText().toString())) {
            if (inputPasswordView != null) {
                inputPasswordView.setBackground(null);
                inputPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPasswordView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_pass_null"));
            return;
        }
        if (TextUtils.isEmpty(inputPassword.getText().toString())) {
            if (inputPasswordView != null) {
                inputPasswordView.setBackground(null);
                inputPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPasswordView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_pass_null"));
            return;
        } else if (TextUtils.isEmpty(inputPassword.getText().toString().trim())) {
            if (inputPasswordView != null) {
                inputPasswordView.setBackground(null);
                inputPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPasswordView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_pass_error"));
            return;
        }

        if (checkAgreement == null || !checkAgreement.isChecked()) {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_not_agree_agreement"));
            checkAgreement.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_bg_checkbox_red"));
            return;
        }

        loadingShow();
        final String phone = inputAccount.getText().toString();
        final String password = inputPassword.getText().toString();
        LoginAction.getInstance().tokenByPhonePassword(ctx(), phone, password, (resultCode, message) -> {
            if (resultCode == 0) {
                log("password login");
                basicAndGrant();
            } else {
                loadingHide();
                ToastManager.show(ctx(), message);
            }
        });
    }

    /**
     * Requires a live activity and a ticked agreement, then logs out of TapTap first so the
     * authorization screen is shown again, and asks only for the public_profile scope.
     */
    private void taptapLogin() {
        Activity activity = this.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (checkAgreement == null || !checkAgreement.isChecked()) {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_not_agree_agreement"));
            checkAgreement.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_bg_checkbox_red"));
            return;
        }
        EventProperty.obtain("c_login_thirdParty_start").thirdPartyType("taptap").track();
        //退出账号并打开授权界面
        TapTapLogin.logout();
        TapTapLogin.loginWithScopes(activity, new String[]{"public_profile"}, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount account) {
                // The TapTap callback can arrive after this dialog is gone, so each branch returns
                // early unless isHostAlive() says the host is still there.
                if (!isHostAlive()) {
                    return;
                }
                EventProperty.obtain("c_login_thirdParty_end").thirdPartyType("taptap").channelMsg("success").track();
                // The server token is a JSON object with type 1 and the access token's kid and
                // macKey, with every backslash removed from its text, then UTF-8 Base64 without
                // line breaks. If building the JSON throws, the empty string is sent.
                String tapToken = "";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 1);
                    jsonObject.put("kid", account.getAccessToken().getKid());
                    jsonObject.put("macKey", account.getAccessToken().getMacKey());
                    ULog.d("[TapLogin] login success");
                    // org.json escapes forward slashes as backslash-slash in toString, and
                    // removing all backslashes here turns them back into plain slashes.
                    String temstr = jsonObject.toString().replaceAll("\\\\", "");
                    tapToken = Base64.encodeToString(temstr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                } catch (JSONException e) {
                    ULog.e("[TapLogin] get token exception: " + e.getMessage());
                }
                loadingShow();
                // The server call has three outcomes: success continues into basicAndGrant, a
                // bind-phone ticket opens the bind-phone fragment, and failure toasts the server
                // message.
                NewApi.tokenByTapTapLogin(ctx(), tapToken, new OnTokenByTapTapCallback() {
                    @Override
                    public void onSuccess() {
                        loadingHide();
                        LoginStatus.INSTANCE.updateStatus(1, 5);
                        log("taptap login");
                        basicAndGrant();
                    }

                    @Override
                    public void onNeedBindPhone(String ticket) {
                        loadingHide();
                        showTapTapBindPhoneDialog(ticket);
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        loadingHide();
                        ToastManager.show(ctx(), message);
                    }
                });
            }

            @Override
            public void onCancel() {
                if (!isHostAlive()) {
                    return;
                }
                EventProperty.obtain("c_login_thirdParty_end").thirdPartyType("taptap").channelMsg("user cancel").track();
                ToastManager.show(ctx(), HGResource.getString(ctx(), "hg_platform_taptap_cancel"));
            }

            @Override
            public void onFail(TapTapException exception) {
                if (!isHostAlive()) {
                    return;
                }
                EventProperty.obtain("c_login_thirdParty_end").thirdPartyType("taptap").channelMsg(exception.getMessage()).track();
                ULog.d("[TapLogin] login exception: " + exception.getMessage());
                ToastManager.show(ctx(), HGResource.getString(ctx(), "hg_platform_taptap_failed"));
            }
        });
    }

    /**
     * Hides bgView while the bind-phone fragment, which receives the server ticket, is shown on
     * top. Result 1 means binding was cancelled and brings the login view back; any other result
     * counts as bound and continues the TapTap login.
     */
    private void showTapTapBindPhoneDialog(String ticket) {
        if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
            bgView.clearAnimation();
            bgView.setVisibility(View.INVISIBLE);
        }

        HGSDKBindPhoneFragment hgsdkBindPhoneFragment = new HGSDKBindPhoneFragment();
        Bundle args = new Bundle();
        args.putString("ticket", ticket);
        hgsdkBindPhoneFragment.setArguments(args);
        hgsdkBindPhoneFragment.setFragmentCallback((resultCode, resultBundle) -> {
            if (resultCode == 1) {
                // 取消绑定手机号
                if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                    bgView.setVisibility(View.VISIBLE);
                }
            } else {
                // 绑定手机号成功，那么直接登录
                LoginStatus.INSTANCE.updateStatus(1, 5);
                log("taptap login(back from bind phone)");
                basicAndGrant();
            }
        });
        Utils.showAndroidPackageFragment(getActivity(), hgsdkBindPhoneFragment, "bind_phone_fragment");
    }

    /**
     * Replaces any running poll. The task runs on the Timer's own thread at once and then every 1
     * 000 ms, and it posts each label color change to the UI thread because views can only be
     * changed there.
     */
    private void startCheckTokenResult() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Mirrors the check that tryOneLogin uses: the label is in the accent color only
                // when a phone is known and the pre-fetched token is valid.
                if (!TextUtils.isEmpty(SDKConst.sPhone) && OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                    if (textOneLogin != null) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textOneLogin.setTextColor(ViewHelper.getAccentTextColor(getActivity()));
                                }
                            });
                        }
                    }
                } else {
                    if (textOneLogin != null) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textOneLogin.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
                                }
                            });
                        }
                    }
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Used when the bound screen has no one-tap label to update; cancelling the Timer also stops
     * its scheduled task.
     */
    private void stopCheckTokenResult() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown hides the loading indicator, stops the one-tap poll and finishes and cancels
        // the countdown, so no timer callback keeps running after the fragment is destroyed.
        loadingHide();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        if (this.loginCountDownTimer != null) {
            loginCountDownTimer.onFinish();
            loginCountDownTimer.cancel();
            loginCountDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 刷新背景布局尺寸
     *
     * @param currentState 当前状态
     */
    private void refreshBgView(int currentState) {
        // Sizes the dialog card and does nothing before bgView exists or when the fragment is not
        // added. The width comes from ViewHelper.getHeight(…, 0.41f) in portrait and
        // ViewHelper.getWidth(…, 0.41f) in landscape. Quick login uses a fixed aspect ratio and
        // the other screens wrap their content: for example, if that call returns 800, state 1 is
        // 800 by 645, because 800 / 1.24 = 645.16 is truncated.
        if (bgView == null || !isAdded()) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = null;
        // 不同背景进行对应切换
        if (currentState == 1) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new RelativeLayout.LayoutParams(ViewHelper.getHeight(getActivity(), 0.41f), (int) (ViewHelper.getHeight(getActivity(), 0.41f) / 1.24));
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewHelper.getWidth(getActivity(), 0.41f), (int) (ViewHelper.getWidth(getActivity(), 0.41f) / 1.24));
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new RelativeLayout.LayoutParams(ViewHelper.getHeight(getActivity(), 0.41f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewHelper.getWidth(getActivity(), 0.41f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgView.setLayoutParams(layoutParams);
    }

    /**
     * 调用 basic 和 grant
     */
    private void basicAndGrant() {
        // The shared last step of every login path: apiBasic, then apiGrant only if basic returns
        // 0. Any failure hides the loading indicator, routes back to a login screen and toasts the
        // server message.
        apiBasic((basicRetCode, basicMsg) -> {
            if (basicRetCode == 0) {
                apiGrant((grantRetCode, grantCodeMsg) -> {
                    loadingHide();
                    // Grant result 200001 is the success branch: auto login is turned on when the
                    // app config allows it, and a new one-tap token is fetched ahead of the next
                    // login.
                    if (grantRetCode == 200001) {
                        if (HGConfig.INSTANCE.getAppConfig().getEnableAutoLogin()) {
                            UserConfig.getInstance().setIsAutoLogin(ctx(), true);
                        }
                        OneLoginManager.getInstance().preGetToken(HGConfig.INSTANCE.getAppConfig().getOneLoginAppId());
                        // The dialog is dismissed and closed before the welcome view appears and
                        // the game is told the result.
                        dismissSelf(0, null);
                        close();
                        Utils.showWelcomeView(ctx());
                        try {
                            // The game gets the "code" and "token" fields of the grant message; if
                            // that message is not valid JSON, the game instead gets the value of
                            // DevicesUtils canPlay for this context.
                            JSONObject jsonObject = new JSONObject(grantCodeMsg);
                            notifyGameCallBack(0, jsonObject.optString("code"), jsonObject.optString("token"));
                        } catch (Throwable e) {
                            error("grant success parse msg error", e);
                            notifyGameCallBack(DevicesUtils.getInstance().canPlay(ctx()));
                        }
                    } else {
                        routeToLoginPage();
                        ToastManager.show(ctx(), grantCodeMsg);
                    }
                });
            } else {
                loadingHide();
                routeToLoginPage();
                ToastManager.show(ctx(), basicMsg);
            }
        });
    }

    @Override
    public void routeToLoginPage() {
        if (hgsdkLoginView != null) {
            hgsdkLoginView.clean();
        }
        abandonLogin();
    }

}
