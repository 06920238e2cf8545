/*
 * Shows a real-name verification dialog that collects a name and an ID number, works out adulthood
 * from the ID's birth date against server time, and then authenticates through LoginAction.
 * onCreateView builds the view and registers this fragment as click, focus and text listener.
 * onNoDoubleClick sends a verify press to realNameVerify, which validates the fields, asks
 * ServerTimeToolV2 for the time and hands an adult flag to realNameCheckResult. That method either
 * authenticates at once or, for a minor, first shows a notice that must be confirmed before a
 * second verify press goes through. Results go to mCallback (0 on success, 2 on abandon); a
 * rotation away from SDKConst.mOrientation, or entering multi-window mode, instead sends code 1 to
 * LoginManager's login callback and closes the dialog.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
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

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.config.ServerTimeToolV2;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Dialog fragment for the real-name step; it acts as the focus listener and text watcher for both
 * input fields, so each callback below tells the fields apart by view id or reads both fields.
 */
public class HGSDKVerifyFragment extends BaseFragment implements View.OnFocusChangeListener, TextWatcher {

    private RelativeLayout rlRoot;
    private EditText inputName;
    private EditText inputIdNumber;
    private Button btnVerify;
    private LinearLayout inputNameView;
    private LinearLayout inputIdNumberView;
    private LoadingDialog loadingDialog;
    /**
     * Becomes true when the user confirms the minor notice, and stays true because nothing in this
     * class clears it, so every later verify press by a minor skips the notice and authenticates
     * directly.
     */
    private boolean childConfirm = false;
    /**
     * Receives 0 after a successful authentication and 2 when the user abandons the step. Set it
     * through setFragmentCallback before verification can succeed, because the success branch
     * calls it without a null check.
     */
    private HGSDKFragmentResultCallback mCallback;
    /**
     * Passed to LoginAction.authenticate; it runs once per request and either closes the dialog or
     * keeps it open for another attempt.
     */
    private HGSDKCallback verifyCallback = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            // The loading dialog is dismissed first because both the success and the failure
            // branch end the wait.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // msg is read as JSON only to pick up isMinor. optBoolean yields false when the key is
            // missing, and a msg that isn't JSON (for example plain error text) is swallowed here,
            // so the failure toast below still shows it. The minor flag is stored whatever the
            // code is.
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean isMinor = jsonObject.optBoolean("isMinor");
                UserConfig.getInstance().getUserInfo().setMinor(isMinor);
            } catch (Throwable e) {

            }
            // Code 0 means success: the caller gets 0 and the dialog closes; any other code leaves
            // the form open with msg shown verbatim.
            if (code == 0) {
                mCallback.onFragmentResult(0, null);
                dismissAllowingStateLoss();
                log("E++++++++++");
            } else {
                ToastManager.show(getActivity(), msg);
            }
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created once here so the field isn't null; realNameCheckResult replaces it with a fresh
        // dialog before each request.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        // The window's own dim is switched off; the semi-transparent background of rlRoot does the
        // darkening instead.
        Dialog dialog = getDialog();// 获取对话框
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = 0.0f;
                window.setAttributes(layoutParams);
            }
        }

        // Full-screen root that holds the verify view on a translucent backdrop.
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(layoutParams);

        HGSDKVerifyView view = new HGSDKVerifyView(getActivity());
        rlRoot.addView(view);

        // Both buttons are handled by view id in onNoDoubleClick.
        Button cancelButton = (Button) view.findViewById(R.id.hg_verify_view_button_cancel);
        cancelButton.setOnClickListener(this);

        btnVerify = (Button) view.findViewById(R.id.hg_verify_view_button_verify);
        btnVerify.setOnClickListener(this);

        inputNameView = (LinearLayout) view.findViewById(R.id.hg_verify_view_layout_edit_name_view);
        inputIdNumberView = (LinearLayout) view.findViewById(R.id.hg_verify_view_layout_edit_id_number_view);

        inputName = (EditText) view.findViewById(R.id.hg_verify_view_edit_text_input_name);
        inputIdNumber = (EditText) view.findViewById(R.id.hg_verify_view_edit_text_input_id_number);

        // Focus changes restyle the field's border; text changes re-evaluate the verify button's
        // look from both fields together.
        inputName.setOnFocusChangeListener(this);
        inputName.addTextChangedListener(this);

        inputIdNumber.setOnFocusChangeListener(this);
        inputIdNumber.addTextChangedListener(this);
        // Starts the button in the same "not ready" background that afterTextChanged uses when the
        // fields are incomplete. The old background and state animator are cleared first.
        btnVerify.setBackground(null);
        btnVerify.setStateListAnimator(null);
        btnVerify.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
        return rlRoot;
    }

    public void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        mCallback = callback;
    }


    @Override
    public String onDialogPageName() {
        return "realName";
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();

        // Logs an exposure event each time the page resumes, recording the previously tracked page
        // as its origin.
        EventProperty.obtain("hg_ui_authenticate_exposure")
                .page("realName")
                .fromPage(EventPageTracker.getLastPage())
                .loginModelAndLoginType()
                .track();
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Verify runs the validation chain; cancel asks for confirmation before leaving.
        int vid = v.getId();
        if (vid == R.id.hg_verify_view_button_verify) {

            EventProperty.obtain("hg_c_authenticate_click")
                    .page("realName")
                    .fromPage(EventPageTracker.getLastPage())
                    .loginModelAndLoginType()
                    .track();
            realNameVerify();
        } else if (vid == R.id.hg_verify_view_button_cancel) {
            // Logs the cancel click before the confirmation dialog appears, so the event is
            // recorded even if the user stays.
            HashMap<String, Object> property = new HashMap<>();
            property.put("page", "realName");
            EventLogManager.getInstance().track("hg_ui_realName_cancel_click", property, "ui");

            TipsDialog tipsDialog = new TipsDialog(getActivity(),
                    SDKConst.DialogSizeType.MIDDLE,
                    SDKConst.DialogButtonType.CONFIRM,
                    false,
                    false,
                    1,
                    false);
            // The button texts are swapped on purpose: the confirm button, labelled cancel, does
            // nothing and keeps the user on this page, while the cancel button, labelled
            // confirm-out, leaves.
            tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                    .setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_abandon_verify_notice"))
                    .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_cancel"))
                    .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_confirm_out"))
                    .setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onConfirmClick() {

                        }

                        // Leaving reports 2 and closes the dialog. If mCallback is null, only the
                        // tips dialog closes and the verify dialog stays open.
                        @Override
                        public void onCancelClick() {
                            tipsDialog.dismiss();
                            if (mCallback != null) {
                                mCallback.onFragmentResult(2, null);
                                dismissAllowingStateLoss();
                            }
                        }
                    });
            tipsDialog.show();
        }
    }

    /**
     * A focused field gets a black stroke and an unfocused one a gray stroke, which also replaces
     * any red error stroke left by realNameVerify. The background is nulled before each new
     * drawable is set.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int vid = v.getId();
        if (vid == R.id.hg_verify_view_edit_text_input_name) {
            if (inputNameView != null) {
                if (hasFocus) {
                    inputNameView.setBackground(null);
                    // 设置聚焦输入框
                    inputNameView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputNameView));
                } else {
                    inputNameView.setBackground(null);
                    // 设置失焦输入框
                    inputNameView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputNameView));
                }
            }
        } else if (vid == R.id.hg_verify_view_edit_text_input_id_number) {
            if (inputIdNumberView != null) {
                if (hasFocus) {
                    inputIdNumberView.setBackground(null);
                    // 设置聚焦输入框
                    inputIdNumberView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputIdNumberView));
                } else {
                    inputIdNumberView.setBackground(null);
                    // 设置失焦输入框
                    inputIdNumberView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputIdNumberView));
                }
            }
        }
    }


    /**
     * Focus is cleared first so onFocusChange resets both borders to gray before any check runs. A
     * red error border set later therefore survives; clearing focus afterwards would overwrite it
     * with gray.
     */
    private void realNameVerify() {
        if (inputName != null) {
            inputName.clearFocus();
        }
        if (inputIdNumber != null) {
            inputIdNumber.clearFocus();
        }
        // Checks run in order and stop at the first failure, with one message per failure. Raw
        // empty text gives the "name null" message, while text made only of spaces, for example "
        // ", passes this check and fails the trimmed check below with "name error".
        if (inputName == null || TextUtils.isEmpty(inputName.getText().toString())) {
            if (inputNameView != null) {
                inputNameView.setBackground(null);
                // 设置错误输入框
                inputNameView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputNameView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_name_null"));
            return;
        }

        if (TextUtils.isEmpty(inputName.getText().toString().trim())) {
            if (inputNameView != null) {
                inputNameView.setBackground(null);
                // 设置错误输入框
                inputNameView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputNameView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_name_error"));
            return;
        }

        // The ID checks work the same way, but both the empty and the spaces-only case show "id
        // null".
        if (inputIdNumber == null || TextUtils.isEmpty(inputIdNumber.getText().toString())) {
            if (inputIdNumberView != null) {
                inputIdNumberView.setBackground(null);
                // 设置错误输入框
                inputIdNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputIdNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_id_null"));
            return;
        }

        if (TextUtils.isEmpty(inputIdNumber.getText().toString().trim())) {
            if (inputIdNumberView != null) {
                inputIdNumberView.setBackground(null);
                // 设置错误输入框
                inputIdNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputIdNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_id_null"));
            return;
        }

        // Format validation is delegated to Utils.checkIdNumber on the trimmed text; only after it
        // passes is the text sliced for a birth date.
        if (!Utils.checkIdNumber(inputIdNumber.getText().toString().trim())) {
            if (inputIdNumberView != null) {
                inputIdNumberView.setBackground(null);
                // 设置错误输入框
                inputIdNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputIdNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_id_error"));
            return;
        }

        // Characters at index 6 to 13 are read as yyyyMMdd, so a birthDigits of "20050315" gives
        // year 2005, month 03, day 15. This slice relies on checkIdNumber having accepted a value
        // at least 14 characters long.
        final String birthDigits = inputIdNumber.getText().toString().substring(6, 14);

        // The adulthood decision runs only after the server time request calls back. Both
        // comparisons read ServerTimeToolV2.INSTANCE.getServerTime() rather than the device clock.
        ServerTimeToolV2.INSTANCE.checkRequestTime(getActivity(), (state_code, timeStamp) -> {
            // 如果当前时间在这个生日之前则说明尚未出生
            boolean isAnAdult = false;
            // Months are zero-based in Calendar, hence the minus one. For "20050315", birthDay18
            // is set to 2023, month index 2 (March), day 15, at 00:00 local time, and birthDay is
            // set to the same day in 2005.
            Calendar birthDay18 = Calendar.getInstance();
            // 生日是 18 岁生日
            birthDay18.set((Integer.parseInt(birthDigits.substring(0, 4)) + 18),//化为 18 岁生日
                    Integer.parseInt(birthDigits.substring(4, 6)) - 1,
                    Integer.parseInt(birthDigits.substring(6)),
                    0, 0);
            Calendar birthDay = Calendar.getInstance();
            birthDay.set(Integer.parseInt(birthDigits.substring(0, 4)),
                    Integer.parseInt(birthDigits.substring(4, 6)) - 1,
                    Integer.parseInt(birthDigits.substring(6)),
                    0, 0);
            // 如果比系统时间大，说明身份证不合法
            if (birthDay.getTimeInMillis() > ServerTimeToolV2.INSTANCE.getServerTime()) {
                ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_real_name_input_id_illegal_notice"));
                return;
            }
            // 如果当前时间大于人 18 岁生日，则成年
            isAnAdult = (ServerTimeToolV2.INSTANCE.getServerTime() - birthDay18.getTimeInMillis()) >= 0;

            realNameCheckResult(isAnAdult);
        });
    }

    /**
     * The adult branch and the confirmed-minor branch send the same request with the untrimmed
     * field text. A first-time minor only sees the notice; after confirming it, they must press
     * verify again to reach the request.
     */
    private void realNameCheckResult(boolean isAnAdult) {
        if (isAnAdult) {
            // The field is replaced so that verifyCallback dismisses the dialog belonging to this
            // request.
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            LoginAction.getInstance().authenticate(getActivity(),
                    inputName.getText().toString(),
                    inputIdNumber.getText().toString(),
                    verifyCallback);
        } else {
            if (!childConfirm) {
                String noticeText = HGResource.getString(getActivity(), "hg_platform_real_name_child_notice");
                String noticeTime1 = HGResource.getString(getActivity(), "hg_platform_real_name_child_notice_time1");
                String noticeTime2 = HGResource.getString(getActivity(), "hg_platform_real_name_child_notice_time2");
                String noticeAmount1 = HGResource.getString(getActivity(), "hg_platform_real_name_child_notice_amount1");
                String noticeAmount2 = HGResource.getString(getActivity(), "hg_platform_real_name_child_notice_amount2");
                String grayNoticeText = HGResource.getString(getActivity(), "hg_platform_real_name_child_notice_gray_text");

                // Each highlighted fragment is found with indexOf inside noticeText, so each must
                // occur there: indexOf returns -1 otherwise, and setSpan rejects a negative start.
                // Only the first occurrence of each fragment is styled.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(noticeText);
                int grayNoticeTextStart = noticeText.indexOf(grayNoticeText);
                int noticeTime1Start = noticeText.indexOf(noticeTime1);
                int noticeTime2Start = noticeText.indexOf(noticeTime2);
                int noticeAmount1Start = noticeText.indexOf(noticeAmount1);
                int noticeAmount2Start = noticeText.indexOf(noticeAmount2);
                // The gray fragment gets a muted colour; the two time fragments and the two amount
                // fragments each get the accent colour plus bold.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_9B9B9B")),
                        grayNoticeTextStart,
                        grayNoticeTextStart + grayNoticeText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                        noticeTime1Start,
                        noticeTime1Start + noticeTime1.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                        noticeTime1Start,
                        noticeTime1Start + noticeTime1.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                        noticeTime2Start,
                        noticeTime2Start + noticeTime2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                        noticeTime2Start,
                        noticeTime2Start + noticeTime2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                        noticeAmount1Start,
                        noticeAmount1Start + noticeAmount1.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                        noticeAmount1Start,
                        noticeAmount1Start + noticeAmount1.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                        noticeAmount2Start,
                        noticeAmount2Start + noticeAmount2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                        noticeAmount2Start,
                        noticeAmount2Start + noticeAmount2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Cancel, labelled return-to-modify, has an empty handler, so the user stays on
                // the form to edit the fields.
                TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS);
                tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                        .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                        .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_real_name_return_modify"))
                        .setNoticeText(spannableStringBuilder)
                        .setNoticeOnLeft()
                        .setFadingEdgeEnable(true)
                        .setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onConfirmClick() {
                                // Records the confirmation only; authentication waits for the next
                                // verify press, which then takes the else branch below.
                                childConfirm = true;
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        })
                        .show();
            } else {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.show();
                LoginAction.getInstance().authenticate(getActivity(),
                        inputName.getText().toString(),
                        inputIdNumber.getText().toString(),
                        verifyCallback);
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
        // Purely visual: the "ready" background needs a non-empty name and an ID of exactly 18
        // characters, spaces included. The button is never disabled here, and realNameVerify still
        // performs the real checks.
        if ((inputName.getText().length() > 0) && (inputIdNumber.getText().length() == 18)) {
            btnVerify.setBackground(null);
            btnVerify.setStateListAnimator(null);
            btnVerify.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
        } else {
            btnVerify.setBackground(null);
            btnVerify.setStateListAnimator(null);
            btnVerify.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a rotation away from the orientation stored in SDKConst.mOrientation ends the step;
        // a change that matches it returns early.
        boolean isNeedChangeOri = newConfig.orientation != SDKConst.mOrientation;
        if (!isNeedChangeOri) {
            return;
        }
        if (LoginManager.INSTANCE.getLoginCallback() != null) {
            // The login callback, not mCallback, receives code 1 with empty strings before the
            // dialog closes.
            LoginManager.INSTANCE.getLoginCallback().onHGSDKLoginResult(1, "", "");
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window mode ends the step the same way as a rotation; leaving it does
        // nothing.
        if (isInMultiWindowMode) {
            if (LoginManager.INSTANCE.getLoginCallback() != null) {
                LoginManager.INSTANCE.getLoginCallback().onHGSDKLoginResult(1, "", "");
            }
            dismissAllowingStateLoss();
        }
    }
}
