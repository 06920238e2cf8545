/*
 * Shows a login-success tip that highlights the user's phone number, fades it in, and closes it
 * after two seconds with an exit animation. When the fragment has a dialog, its background dimming
 * is removed. The fragment also dismisses itself on entering multi-window mode and on
 * configuration changes, as traced in onConfigurationChanged.
 */
package com.quadavio.platform.hgsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginTipsView;
import com.quadavio.platform.hgsdk.utils.AnimationManager;

public class WelcomeFragment extends BaseFragment {

    CountDownTimer mTimer;
    private Context mContext;
    private LinearLayout rlRoot;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // A dim amount of zero leaves the content behind the tip fully visible.
                params.dimAmount = 0.0f;
                window.setAttributes(params);
            }
        }
        mContext = getActivity();
        initView(mContext);
        return rlRoot;
    }

    public void initView(Context context) {
        rlRoot = new LinearLayout(context);
        rlRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(lp);
        rlRoot.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(300));

        String uid = UserConfig.getInstance().getUserInfo().getPhone();
        String tip = HGResource.getString(context,
            "hg_platform_login_success_tips_title").replace("{uid}", uid);
        // The template must contain {uid}; otherwise indexOf gives -1 and setSpan throws. For
        // example, "Welcome, {uid}" with phone 12345 becomes "Welcome, 12345", so position is 9
        // and both spans cover characters 9 to 14.
        int position = tip.indexOf(uid);
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(tip);
        spBuilder.setSpan(
            new ForegroundColorSpan(HGResource.getColor(context, "color_accent")),
            position, position + uid.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spBuilder.setSpan(new StyleSpan(Typeface.BOLD), position, position + uid.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        HGSDKLoginTipsView loginTipsView = new HGSDKLoginTipsView(context, spBuilder);
        rlRoot.addView(loginTipsView);

        // Runs for 2000 ms. The 10 ms ticks do nothing, so only onFinish matters: it starts the
        // exit animation and calls close() at once.
        mTimer = new CountDownTimer(2000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                rlRoot.startAnimation(
                    AnimationManager.getInstance().getViewOutAnimation(300));
                close();
            }
        };
        mTimer.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // x ^ m equals m exactly when x is 0, so this returns early only when the new orientation
        // is ORIENTATION_UNDEFINED. For example, with mOrientation 2, a new orientation of 2 gives
        // 0 and a new orientation of 1 gives 3, and both lead to dismissal.
        int result = newConfig.orientation ^ SDKConst.mOrientation;
        if (result == SDKConst.mOrientation) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window mode dismisses the tip; leaving it does nothing.
        if (isInMultiWindowMode) {
            dismissAllowingStateLoss();
        }
    }
}
