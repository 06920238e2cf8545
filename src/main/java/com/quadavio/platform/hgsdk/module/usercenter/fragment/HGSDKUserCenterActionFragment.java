/*
 * Shows a modal dialog fragment that, driven by an integer mode from its arguments, lets the user
 * change the bound phone (1), reset the password (2), delete game data after identity checks (3)
 * or redeem a gift code (6). onCreateView builds the root layout, passes the mode to
 * HGSDKUserCenterActionView and then looks up only the widgets that mode uses, so most view fields
 * stay null in the other modes. Focus and text listeners restyle borders, clear buttons and the
 * confirm button. Confirm clicks validate input locally, then call HGSDKUserCenterAction or NewApi
 * behind a loading dialog. Results come back as toasts, TipsDialogs and codes sent to the
 * HGSDKFragmentResultCallback set by the caller, and two countdown timers gate resending
 * verification codes.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.ModuleManagement;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.business.NewApi;
import com.quadavio.platform.hgsdk.http.business.NewApiListener;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.CountDownTimerTool;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, focus and text listener for every widget it binds, so each
 * callback dispatches on the view id or on activityMode rather than on which object sent the
 * event.
 */
public class HGSDKUserCenterActionFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private RelativeLayout rlRoot;
    private LinearLayout bgView;

    /**
     * Selects the flow this instance runs: 1, 2, 3 and 6 pick the widget set in bindView and the
     * rules in afterTextChanged. It is read from the "activityMode" argument with 1 as the
     * fallback, both in onDialogPageName and in onCreateView, so either may run first.
     */
    private int activityMode;

    //验证码发送按钮
    private TextView btnSendSelfPhoneAuthCode;
    //新手机验证码发送按钮
    private TextView btnReplaceBindPhoneSendNewPhoneAuthCode;
    //输入框
    private EditText inputSelfPhoneAuthCode;
    private EditText inputDeleteGameDataIdNumber;
    private EditText inputDeleteGameDataIdName;
    //换绑手机输入新手机号
    private EditText inputReplaceBindNewPhoneNumber;
    //绑定手机输入新验证码
    private EditText inputReplaceBindNewPhoneAuthCode;
    //重置密码输入框
    private EditText inputResetPassword;
    private EditText inputResetConfirmPassword;
    //清空输入框按钮
    private RelativeLayout btnCleanInputPassword;
    private RelativeLayout btnCleanInputConfirmPassword;
    private RelativeLayout btnCleanInputPhoneNumber;
    private RelativeLayout btnCleanInputIdNumber;
    private RelativeLayout btnCleanInputIdName;
    //确认按钮
    private Button btnConfirm;
    //礼品码兑换确认按钮
    private Button btnGiftCodeConfirm;
    //礼品码兑换输入框布局
    private LinearLayout giftCodeInputLayout;
    //礼品码兑换输入框
    private EditText inputGiftCode;

    //重置密码-输入新密码layout
    private LinearLayout resetPasswordInputPasswordView;
    //重置密码-确认新密码layout
    private LinearLayout resetPasswordInputConfirmPasswordView;
    //重置密码-输入验证码layout
    private LinearLayout resetPasswordInputAuthCodeView;
    //换绑手机-输入新手机号layout
    private LinearLayout replaceBindPhoneInputNewPhoneView;
    //换绑手机-输入新手机验证码layout
    private LinearLayout replaceBindPhoneInputNewAuthCodeView;
    //换绑手机-输入原手机验证码layout
    private LinearLayout replaceBindPhoneInputOldAuthCodeView;
    //删除游戏账号-输入验证码layout
    private LinearLayout deleteGameDataInputAuthCodeView;
    //删除游戏账号-输入身份真实姓名layout
    private LinearLayout deleteGameDataInputIdNameView;
    //删除游戏账号-输入身份证号layout
    private LinearLayout deleteGameDataInputIdNumberView;

    /**
     * Both timers are created once in onCreateView and kept for the life of the fragment instance.
     * The self timer drives btnSendSelfPhoneAuthCode and the other timer drives
     * btnReplaceBindPhoneSendNewPhoneAuthCode, each through its own callback below.
     */
    private CountDownTimerTool.CountDownTimerUtils sendSelfPhoneCountDownTimerUtils; //获取验证码的倒计时工具类
    private CountDownTimerTool.CountDownTimerUtils sendOtherPhoneCountDownTimerUtils; //获取验证码的倒计时工具类
    /**
     * Holds the seconds left on whichever countdown ticked last; both tick callbacks overwrite it,
     * so it does not tell the two timers apart.
     */
    private long countdownTime = 0; //倒计时剩余时间

    /**
     * Each request replaces this with a new LoadingDialog before showing it, and every response
     * handler dismisses the current one; giftCodeExchange alone reuses it while it is still
     * showing.
     */
    private LoadingDialog loadingDialog;//loading窗

    /**
     * Receives integer result codes: 4 on close, on cancel, after a business error and after a
     * password change, and 5 after a phone change. Set through setFragmentCallback.
     */
    private HGSDKFragmentResultCallback mCallback;

    /**
     * Maps the mode to the page name used for event tracking: 2 gives "resetPassword", 3 gives
     * "deleteOpenidVerify", and 1, 6 or any other value gives "bindChange", which is also returned
     * when there are no arguments. It also stores the mode as a side effect.
     */
    @Override
    public String onDialogPageName() {
        String pageName = "bindChange";
        Bundle args = getArguments();
        if (args != null) {
            activityMode = args.getInt("activityMode", 1);
            switch (activityMode) {
                case 1:
                default:
                    pageName = "bindChange";
                    break;
                case 2:
                    pageName = "resetPassword";
                    break;
                case 3:
                    pageName = "deleteOpenidVerify";
                    break;
            }
        }
        return pageName;
    }

    /**
     * Builds the whole view in code: a full-screen RelativeLayout root whose one child is
     * HGSDKUserCenterActionView for the current mode, after which initView wires the listeners.
     * The mode has to be read before that child is built, because its constructor receives it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The null checks keep the timers and loading dialog from an earlier view of this fragment
        // instance. Each timer runs for 60 * 1000 + 50 = 60050 ms with 1000 ms ticks, so a tick
        // arriving near the start shows 60050 / 1000 = 60 seconds on the button.
        if (sendSelfPhoneCountDownTimerUtils == null)
            sendSelfPhoneCountDownTimerUtils = new CountDownTimerTool.CountDownTimerUtils(60 * 1000 + 50, 1000, sendSelfPhoneAuthCodeCountDownCallback);
        if (sendOtherPhoneCountDownTimerUtils == null)
            sendOtherPhoneCountDownTimerUtils = new CountDownTimerTool.CountDownTimerUtils(60 * 1000 + 50, 1000, sendOtherPhoneAuthCodeCountDownCallback);
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            activityMode = args.getInt("activityMode", 1);
        }
        // This block runs only when the fragment is shown as a dialog. The window gets an empty
        // BitmapDrawable background and zero dim, and both cancel flags are off, so back presses
        // and outside touches leave it open.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = 0f;
                window.setAttributes(layoutParams);
            }
        }
        // The root fills the parent and paints its own tinted background, since the dialog window
        // itself is neither dimmed nor painted.
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams paramsRoot = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(paramsRoot);
        HGSDKUserCenterActionView view = new HGSDKUserCenterActionView(getActivity(), activityMode);
        rlRoot.addView(view);
        // GT4VerifyManager is set up with the activity before initView attaches any click handler.
        GT4VerifyManager.getInstance().init(getActivity());
        initView(view);

        return rlRoot;
    }

    /**
     * Each watched field switches its surrounding layout between a black stroke when focused and a
     * gray stroke when not; the setBackground(null) before each swap drops the old drawable first.
     * Fields with a clear button show it only while focused and non-empty, the same rule
     * afterTextChanged applies. Only fields bound in bindView register this listener, so ids from
     * other modes never arrive here.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.hg_user_center_action_view_edit_text_input_old_phone_auth_code) {
            if (replaceBindPhoneInputOldAuthCodeView != null) {
                if (hasFocus) {
                    replaceBindPhoneInputOldAuthCodeView.setBackground(null);
                    replaceBindPhoneInputOldAuthCodeView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), replaceBindPhoneInputOldAuthCodeView));
                } else {
                    replaceBindPhoneInputOldAuthCodeView.setBackground(null);
                    replaceBindPhoneInputOldAuthCodeView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), replaceBindPhoneInputOldAuthCodeView));
                }
            }
        } else if (id == R.id.hg_user_center_action_view_edit_text_input_new_phone_number) {
            if (replaceBindPhoneInputNewPhoneView != null) {
                if (hasFocus) {
                    if (inputReplaceBindNewPhoneNumber != null && inputReplaceBindNewPhoneNumber.getText().length() > 0) {
                        if (btnCleanInputPhoneNumber != null)
                            btnCleanInputPhoneNumber.setVisibility(View.VISIBLE);
                    } else {
                        if (btnCleanInputPhoneNumber != null)
                            btnCleanInputPhoneNumber.setVisibility(View.INVISIBLE);
                    }
                    replaceBindPhoneInputNewPhoneView.setBackground(null);
                    replaceBindPhoneInputNewPhoneView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), replaceBindPhoneInputNewPhoneView));
                } else {
                    if (btnCleanInputPhoneNumber != null)
                        btnCleanInputPhoneNumber.setVisibility(View.INVISIBLE);
                    replaceBindPhoneInputNewPhoneView.setBackground(null);
                    replaceBindPhoneInputNewPhoneView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), replaceBindPhoneInputNewPhoneView));
                }
            }
        } else if (id == R.id.hg_user_center_action_view_edit_text_input_new_phone_auth_code) {
            if (replaceBindPhoneInputNewAuthCodeView != null) {
                if (hasFocus) {
                    replaceBindPhoneInputNewAuthCodeView.setBackground(null);
                    replaceBindPhoneInputNewAuthCodeView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), replaceBindPhoneInputNewAuthCodeView));
                } else {
                    replaceBindPhoneInputNewAuthCodeView.setBackground(null);
                    replaceBindPhoneInputNewAuthCodeView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), replaceBindPhoneInputNewAuthCodeView));
                }
            }
        } else if (id == R.id.hg_user_center_action_view_edit_text_input_reset_password) {
            if (resetPasswordInputPasswordView != null) {
                if (hasFocus) {
                    // Moves the cursor to the end of the text whenever the new-password field
                    // gains focus; the confirm-password branch does the same for its field.
                    inputResetPassword.setSelection(inputResetPassword.getText().length());
                    if (inputResetPassword != null && inputResetPassword.getText().length() > 0) {
                        if (btnCleanInputPassword != null)
                            btnCleanInputPassword.setVisibility(View.VISIBLE);
                    } else {
                        if (btnCleanInputPassword != null)
                            btnCleanInputPassword.setVisibility(View.INVISIBLE);
                    }
                    resetPasswordInputPasswordView.setBackground(null);
                    resetPasswordInputPasswordView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), resetPasswordInputPasswordView));
                } else {
                    if (btnCleanInputPassword != null)
                        btnCleanInputPassword.setVisibility(View.INVISIBLE);
                    // Leaving one password field while both texts are equal also turns the other
                    // field's border gray, which clears a red mismatch border left by
                    // confirmChangePassword. When they differ, the other field keeps whatever
                    // border it had.
                    if (inputResetPassword.getText().toString().equals(inputResetConfirmPassword.getText().toString()))
                        resetPasswordInputConfirmPasswordView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), resetPasswordInputConfirmPasswordView));
                    resetPasswordInputPasswordView.setBackground(null);
                    resetPasswordInputPasswordView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), resetPasswordInputPasswordView));
                }
            }
        } else if (id == R.id.hg_user_center_action_view_edit_text_input_confirm_password) {
            if (resetPasswordInputConfirmPasswordView != null) {
                if (hasFocus) {
                    inputResetConfirmPassword.setSelection(inputResetConfirmPassword.getText().length());
                    if (inputResetConfirmPassword != null && inputResetConfirmPassword.getText().length() > 0) {
                        if (btnCleanInputConfirmPassword != null)
                            btnCleanInputConfirmPassword.setVisibility(View.VISIBLE);
                    } else {
                        if (btnCleanInputConfirmPassword != null)
                            btnCleanInputConfirmPassword.setVisibility(View.INVISIBLE);
                    }
                    resetPasswordInputConfirmPasswordView.setBackground(null);
                    resetPasswordInputConfirmPasswordView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), resetPasswordInputConfirmPasswordView));
                } else {
                    if (btnCleanInputConfirmPassword != null)
                        btnCleanInputConfirmPassword.setVisibility(View.INVISIBLE);
                    // Mirrors the new-password branch: equal texts turn the new-password border
                    // gray when the confirm field loses focus.
                    if (inputResetPassword.getText().toString().equals(inputResetConfirmPassword.getText().toString()))
                        resetPasswordInputPasswordView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), resetPasswordInputPasswordView));
                    resetPasswordInputConfirmPasswordView.setBackground(null);
                    resetPasswordInputConfirmPasswordView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), resetPasswordInputConfirmPasswordView));
                }
            }
        } else if (id == R.id.hg_user_center_action_view_edit_text_input_reset_password_auth_code) {
            if (resetPasswordInputAuthCodeView != null) {
                if (hasFocus) {
                    resetPasswordInputAuthCodeView.setBackground(null);
                    resetPasswordInputAuthCodeView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), resetPasswordInputAuthCodeView));
                } else {
                    resetPasswordInputAuthCodeView.setBackground(null);
                    resetPasswordInputAuthCodeView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), resetPasswordInputAuthCodeView));
                }
            }
        } else if (id == R.id.hg_user_center_action_view_edit_text_input_delete_game_data_auth_code) {
            if (deleteGameDataInputAuthCodeView != null) {
                if (hasFocus) {
                    deleteGameDataInputAuthCodeView.setBackground(null);
                    deleteGameDataInputAuthCodeView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), deleteGameDataInputAuthCodeView));
                } else {
                    deleteGameDataInputAuthCodeView.setBackground(null);
                    deleteGameDataInputAuthCodeView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), deleteGameDataInputAuthCodeView));
                }
            }
        } else if (id == R.id.hg_user_center_action_view_edit_text_input_delete_game_data_id_name) {
            if (deleteGameDataInputIdNameView != null) {
                if (hasFocus) {
                    if (inputDeleteGameDataIdName != null && inputDeleteGameDataIdName.getText().length() > 0) {
                        if (btnCleanInputIdName != null)
                            btnCleanInputIdName.setVisibility(View.VISIBLE);
                    } else {
                        if (btnCleanInputIdName != null)
                            btnCleanInputIdName.setVisibility(View.INVISIBLE);
                    }
                    deleteGameDataInputIdNameView.setBackground(null);
                    deleteGameDataInputIdNameView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), deleteGameDataInputIdNameView));
                } else {
                    if (btnCleanInputIdName != null)
                        btnCleanInputIdName.setVisibility(View.INVISIBLE);
                    deleteGameDataInputIdNameView.setBackground(null);
                    deleteGameDataInputIdNameView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), deleteGameDataInputIdNameView));
                }
            }
        } else if (id == R.id.hg_user_center_action_view_edit_text_input_delete_game_data_id_number) {
            if (deleteGameDataInputIdNumberView != null) {
                if (hasFocus) {
                    if (inputDeleteGameDataIdNumber != null && inputDeleteGameDataIdNumber.getText().length() > 0) {
                        if (btnCleanInputIdNumber != null)
                            btnCleanInputIdNumber.setVisibility(View.VISIBLE);
                    } else {
                        if (btnCleanInputIdNumber != null)
                            btnCleanInputIdNumber.setVisibility(View.INVISIBLE);
                    }
                    deleteGameDataInputIdNumberView.setBackground(null);
                    deleteGameDataInputIdNumberView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), deleteGameDataInputIdNumberView));
                } else {
                    if (btnCleanInputIdNumber != null)
                        btnCleanInputIdNumber.setVisibility(View.INVISIBLE);
                    deleteGameDataInputIdNumberView.setBackground(null);
                    deleteGameDataInputIdNumberView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), deleteGameDataInputIdNumberView));
                }
            }
        } else if (id == R.id.hg_gift_code_input) {
            if (giftCodeInputLayout != null) {
                if (hasFocus) {
                    // The gift code hint disappears while the field has focus and is reloaded from
                    // resources on blur; the border follows the same black and gray rule as the
                    // other fields.
                    inputGiftCode.setHint("");
                    giftCodeInputLayout.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), giftCodeInputLayout));
                } else {
                    inputGiftCode.setHint(HGResource.getString(getActivity(), "hg_platform_gift_code_input_hint"));
                    giftCodeInputLayout.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), giftCodeInputLayout));
                }
            }
        }
    }

    /**
     * Handles only the gift code confirm button. A code shorter than 16 characters is rejected
     * locally with a red border and a format toast, so a 15-character entry never reaches the
     * server; 16 or more characters start giftCodeExchange with no confirm dialog.
     */
    @Override
    public void onNoDoubleClick(View v) {
        int id = v.getId();
        if (id == R.id.hg_gift_code_confirm) {
            if (inputGiftCode != null)
                inputGiftCode.clearFocus();
            // 校验礼品码长度
            String giftCode = inputGiftCode.getText().toString();
            if (giftCode.length() >= 16) {
                giftCodeExchange(inputGiftCode.getText().toString(), null);
            } else {
                giftCodeInputLayout.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), giftCodeInputLayout));
                ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_gift_code_format_error"));
            }
        }
    }

    /**
     * 发送验证码倒计时回调
     */
    private CountDownTimerTool.CountDownTimerCallback sendSelfPhoneAuthCodeCountDownCallback = new CountDownTimerTool.CountDownTimerCallback() {
        // Each tick disables the self-phone send button and shows the whole seconds left followed
        // by the resend text in gray. Both an activity and resources must be present, so ticks
        // after the fragment detaches change nothing; 59999 ms left shows 59, since integer
        // division drops the fraction.
        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null && getResources() != null) {
                String host = HGResource.getString(getActivity(), "hg_platform_resend_count_down");
                long mm = millisUntilFinished / 1000;// 转换为有整数的秒来显示
                countdownTime = mm;
                if (btnSendSelfPhoneAuthCode != null) {
                    btnSendSelfPhoneAuthCode.setEnabled(false);
                    btnSendSelfPhoneAuthCode.setText(mm + host);
                    btnSendSelfPhoneAuthCode.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
                }
            }
        }

        // Runs when the countdown ends and also when bindView calls it directly: the button is
        // re-enabled with the send text in the accent color. Without an activity the button is
        // left untouched.
        @Override
        public void onFinish() {
            if (btnSendSelfPhoneAuthCode != null && getActivity() != null) {
                btnSendSelfPhoneAuthCode.setEnabled(true);
                btnSendSelfPhoneAuthCode.setText(HGResource.getString(getActivity(), "hg_platform_send_auth_code"));
                btnSendSelfPhoneAuthCode.setTextColor(ViewHelper.getAccentTextColor(getActivity()));
            }
        }
    };

    /**
     * Behaves like the self-phone callback but updates the new-phone send button; it writes the
     * same shared countdownTime.
     */
    private CountDownTimerTool.CountDownTimerCallback sendOtherPhoneAuthCodeCountDownCallback = new CountDownTimerTool.CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null && getResources() != null) {
                String host = HGResource.getString(getActivity(), "hg_platform_resend_count_down");
                long mm = millisUntilFinished / 1000;// 转换为有整数的秒来显示
                countdownTime = mm;
                if (btnReplaceBindPhoneSendNewPhoneAuthCode != null) {
                    btnReplaceBindPhoneSendNewPhoneAuthCode.setEnabled(false);
                    btnReplaceBindPhoneSendNewPhoneAuthCode.setText(mm + host);
                    btnReplaceBindPhoneSendNewPhoneAuthCode.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
                }
            }
        }

        @Override
        public void onFinish() {
            if (btnReplaceBindPhoneSendNewPhoneAuthCode != null && getActivity() != null) {
                btnReplaceBindPhoneSendNewPhoneAuthCode.setEnabled(true);
                btnReplaceBindPhoneSendNewPhoneAuthCode.setText(HGResource.getString(getActivity(), "hg_platform_send_auth_code"));
                btnReplaceBindPhoneSendNewPhoneAuthCode.setTextColor(ViewHelper.getAccentTextColor(getActivity()));
            }
        }
    };

    /**
     * Dispatches by view id after the base class handling. The send buttons for the old phone, the
     * reset password and the data deletion all call sendSelfPhoneAuthCode, with types 103, 102 and
     * 4. The clear buttons only empty their field; afterTextChanged then hides the clear button
     * and resets the confirm button's look.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Closing reports result 4 before dismissing, and dismissAllowingStateLoss lets this
        // happen even after the activity has saved its state.
        if (id == R.id.hg_user_center_action_view_button_close) {
            if (mCallback != null)
                mCallback.onFragmentResult(4, null);
            dismissAllowingStateLoss();
        } else if (id == R.id.hg_user_center_action_view_button_send_old_phone_auth_code) {
            sendSelfPhoneAuthCode(103);
        } else if (id == R.id.hg_user_center_action_view_button_send_new_phone_auth_code) {
            // Only the new-phone send button is tracked here, since sendSelfPhoneAuthCode tracks
            // the other send buttons itself. Validation happens afterwards in
            // sendOtherPhoneAuthCode, so the event is recorded even when the number is then
            // rejected.
            EventProperty
                    .obtain("hg_c_clickPhoneCode")
                    .page("bindChange")
                    .fromPage(EventPageTracker.getLastPage())
                    .sendType(2)
                    .track();
            sendOtherPhoneAuthCode();
        } else if (id == R.id.hg_user_center_action_view_button_confirm_replace_bind_phone) {
            confirmChangePhone();
        } else if (id == R.id.hg_user_center_action_view_button_send_reset_password_auth_code) {
            sendSelfPhoneAuthCode(102);
        } else if (id == R.id.hg_user_center_action_view_button_confirm_reset_password) {
            confirmChangePassword();
        } else if (id == R.id.hg_user_center_action_view_button_send_delete_game_data_auth_code) {
            sendSelfPhoneAuthCode(4);
        } else if (id == R.id.hg_user_center_action_view_button_confirm_delete_game_data) {
            confirmDeleteGameData();
        } else if (id == R.id.hg_user_center_action_view_button_clean_input_new_phone) {
            if (inputReplaceBindNewPhoneNumber != null)
                inputReplaceBindNewPhoneNumber.getText().clear();
        } else if (id == R.id.hg_user_center_action_view_button_clean_input_password) {
            if (inputResetPassword != null)
                inputResetPassword.getText().clear();
        } else if (id == R.id.hg_user_center_action_view_button_clean_input_confirm_password) {
            if (inputResetConfirmPassword != null)
                inputResetConfirmPassword.getText().clear();
        } else if (id == R.id.hg_user_center_action_view_button_clean_input_id_name) {
            if (inputDeleteGameDataIdName != null)
                inputDeleteGameDataIdName.getText().clear();
        } else if (id == R.id.hg_user_center_action_view_button_clean_input_id_number) {
            if (inputDeleteGameDataIdNumber != null)
                inputDeleteGameDataIdNumber.getText().clear();
        }
    }

    /**
     * Fills the notice above the code field from the cached user phone. An empty phone leaves the
     * view's text as it was, and a phone shorter than 8 characters gets a generic tip. Otherwise
     * the last four characters replace {phone} in the template and are drawn bold in the accent
     * color; for a cached "123****8901" the highlighted text is "8901".
     */
    private void setNoticeSendPhoneAuthCode(View rootView) {
        TextView noticeSendPhoneAuthCodeView = rootView.findViewById(R.id.hg_user_center_action_view_text_view_notice_send_phone_auth_code);
        if (!TextUtils.isEmpty(UserConfig.getInstance().getUserInfo().getPhone())) {
            if (UserConfig.getInstance().getUserInfo().getPhone().length() < 8) {
                noticeSendPhoneAuthCodeView.setText(HGResource.getString(getActivity(), "hg_platform_notice_send_phone_auth_code_tips"));
            } else {
                String hostPhoneNumber = UserConfig.getInstance().getUserInfo().getPhone().substring(UserConfig.getInstance().getUserInfo().getPhone().length() - 4);
                String string = HGResource.getString(getActivity(), "hg_platform_notice_send_phone_auth_code").replace("{phone}", hostPhoneNumber);
                int indexHost = string.indexOf(hostPhoneNumber);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                        indexHost, indexHost + hostPhoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), indexHost, indexHost + hostPhoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                noticeSendPhoneAuthCodeView.setText(spannableStringBuilder);
            }
        }
    }

    /**
     * Wires the close button for every mode, adds the phone notice only for reset password (2) and
     * data deletion (3), then binds the widgets of the current mode. bgView is kept so
     * deleteGameData can hide the panel when its result dialog appears.
     */
    private void initView(View rootView) {
        bgView = rootView.findViewById(R.id.hg_user_center_action_layout_background_view);
        Button btnClose = rootView.findViewById(R.id.hg_user_center_action_view_button_close);
        btnClose.setOnClickListener(this);
        if (activityMode == 3
                || activityMode == 2) {
            setNoticeSendPhoneAuthCode(rootView);
        }
        bindView(rootView);
    }

    /**
     * Looks up and wires only the widgets of the current mode, and fields for other modes stay
     * null, which is why the listeners and validators check them for null. In modes 1, 2 and 3,
     * inputSelfPhoneAuthCode and btnSendSelfPhoneAuthCode point at that mode's own code field and
     * send button, so the shared send, countdown and validation code works in all three. Clear
     * buttons bound here start invisible.
     */
    private void bindView(View rootView) {
        switch (activityMode) {
            case 1:
                btnSendSelfPhoneAuthCode = rootView.findViewById(R.id.hg_user_center_action_view_button_send_old_phone_auth_code);
                btnSendSelfPhoneAuthCode.setOnClickListener(this);
                btnReplaceBindPhoneSendNewPhoneAuthCode = rootView.findViewById(R.id.hg_user_center_action_view_button_send_new_phone_auth_code);
                btnReplaceBindPhoneSendNewPhoneAuthCode.setOnClickListener(this);
                btnConfirm = rootView.findViewById(R.id.hg_user_center_action_view_button_confirm_replace_bind_phone);
                btnConfirm.setOnClickListener(this);
                replaceBindPhoneInputNewPhoneView = rootView.findViewById(R.id.hg_user_center_action_layout_replace_bind_phone_input_phone_number_view);
                replaceBindPhoneInputNewAuthCodeView = rootView.findViewById(R.id.hg_user_center_action_layout_replace_bind_phone_input_new_auth_code_view);
                replaceBindPhoneInputOldAuthCodeView = rootView.findViewById(R.id.hg_user_center_action_layout_replace_bind_phone_input_old_auth_code_view);
                inputSelfPhoneAuthCode = rootView.findViewById(R.id.hg_user_center_action_view_edit_text_input_old_phone_auth_code);
                inputSelfPhoneAuthCode.setOnFocusChangeListener(this);
                inputSelfPhoneAuthCode.addTextChangedListener(this);
                inputReplaceBindNewPhoneNumber = rootView.findViewById(R.id.hg_user_center_action_view_edit_text_input_new_phone_number);
                inputReplaceBindNewPhoneNumber.setOnFocusChangeListener(this);
                inputReplaceBindNewPhoneNumber.addTextChangedListener(this);
                inputReplaceBindNewPhoneAuthCode = rootView.findViewById(R.id.hg_user_center_action_view_edit_text_input_new_phone_auth_code);
                inputReplaceBindNewPhoneAuthCode.setOnFocusChangeListener(this);
                inputReplaceBindNewPhoneAuthCode.addTextChangedListener(this);
                btnCleanInputPhoneNumber = rootView.findViewById(R.id.hg_user_center_action_view_button_clean_input_new_phone);
                btnCleanInputPhoneNumber.setOnClickListener(this);
                btnCleanInputPhoneNumber.setVisibility(View.INVISIBLE);
                break;
            case 2:
                btnSendSelfPhoneAuthCode = rootView.findViewById(R.id.hg_user_center_action_view_button_send_reset_password_auth_code);
                btnSendSelfPhoneAuthCode.setOnClickListener(this);
                btnConfirm = rootView.findViewById(R.id.hg_user_center_action_view_button_confirm_reset_password);
                btnConfirm.setOnClickListener(this);
                resetPasswordInputPasswordView = rootView.findViewById(R.id.hg_user_center_action_layout_reset_password_input_password_view);
                resetPasswordInputConfirmPasswordView = rootView.findViewById(R.id.hg_user_center_action_layout_reset_password_confirm_password_view);
                resetPasswordInputAuthCodeView = rootView.findViewById(R.id.hg_user_center_action_layout_reset_password_input_auth_code);
                inputResetPassword = rootView.findViewById(R.id.hg_user_center_action_view_edit_text_input_reset_password);
                inputResetPassword.setOnFocusChangeListener(this);
                inputResetPassword.addTextChangedListener(this);
                inputResetConfirmPassword = rootView.findViewById(R.id.hg_user_center_action_view_edit_text_input_confirm_password);
                inputResetConfirmPassword.setOnFocusChangeListener(this);
                inputResetConfirmPassword.addTextChangedListener(this);
                inputSelfPhoneAuthCode = rootView.findViewById(R.id.hg_user_center_action_view_edit_text_input_reset_password_auth_code);
                inputSelfPhoneAuthCode.setOnFocusChangeListener(this);
                inputSelfPhoneAuthCode.addTextChangedListener(this);
                break;
            case 3:
                btnSendSelfPhoneAuthCode = rootView.findViewById(R.id.hg_user_center_action_view_button_send_delete_game_data_auth_code);
                btnSendSelfPhoneAuthCode.setOnClickListener(this);
                btnConfirm = rootView.findViewById(R.id.hg_user_center_action_view_button_confirm_delete_game_data);
                btnConfirm.setOnClickListener(this);
                deleteGameDataInputAuthCodeView = rootView.findViewById(R.id.hg_user_center_action_layout_delete_game_data_input_auth_code);
                inputSelfPhoneAuthCode = rootView.findViewById(R.id.hg_user_center_action_view_edit_text_input_delete_game_data_auth_code);
                inputSelfPhoneAuthCode.setOnFocusChangeListener(this);
                inputSelfPhoneAuthCode.addTextChangedListener(this);
                deleteGameDataInputIdNameView = rootView.findViewById(R.id.hg_user_center_action_layout_delete_game_data_input_id_name);
                inputDeleteGameDataIdName = rootView.findViewById(R.id.hg_user_center_action_view_edit_text_input_delete_game_data_id_name);
                inputDeleteGameDataIdName.setOnFocusChangeListener(this);
                inputDeleteGameDataIdName.addTextChangedListener(this);
                deleteGameDataInputIdNumberView = rootView.findViewById(R.id.hg_user_center_action_layout_delete_game_data_input_id_number);
                inputDeleteGameDataIdNumber = rootView.findViewById(R.id.hg_user_center_action_view_edit_text_input_delete_game_data_id_number);
                inputDeleteGameDataIdNumber.setOnFocusChangeListener(this);
                inputDeleteGameDataIdNumber.addTextChangedListener(this);
                btnCleanInputIdName = rootView.findViewById(R.id.hg_user_center_action_view_button_clean_input_id_name);
                btnCleanInputIdName.setVisibility(View.INVISIBLE);
                btnCleanInputIdName.setOnClickListener(this);
                btnCleanInputIdNumber = rootView.findViewById(R.id.hg_user_center_action_view_button_clean_input_id_number);
                btnCleanInputIdNumber.setOnClickListener(this);
                btnCleanInputIdNumber.setVisibility(View.INVISIBLE);
                break;
            // Gift code mode registers only a focus listener on its field, with no text watcher,
            // then continues into default, which just breaks.
            case 6:
                giftCodeInputLayout = rootView.findViewById(R.id.hg_gift_code_input_layout);
                inputGiftCode = rootView.findViewById(R.id.hg_gift_code_input);
                inputGiftCode.setOnFocusChangeListener(this);
                btnGiftCodeConfirm = rootView.findViewById(R.id.hg_gift_code_confirm);
                btnGiftCodeConfirm.setOnClickListener(this);
            default:
                break;
        }
        // Calling onFinish and then cancel puts both send buttons into their enabled default state
        // and stops any countdown still running from an earlier view, since the timers are kept
        // across views.
        if (sendSelfPhoneCountDownTimerUtils != null) {
            sendSelfPhoneCountDownTimerUtils.onFinish();
            sendSelfPhoneCountDownTimerUtils.cancel();
        }
        if (sendOtherPhoneCountDownTimerUtils != null) {
            sendOtherPhoneCountDownTimerUtils.onFinish();
            sendOtherPhoneCountDownTimerUtils.cancel();
        }
    }

    //确认更换绑定手机
    private void confirmChangePhone() {

        // Clearing focus first lets onFocusChange turn the borders gray before a failing field is
        // turned red. Checks run in the order new number, new-phone code, old-phone code, and the
        // first failure marks its border red, shows a toast and returns, so only one error is
        // shown at a time.
        if (inputReplaceBindNewPhoneNumber != null)
            inputReplaceBindNewPhoneNumber.clearFocus();
        if (inputReplaceBindNewPhoneAuthCode != null)
            inputReplaceBindNewPhoneAuthCode.clearFocus();
        if (inputSelfPhoneAuthCode != null)
            inputSelfPhoneAuthCode.clearFocus();
        //新手机号判空
        if (inputReplaceBindNewPhoneNumber == null || TextUtils.isEmpty(inputReplaceBindNewPhoneNumber.getText().toString())) {
            if (replaceBindPhoneInputNewPhoneView != null) {
                replaceBindPhoneInputNewPhoneView.setBackground(null);
                replaceBindPhoneInputNewPhoneView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputNewPhoneView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_phone_num_null"));
            return;
        }
        // The trimmed check catches input made only of spaces, which the raw emptiness check above
        // lets through.
        if (TextUtils.isEmpty(inputReplaceBindNewPhoneNumber.getText().toString().trim())) {
            if (replaceBindPhoneInputNewPhoneView != null) {
                replaceBindPhoneInputNewPhoneView.setBackground(null);
                replaceBindPhoneInputNewPhoneView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputNewPhoneView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_phone_num_null"));
            return;
        }
        //新手机号校验合法性
        if (!Utils.isPhoneNum(inputReplaceBindNewPhoneNumber.getText().toString().trim())) {
            if (replaceBindPhoneInputNewPhoneView != null) {
                replaceBindPhoneInputNewPhoneView.setBackground(null);
                replaceBindPhoneInputNewPhoneView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputNewPhoneView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_phone_num_error"));
            return;
        }
        //验证码判空
        if (inputReplaceBindNewPhoneAuthCode == null || TextUtils.isEmpty(inputReplaceBindNewPhoneAuthCode.getText().toString())) {
            if (replaceBindPhoneInputNewAuthCodeView != null) {
                replaceBindPhoneInputNewAuthCodeView.setBackground(null);
                replaceBindPhoneInputNewAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputNewAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        }
        if (TextUtils.isEmpty(inputReplaceBindNewPhoneAuthCode.getText().toString().trim())) {
            if (replaceBindPhoneInputNewAuthCodeView != null) {
                replaceBindPhoneInputNewAuthCodeView.setBackground(null);
                replaceBindPhoneInputNewAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputNewAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        }
        //验证码长度检查
        if (inputReplaceBindNewPhoneAuthCode.getText().toString().trim().length() < 6) {
            if (replaceBindPhoneInputNewAuthCodeView != null) {
                replaceBindPhoneInputNewAuthCodeView.setBackground(null);
                replaceBindPhoneInputNewAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputNewAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_error"));
            return;
        }
        if (inputSelfPhoneAuthCode == null || TextUtils.isEmpty(inputSelfPhoneAuthCode.getText().toString())) {
            //原手机验证码判空
            if (replaceBindPhoneInputOldAuthCodeView != null) {
                replaceBindPhoneInputOldAuthCodeView.setBackground(null);
                replaceBindPhoneInputOldAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputOldAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        }
        if (TextUtils.isEmpty(inputSelfPhoneAuthCode.getText().toString().trim())) {
            if (replaceBindPhoneInputOldAuthCodeView != null) {
                replaceBindPhoneInputOldAuthCodeView.setBackground(null);
                replaceBindPhoneInputOldAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputOldAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        }
        //验证码长度检查
        if (inputSelfPhoneAuthCode.getText().toString().trim().length() < 6) {
            if (replaceBindPhoneInputOldAuthCodeView != null) {
                replaceBindPhoneInputOldAuthCodeView.setBackground(null);
                replaceBindPhoneInputOldAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputOldAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_error"));
            return;
        }
        //开始调用SDK方法
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        HGSDKUserCenterAction.getInstance().changePhone(getActivity(), inputSelfPhoneAuthCode.getText().toString(),
                inputReplaceBindNewPhoneNumber.getText().toString(), inputReplaceBindNewPhoneAuthCode.getText().toString(), new HGSDKCallback() {
            @Override
            public void result(int code, String data) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // Code 0 means a response arrived and its JSON status decides the outcome. Code
                // 100000 appends data to the network error text. Any other code builds a default
                // message containing that code.
                if (code == 0) {
                    try {
                        JSONObject jsObj = new JSONObject(data);
                        if (jsObj.getInt("status") == 0) {
                            // On success the new number is masked before caching: "12345678901"
                            // matches three, four and four digits and becomes "123****8901". A
                            // number with no run of 11 digits, such as a 10-digit one, is stored
                            // unchanged.
                            String formatPhone = inputReplaceBindNewPhoneNumber.getText().toString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                            // The cache and the in-memory user info both receive the masked
                            // number, so a notice built later by setNoticeSendPhoneAuthCode shows
                            // its last four digits.
                            UserConfig.getInstance().updateUserCache(getActivity(), UserConfig.getInstance().getUserInfo(),
                                    formatPhone, UserConfig.getInstance().getToken());
                            UserConfig.getInstance().getUserInfo().setPhone(formatPhone);
                            ToastManager.show(getActivity(),
                                    HGResource.getString(getActivity(), "hg_platform_operation_success"));
                            // The dialog is dismissed before result 5 is sent, and mCallback has
                            // to be set by this point.
                            dismissAllowingStateLoss();
                            mCallback.onFragmentResult(5, null);
                        } else if (jsObj.getInt("status") == 5) {
                            ToastManager.show(getActivity(), jsObj.getString("msg"));
                        } else if (jsObj.getInt("status") >= 100 && jsObj.getInt("status") <= 103) {
                            ToastManager.show(getActivity(), jsObj.getString("msg"));
                        } else {
                            ToastManager.show(getActivity(), jsObj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + "200");
                    }
                } else if (code == 100000) {
                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + data);
                } else {
                    String errMsg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                    // data is expected to be JSON whose "body" field is itself a JSON string. The
                    // server msg replaces errMsg only when that inner object has both msg and
                    // status, and any parse failure keeps the default message.
                    try {
                        JSONObject jsObj = new JSONObject(data);
                        JSONObject jsRes = new JSONObject(jsObj.getString("body"));
                        if (jsRes.has("msg") && jsRes.has("status")) {
                            errMsg = jsRes.getString("msg");
                        }
                    } catch (JSONException e) {
                    }
                    ToastManager.show(
                            getActivity()
                            , errMsg);
                }
            }
        });
    }

    //确认重置密码
    private void confirmChangePassword() {
        // Checks the new password, the confirmation and the code in that order, stopping at the
        // first failure with a red border and a toast. A password needs at least 8 trimmed
        // characters, so "abc12345" passes while " abc1234 " trims to 7 and fails.
        if (inputResetPassword != null)
            inputResetPassword.clearFocus();
        if (inputResetConfirmPassword != null)
            inputResetConfirmPassword.clearFocus();
        if (inputSelfPhoneAuthCode != null)
            inputSelfPhoneAuthCode.clearFocus();
        if (inputResetPassword == null||TextUtils.isEmpty(inputResetPassword.getText().toString())) {
            if (resetPasswordInputPasswordView != null) {
                resetPasswordInputPasswordView.setBackground(null);
                resetPasswordInputPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), resetPasswordInputPasswordView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_pass_word_null"));
            return;
        }
        // Input made only of spaces gets the password-error text, while a truly empty field got
        // the password-empty text above.
        if (TextUtils.isEmpty(inputResetPassword.getText().toString().trim())) {
            if (resetPasswordInputPasswordView != null) {
                resetPasswordInputPasswordView.setBackground(null);
                resetPasswordInputPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), resetPasswordInputPasswordView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_pass_word_error"));
            return;
        }
        if (inputResetPassword.getText().toString().trim().length() < 8) {
            if (resetPasswordInputPasswordView != null) {
                resetPasswordInputPasswordView.setBackground(null);
                resetPasswordInputPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), resetPasswordInputPasswordView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_pass_word_error"));
            return;
        }
        // The mismatch test compares trimmed texts and marks both password borders red; a missing
        // confirm field counts as a mismatch.
        if (inputResetConfirmPassword == null || !inputResetConfirmPassword.getText().toString().trim().equals(inputResetPassword.getText().toString().trim())) {
            if (resetPasswordInputPasswordView != null) {
                resetPasswordInputPasswordView.setBackground(null);
                resetPasswordInputPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), resetPasswordInputPasswordView));
            }
            if (resetPasswordInputConfirmPasswordView != null) {
                resetPasswordInputConfirmPasswordView.setBackground(null);
                resetPasswordInputConfirmPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), resetPasswordInputConfirmPasswordView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_pass_word_not_same"));
            return;
        }
        // Once the passwords match, red borders from an earlier failed attempt are turned gray
        // before the code is checked, so a later code error leaves only the code field red.
        if (inputResetPassword.getText().toString().equals(inputResetConfirmPassword.getText().toString())) {
            resetPasswordInputPasswordView.setBackground(null);
            resetPasswordInputPasswordView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), resetPasswordInputPasswordView));
            resetPasswordInputConfirmPasswordView.setBackground(null);
            resetPasswordInputConfirmPasswordView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), resetPasswordInputConfirmPasswordView));
        }
        // The code rules match the phone-change flow: not empty, not only spaces, and at least 6
        // trimmed characters.
        if (inputSelfPhoneAuthCode == null || TextUtils.isEmpty(inputSelfPhoneAuthCode.getText().toString())) {
            if (resetPasswordInputAuthCodeView != null) {
                resetPasswordInputAuthCodeView.setBackground(null);
                resetPasswordInputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), resetPasswordInputAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        }
        if (TextUtils.isEmpty(inputSelfPhoneAuthCode.getText().toString().trim())) {
            if (resetPasswordInputAuthCodeView != null) {
                resetPasswordInputAuthCodeView.setBackground(null);
                resetPasswordInputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), resetPasswordInputAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        }
        if (inputSelfPhoneAuthCode.getText().toString().trim().length() < 6) {
            if (resetPasswordInputAuthCodeView != null) {
                resetPasswordInputAuthCodeView.setBackground(null);
                resetPasswordInputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), resetPasswordInputAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_error"));
            return;
        }
        //开始调用SDK方法
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // changePassword receives the raw new password and the code; the confirmation text is only
        // compared locally.
        HGSDKUserCenterAction.getInstance().changePassword(getActivity(), inputResetPassword.getText().toString(),
                inputSelfPhoneAuthCode.getText().toString(), new HGSDKCallback() {
            @Override
            public void result(int code, String data) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (code == 0) {
                    try {
                        JSONObject jsObj = new JSONObject(data);
                        // Success reports result 4, not the 5 sent after a phone change, and
                        // mCallback has to be set by this point.
                        if (jsObj.getInt("status") == 0) {
                            ToastManager.show(getActivity(),
                                    HGResource.getString(getActivity(), "hg_platform_operation_success"));
                            dismissAllowingStateLoss();
                            mCallback.onFragmentResult(4, null);
                        } else if (jsObj.getInt("status") == 5) {
                            ToastManager.show(getActivity(), jsObj.getString("msg"));
                        } else if (jsObj.getInt("status") == 100) {
                            ToastManager.show(getActivity(), jsObj.getString("msg"));
                        } else {
                            ToastManager.show(getActivity(), jsObj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + "200");
                    }
                } else if (code == 100000) {
                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + data);
                } else {
                    String errMsg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                    try {
                        JSONObject jsObj = new JSONObject(data);
                        JSONObject jsRes = new JSONObject(jsObj.getString("body"));
                        if (jsRes.has("msg") && jsRes.has("status")) {
                            errMsg = jsRes.getString("msg");
                        }
                    } catch (JSONException e) {
                    }
                    ToastManager.show(
                            getActivity()
                            , errMsg);
                }

            }
        });
    }

    //确认删除游戏数据
    private void confirmDeleteGameData() {
        // Checks the ID number, then the name, then the code. The ID number must pass
        // Utils.checkIdNumber on its trimmed text, and the name only needs one non-space
        // character. Passing every check deletes nothing yet, because a confirmation dialog must
        // be accepted first.
        if (inputDeleteGameDataIdNumber != null)
            inputDeleteGameDataIdNumber.clearFocus();
        if (inputDeleteGameDataIdName != null)
            inputDeleteGameDataIdName.clearFocus();
        if (inputSelfPhoneAuthCode != null)
            inputSelfPhoneAuthCode.clearFocus();
        if (inputDeleteGameDataIdNumber == null || TextUtils.isEmpty(inputDeleteGameDataIdNumber.getText().toString())) {
            if (deleteGameDataInputIdNumberView != null) {
                deleteGameDataInputIdNumberView.setBackground(null);
                deleteGameDataInputIdNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), deleteGameDataInputIdNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_id_null"));
            return;
        }
        // An ID number made only of spaces fails here with the same empty-ID toast.
        if (TextUtils.isEmpty(inputDeleteGameDataIdNumber.getText().toString().trim())) {
            if (deleteGameDataInputIdNumberView != null) {
                deleteGameDataInputIdNumberView.setBackground(null);
                deleteGameDataInputIdNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), deleteGameDataInputIdNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_id_null"));
            return;
        }
        if (!Utils.checkIdNumber(inputDeleteGameDataIdNumber.getText().toString().trim())) {
            if (deleteGameDataInputIdNumberView != null) {
                deleteGameDataInputIdNumberView.setBackground(null);
                deleteGameDataInputIdNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), deleteGameDataInputIdNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_id_error"));
            return;
        }
        if (inputDeleteGameDataIdName == null || TextUtils.isEmpty(inputDeleteGameDataIdName.getText().toString())) {
            if (deleteGameDataInputIdNameView != null) {
                deleteGameDataInputIdNameView.setBackground(null);
                deleteGameDataInputIdNameView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), deleteGameDataInputIdNameView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_name_null"));
            return;
        }
        // A name made only of spaces gets the name-error text, while an empty name got the
        // name-empty text above.
        if (TextUtils.isEmpty(inputDeleteGameDataIdName.getText().toString().trim())) {
            if (deleteGameDataInputIdNameView != null) {
                deleteGameDataInputIdNameView.setBackground(null);
                deleteGameDataInputIdNameView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), deleteGameDataInputIdNameView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_name_error"));
            return;
        }
        // The code rules are the same as in the other flows: not blank and at least 6 trimmed
        // characters.
        if (inputSelfPhoneAuthCode == null || TextUtils.isEmpty(inputSelfPhoneAuthCode.getText().toString())) {
            if (deleteGameDataInputAuthCodeView != null) {
                deleteGameDataInputAuthCodeView.setBackground(null);
                deleteGameDataInputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), deleteGameDataInputAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        }
        if (TextUtils.isEmpty(inputSelfPhoneAuthCode.getText().toString().trim())) {
            if (deleteGameDataInputAuthCodeView != null) {
                deleteGameDataInputAuthCodeView.setBackground(null);
                deleteGameDataInputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), deleteGameDataInputAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        }
        if (inputSelfPhoneAuthCode.getText().toString().trim().length() < 6) {
            if (deleteGameDataInputAuthCodeView != null) {
                deleteGameDataInputAuthCodeView.setBackground(null);
                deleteGameDataInputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), deleteGameDataInputAuthCodeView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_error"));
            return;
        }
        //删除前二次确认弹窗
        TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, true);
        tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_delete_game_data"))
                .setNoticeText(HGResource.getString(getActivity(), "hg_platform_delete_game_data_final_confirm"))
                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm_cancellation"))
                .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel_cancellation"))
                .setNoticeTextBackgroundColor(HGResource.getColor(getActivity(), "color_F5F6FA"))
                .setNoticeOnLeft().setNoticeHasBack(true)
                .setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onConfirmClick() {
                        deleteGameData();
                    }

                    @Override
                    public void onCancelClick() {
                        mCallback.onFragmentResult(4, null);
                        dismissAllowingStateLoss();
                    }
                })
                .show();
    }

    /**
     * Reads the code, name and ID number from the fields when the user confirms and sends them
     * through NewApi. Its listener splits outcomes into success, business error and network error
     * instead of one result code.
     */
    private void deleteGameData() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        NewApi.INSTANCE.requestUnbindGrant(getContext(), inputSelfPhoneAuthCode.getText().toString(),
                inputDeleteGameDataIdName.getText().toString(), inputDeleteGameDataIdNumber.getText().toString(), new NewApiListener() {
            @Override
            public void onSuccess(JSONObject data) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // A successful call without a body is treated as a network error with code 200 and
                // an empty message, so the user sees only the network error text.
                if (data == null) {
                    onNetworkError(200, "");
                    return;
                }
                // The action panel is hidden while the fragment stays up under the result dialog,
                // whose cancel handler does nothing.
                bgView.setVisibility(View.INVISIBLE);
                // 把时间戳格式化为相应格式
                String commitDateStr = Utils.formatData("yyyy-MM-dd HH:mm:ss", data.optLong("delete_commit_ts"));
                String originNoticeStr = HGResource.getString(getActivity(), "hg_platform_delete_game_data_success_notice");
                String commitRealNoticeStr = originNoticeStr.replace("{time}", commitDateStr);
                SpannableStringBuilder ssb = new SpannableStringBuilder(commitRealNoticeStr);
                // The accent color and bold spans cover the formatted date, found by searching the
                // filled notice for it.
                int spanStartPosition = commitRealNoticeStr.indexOf(commitDateStr);
                ssb.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")), spanStartPosition, spanStartPosition + commitDateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), spanStartPosition, spanStartPosition + commitDateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2, true)
                        .setTitle(HGResource.getString(getActivity(), "hg_platform_delete_game_data"))
                        .setNoticeText(ssb)
                        .setMainTitle(HGResource.getString(getActivity(), "hg_platform_delete_game_data_success_title"))
                        .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                        .setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onConfirmClick() {
                                // 通知外部注册的用户中心回调关闭
                                if (UserCenterManager.getInstance().getUserCenterCallback() != null) {
                                    UserCenterManager.getInstance().getUserCenterCallback().close();
                                }
                                HGSDKUserCenterActionFragment.this.close();
                                HashMap<String, Object> eventPropertiesMap = new HashMap<>();
                                eventPropertiesMap.put("logout_model", 3);
                                EventLogManager.getInstance().track(
                                        "hg_c_logout_notify",
                                        eventPropertiesMap,
                                        "client"
                                );
                                ModuleManagement.getInstance()._logout(getActivity(), true);
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        })
                        .show();
            }

            @Override
            public void onBizError(int code, JSONObject data, String message) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, false)
                        .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                        .setNoticeText(message)
                        .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                        .setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onConfirmClick() {
                                if (mCallback != null)
                                    mCallback.onFragmentResult(4, null);
                                dismissAllowingStateLoss();
                            }

                            @Override
                            public void onCancelClick() {
                                if (mCallback != null)
                                    mCallback.onFragmentResult(4, null);
                                dismissAllowingStateLoss();
                            }
                        }).show();
            }

            @Override
            public void onNetworkError(int code, String message) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                ToastManager.show(getContext(), HGResource.getString(getActivity(), "hg_platform_network_error") + message);
            }
        });
    }


    /**
     * Set this before the fragment is shown, because several result paths call the callback
     * directly.
     */
    public void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        mCallback = callback;
    }

    /**
     * Sends a code to the new number typed in, checking only its length: fewer than 11 raw
     * characters, such as a 10-digit entry, shows a red border and a toast and sends nothing. The
     * format check through Utils.isPhoneNum happens later, in confirmChangePhone.
     */
    private void sendOtherPhoneAuthCode() {
        if (inputReplaceBindNewPhoneNumber != null)
            inputReplaceBindNewPhoneNumber.clearFocus();
        if (inputReplaceBindNewPhoneNumber == null || inputReplaceBindNewPhoneNumber.getText().length() < 11) {
            if (replaceBindPhoneInputNewPhoneView != null) {
                replaceBindPhoneInputNewPhoneView.setBackground(null);
                replaceBindPhoneInputNewPhoneView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), replaceBindPhoneInputNewPhoneView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_illegal_phone_number"));
            return;
        }
        //开始调用SDK方法
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // Type 101 is sent together with the typed number, while sendSelfPhoneAuthCode passes only
        // a type. A response with code 0 goes to sendOtherPhoneAuthCodeCountDown, which starts the
        // timer only on status 0.
        HGSDKUserCenterAction.getInstance().sendPhoneCode(getActivity(), inputReplaceBindNewPhoneNumber.getText().toString(), 101, new HGSDKCallback() {
            @Override
            public void result(int code, String data) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (code == 0) {
                    sendOtherPhoneAuthCodeCountDown(data);
                } else if (code == 100000) {
                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + data);
                } else {
                    String errMsg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                    try {
                        JSONObject jsObj = new JSONObject(data);
                        JSONObject jsRes = new JSONObject(jsObj.getString("body"));
                        if (jsRes.has("msg") && jsRes.has("status")) {
                            errMsg = jsRes.getString("msg");
                        }
                    } catch (JSONException e) {
                    }
                    // Error code 200100 is handled silently: errMsg is built, but no toast
                    // appears.
                    if (code != 200100) {
                        ToastManager.show(
                                getActivity()
                                , errMsg);
                    }
                }
            }
        });
    }

    //通用-发送当前手机验证码
    private void sendSelfPhoneAuthCode(int type) {
        // Validates no input and passes no phone number, only the type. The type picks the tracked
        // page and sendType: 103 gives bindChange and 2, 102 gives resetPassword and 3, 4 gives
        // deleteOpenidVerify and 4. Any other type is tracked without either value.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        EventProperty property = EventProperty.obtain("hg_c_clickPhoneCode");
        if (type == 103) {
            property.page("bindChange");
            property.sendType(2);
        } else if (type == 102) {
            property.page("resetPassword");
            property.sendType(3);
        } else if (type == 4) {
            property.page("deleteOpenidVerify");
            property.sendType(4);
        }
        // The event is tracked before the request, so it counts clicks whether or not a code is
        // sent.
        property.track();
        HGSDKUserCenterAction.getInstance().sendPhoneCode(getActivity(), type, new HGSDKCallback() {
            @Override
            public void result(int code, String data) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (code == 0) {
                    sendSelfPhoneAuthCodeCountDown(data);
                } else if (code == 100000) {
                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + data);
                } else {
                    // Uses the same nested-body parsing as the confirm flows, and code 200100
                    // again shows no toast.
                    String errMsg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                    try {
                        JSONObject jsObj = new JSONObject(data);
                        JSONObject jsRes;
                        jsRes = new JSONObject(jsObj.getString("body"));
                        if (jsRes.has("msg") && jsRes.has("status")) {
                            errMsg = jsRes.getString("msg");
                        }
                    } catch (JSONException e1) {
                    }
                    if (code != 200100) {
                        ToastManager.show(
                                getActivity()
                                , errMsg);
                    }
                }
            }

        });
    }

    /**
     * A nonzero status shows the server msg and leaves the send button enabled, so the user can
     * ask again at once. A body that is not JSON shows the request-failed text with 200 appended.
     */
    private void sendSelfPhoneAuthCodeCountDown(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);
            if (jsObj.getInt("status") == 0)  //数据返回正确后才开始计时
            {
                sendSelfPhoneCountDownTimerUtils.start();
            } else if (jsObj.getInt("status") >= 102 && jsObj.getInt("status") <= 105) {
                ToastManager.show(getActivity(), jsObj.getString("msg"));
            } else {
                ToastManager.show(getActivity(), jsObj.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + "200");
        }
    }

    /**
     * Works like sendSelfPhoneAuthCodeCountDown but for the new-phone timer, and it skips the
     * parse-failure toast when the fragment has no activity.
     */
    private void sendOtherPhoneAuthCodeCountDown(String data) {
        try {
            JSONObject jsObj = new JSONObject(data);
            if (jsObj.getInt("status") == 0)  //数据返回正确后才开始计时
            {
                sendOtherPhoneCountDownTimerUtils.start();
            } else if (jsObj.getInt("status") >= 100 && jsObj.getInt("status") <= 105) {
                ToastManager.show(getActivity(), jsObj.getString("msg"));
            } else {
                ToastManager.show(getActivity(), jsObj.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (getActivity() != null)
                ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + "200");
        }
    }

    /**
     * Can run twice for one code. The first call passes no dialog, so the third argument to
     * exchangeGiftCode is false, and code 11001 opens confirmGiftCodeExchange, whose confirm
     * button calls back in with that dialog, making the argument true. A loading dialog that is
     * still showing is reused instead of opening a second one.
     */
    private void giftCodeExchange(String giftCode, TipsDialog confirmDialog) {
        if (loadingDialog == null || !loadingDialog.isShow()) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }
        HGSDKUserCenterAction.getInstance().exchangeGiftCode(getActivity(), giftCode, (confirmDialog != null), new HGSDKCallback() {
            @Override
            public void result(int code, String data) {
                loadingDialog.dismiss();
                if (code == 0) {
                    // On success this fragment is hidden, not dismissed, so the success dialog's
                    // confirm button can clear the field and show it again for another code.
                    HGSDKUserCenterActionFragment.this.hide();
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2, true)
                            .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setMainTitle(HGResource.getString(getActivity(), "hg_platform_gift_code_exchange_success_title"))
                            .setNoticeText(HGResource.getString(getActivity(), "hg_platform_gift_code_exchange_success_desc"))
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_device_verify_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    // Clearing the field triggers no text watcher, since gift code
                                    // mode registers only a focus listener.
                                    inputGiftCode.getText().clear();
                                    HGSDKUserCenterActionFragment.this.show();
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            }).show();
                } else {
                    if (code == 11001) {
                        confirmGiftCodeExchange(giftCode, data);
                    } else if (code == 100000) {
                        // Unlike the other requests, the network error toast here appends the
                        // numeric code instead of the data text.
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + code);
                    } else {
                        // Other failures turn the input border red and show data as the message,
                        // falling back to the request-failed text plus the code when data is
                        // empty.
                        giftCodeInputLayout.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), giftCodeInputLayout));
                        if (TextUtils.isEmpty(data)) {
                            data = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                        }
                        ToastManager.show(getActivity(), data);
                    }
                }
            }
        });
    }

    //礼品码兑换二次确认弹窗
    private void confirmGiftCodeExchange(String giftCode, String message) {
        // Shows the message from the 11001 response, sized to fit and capped at a display height
        // derived from 273. Confirm retries the exchange with this dialog, so only a successful
        // retry dismisses it, and it stays open after a failed one. Cancel closes only this
        // dialog, leaving the fragment and the entered code as they were.
        TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, true);
        tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                .setMainTitle(HGResource.getString(getActivity(), "hg_platform_gift_code_exchange_confirm_title"))
                .setNoticeText(message)
                .setNoticeAutoAdjust()
                .setNoticeTextMaxHeight(HGResource.getDisplaySize(getActivity(), 273.0F))
                .isClose(true)
                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_device_verify_confirm"))
                .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel"))
                .setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onConfirmClick() {
                        giftCodeExchange(giftCode, tipsDialog);
                    }

                    @Override
                    public void onCancelClick() {
                        tipsDialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after any watched field changes and recomputes the whole mode's state without looking
     * at s. Clear buttons follow the same focused-and-non-empty rule as onFocusChange. The confirm
     * button only swaps its background between the ready and default drawables and stays clickable
     * either way; the confirm methods do the real validation.
     */
    @Override
    public void afterTextChanged(Editable s) {
        switch (activityMode) {
            case 1:
                if (inputReplaceBindNewPhoneNumber != null && inputReplaceBindNewPhoneNumber.hasFocus() && inputReplaceBindNewPhoneNumber.getText().length() > 0) {
                    if (btnCleanInputPhoneNumber != null)
                        btnCleanInputPhoneNumber.setVisibility(View.VISIBLE);
                } else {
                    if (btnCleanInputPhoneNumber != null)
                        btnCleanInputPhoneNumber.setVisibility(View.INVISIBLE);
                }
                if (btnConfirm != null) {
                    // 确认按钮状态变化
                    if (inputReplaceBindNewPhoneNumber != null && inputReplaceBindNewPhoneNumber.getText().length() == 11
                            && inputReplaceBindNewPhoneAuthCode != null && inputReplaceBindNewPhoneAuthCode.getText().length() == 6
                            && inputSelfPhoneAuthCode != null && inputSelfPhoneAuthCode.getText().length() == 6) {
                        btnConfirm.setBackground(null);
                        btnConfirm.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else {
                        btnConfirm.setBackground(null);
                        btnConfirm.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
                break;
            case 2:
                if (inputResetPassword != null && inputResetPassword.hasFocus() && inputResetPassword.getText().length() > 0) {
                    if (btnCleanInputPassword != null)
                        btnCleanInputPassword.setVisibility(View.VISIBLE);
                } else {
                    if (btnCleanInputPassword != null)
                        btnCleanInputPassword.setVisibility(View.INVISIBLE);
                }
                if (inputResetConfirmPassword != null && inputResetConfirmPassword.hasFocus() && inputResetConfirmPassword.getText().length() > 0) {
                    if (btnCleanInputConfirmPassword != null)
                        btnCleanInputConfirmPassword.setVisibility(View.VISIBLE);
                } else {
                    if (btnCleanInputConfirmPassword != null)
                        btnCleanInputConfirmPassword.setVisibility(View.INVISIBLE);
                }
                if (btnConfirm != null) {
                    // 确认按钮状态变化
                    if (inputResetPassword != null && inputResetPassword.getText().length() >= 8
                            && inputResetConfirmPassword != null && inputResetConfirmPassword.getText().length() >= 8
                            && inputSelfPhoneAuthCode != null && inputSelfPhoneAuthCode.getText().length() == 6) {
                        btnConfirm.setBackground(null);
                        btnConfirm.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else if (getActivity() != null) {
                        btnConfirm.setBackground(null);
                        btnConfirm.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
                break;
            case 3:
                if (inputDeleteGameDataIdName != null && inputDeleteGameDataIdName.hasFocus() && inputDeleteGameDataIdName.getText().length() > 0) {
                    if (btnCleanInputIdName != null)
                        btnCleanInputIdName.setVisibility(View.VISIBLE);
                } else {
                    if (btnCleanInputIdName != null)
                        btnCleanInputIdName.setVisibility(View.INVISIBLE);
                }
                if (inputDeleteGameDataIdNumber != null && inputDeleteGameDataIdNumber.hasFocus() && inputDeleteGameDataIdNumber.getText().length() > 0) {
                    if (btnCleanInputIdNumber != null)
                        btnCleanInputIdNumber.setVisibility(View.VISIBLE);
                } else {
                    if (btnCleanInputIdNumber != null)
                        btnCleanInputIdNumber.setVisibility(View.INVISIBLE);
                }
                if (btnConfirm != null) {
                    // 确认按钮状态变化
                    if (inputDeleteGameDataIdName != null && inputDeleteGameDataIdName.getText().length() != 0
                            && inputDeleteGameDataIdNumber != null && inputDeleteGameDataIdNumber.getText().length() == 18
                            && inputSelfPhoneAuthCode != null && inputSelfPhoneAuthCode.getText().length() == 6) {
                        btnConfirm.setBackground(null);
                        btnConfirm.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else if (getActivity() != null) {
                        btnConfirm.setBackground(null);
                        btnConfirm.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than the one stored in SDKConst.mOrientation closes the dialog
        // instead of laying it out again.
        if (newConfig.orientation != SDKConst.mOrientation) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window mode closes the dialog; leaving it changes nothing.
        if (isInMultiWindowMode)
            dismissAllowingStateLoss();
    }


}
