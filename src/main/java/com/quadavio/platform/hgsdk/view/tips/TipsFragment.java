/*
 * Builds and runs a blocking tips dialog. onCreateView reads its settings from the argument bundle
 * and from shared SDKConst state, picks a TipsLayoutView constructor by Type, and centres that
 * view on a tinted full-screen root. It then looks up the buttons and text views and fills them
 * in. Button clicks go to the HGDialogFragmentCallBack when one is set; otherwise they dismiss the
 * dialog (unless isClose) and notify the TipsDialog.OnClickListener. From onResume until onDetach,
 * a receiver lets other code in the app dismiss, hide or show the dialog through action names that
 * carry the package name.
 */
package com.quadavio.platform.hgsdk.view.tips;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGDialogFragmentCallBack;
import com.quadavio.platform.hgsdk.callback.HGDialogLifeCycleListener;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.view.NoDoubleClick;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

/**
 * Implements OnCheckedChangeListener so the agreement checkbox can register the fragment itself,
 * and checking the box restyles both the box and the confirm button.
 */
public class TipsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private Context mContext;

    private RelativeLayout rlRoot;
    private TipsLayoutView tipsLayoutView;
    private LinearLayout bgView;
    private RelativeLayout bodyView;
    private Button btnConfirm;
    private Button btnCancel;
    private TextView titleText;
    private TextView noticeText;
    private TextView mainTitle;
    private CheckBox isAgree;
    private TextView checkBoxText;
    /**
     * Both initial values are replaced in initData by SDKConst.sizeType and SDKConst.buttonType,
     * so size and button layout come from shared static state at view creation, not from the
     * arguments.
     */
    private SDKConst.DialogSizeType s_dialogSizeType = SDKConst.DialogSizeType.SMALL;
    private SDKConst.DialogButtonType s_dialogButtonType = SDKConst.DialogButtonType.TIPS;
    private TipsDialog.OnClickListener s_onClickListener;
    private HGDialogFragmentCallBack hgDialogCallBack;
    private HGDialogLifeCycleListener hgDialogLifeCycleListener;

    /**
     * Selects the TipsLayoutView constructor in onCreateView: 1, 2 and 3 each pick a variant, and
     * any other value keeps the default one.
     */
    private int Type;
    private String btnConfirmText;
    private String btnCancelText;
    private String titleTextStr;
    private String noticeTextStr;
    /**
     * Shown as a toast when confirm is pressed while the agreement box is unchecked; it starts as
     * an empty string when the bundle has no value.
     */
    private String toastMessage;

    /**
     * Filled by appending in initData; refreshView applies these after the plain strings, so a
     * non-empty spannable wins over the matching plain text.
     */
    private SpannableStringBuilder noticeTextSpannableStr = new SpannableStringBuilder();
    private SpannableStringBuilder checkBoxTextSpannableStr = new SpannableStringBuilder();

    private boolean textOnLeft;
    private boolean textAutoAdjust;
    private boolean isMirror;
    private boolean hasCloseButton;

    private boolean mHasSubTitle;
    private int mIconType;

    /**
     * Passed to the layout only when greater than zero, so 0 keeps the layout's own height.
     */
    private int noticeMaxHeight;
    /**
     * Always applied in refreshView, so the default 0 sets a fully transparent background color.
     */
    private int noticeTextBackgroundColor;

    private String mainTitleText;

    private boolean hasCheckBox;
    private String checkBoxTextStr;

    /**
     * When true, the confirm, close and cancel handlers without a callback only notify the
     * listener and leave the dialog open; the return button still dismisses.
     */
    private boolean isClose;
    private boolean noticeHasBack;
    private boolean returnButton;

    private boolean isPay;
    private boolean isFadingEdgeEnable;

    /**
     * These defaults serve as fallbacks in initData, so a key missing from the arguments keeps the
     * value set here.
     */
    public TipsFragment() {
        this.Type = 0;
        this.toastMessage = "";
        this.textOnLeft = false;
        this.textAutoAdjust = false;
        this.isMirror = false;
        this.hasCheckBox = false;
        this.isClose = false;
        this.noticeHasBack = false;
        this.isPay = false;
        this.isFadingEdgeEnable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept for resource lookups and toasts in the click and check handlers.
        mContext = getActivity();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A transparent window background and a dim amount of 0 remove the platform styling
            // and dimming, so rlRoot's semi-transparent color is the only shade. With both cancel
            // flags off, back and outside touches never close the dialog; only the handlers,
            // broadcasts, multi-window mode or a configuration change do.
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0;
                window.setAttributes(params);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        // The full-screen root carries the shading color; the dialog content is centred inside it
        // below.
        rlRoot.setBackgroundColor(HGResource.getColor(mContext, "color_66000000"));
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must run before the layout is built, because the constructor arguments (hasCheckBox,
        // returnButton, mIconType and others) come from the bundle.
        initData();
        // An existing layout view is reused when onCreateView runs again on the same instance; its
        // settings are then not re-read from the arguments.
        if (tipsLayoutView == null) {
            // The default layout is built first and replaced only for Type 1, 2 or 3. For Type 1,
            // isPay adds a trailing argument of 1; Type 3 passes hasCloseButton and isPay
            // directly.
            tipsLayoutView = new TipsLayoutView(getActivity(), s_dialogSizeType, s_dialogButtonType, hasCheckBox, returnButton, isFadingEdgeEnable);
            if (Type == 1) {
                log("isPay dialog++++++++++" + isPay);
                if (isPay)
                    tipsLayoutView = new TipsLayoutView(getActivity(), s_dialogSizeType, s_dialogButtonType, hasCheckBox, returnButton, mIconType, mHasSubTitle, 1);
                else
                    tipsLayoutView = new TipsLayoutView(getActivity(), s_dialogSizeType, s_dialogButtonType, hasCheckBox, returnButton, mIconType, mHasSubTitle);
            } else if (Type == 2)
                tipsLayoutView = new TipsLayoutView(getActivity(), s_dialogSizeType, s_dialogButtonType, returnButton);
            else if (Type == 3)
                tipsLayoutView = new TipsLayoutView(getActivity(), s_dialogSizeType, s_dialogButtonType, hasCheckBox, returnButton, mIconType, mHasSubTitle, hasCloseButton, isPay);

            if (noticeMaxHeight > 0) {
                tipsLayoutView.setNoticeMaxHeight(noticeMaxHeight);
            }
        }
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A reused view may still be attached to an earlier root, and adding a view that already
        // has a parent throws IllegalStateException.
        if (tipsLayoutView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tipsLayoutView.getParent()).removeView(tipsLayoutView);
        }
        rlRoot.addView(tipsLayoutView, rlp);
        // initView must come before refreshView, which writes text into the views that initView
        // looks up.
        initView(tipsLayoutView);
        refreshView();
        // CREATE is reported only after the content is populated, and only when the listener was
        // set before this method ran.
        if (hgDialogLifeCycleListener != null) {
            hgDialogLifeCycleListener.onCall(SDKConst.DialogLifeCycleType.CREATE);
        }
        return rlRoot;
    }

    /**
     * Read when a button is clicked, not when the view is created, so it can be set any time
     * before a click.
     */
    public void setListener(final TipsDialog.OnClickListener s_onClickListener) {
        this.s_onClickListener = s_onClickListener;
    }

    /**
     * When set, every confirm, cancel and close click is handed to it together with this fragment,
     * and dismissal is left to it.
     */
    public void setDialogCallBack(final HGDialogFragmentCallBack hgDialogCallBack) {
        this.hgDialogCallBack = hgDialogCallBack;
    }

    public void setLifeCycleListener(final HGDialogLifeCycleListener hgDialogLifeCycleListener) {
        this.hgDialogLifeCycleListener = hgDialogLifeCycleListener;
    }

    /**
     * Arguments must be set before the view is created, since the bundle is used without a null
     * check. Each key falls back to the field's current value.
     */
    private void initData() {
        Bundle bundle = getArguments();
        this.Type = bundle.getInt("Type", this.Type);
        this.btnConfirmText = bundle.getString("btnConfirmText", this.btnConfirmText);
        this.btnCancelText = bundle.getString("btnCancelText", this.btnCancelText);
        this.titleTextStr = bundle.getString("titleTextStr", this.titleTextStr);
        this.noticeTextStr = bundle.getString("noticeTextStr", this.noticeTextStr);
        this.noticeMaxHeight = bundle.getInt("noticeMaxHeight", this.noticeMaxHeight);
        this.noticeTextBackgroundColor = bundle.getInt("noticeTextBackgroundColor", this.noticeTextBackgroundColor);
        this.mainTitleText = bundle.getString("mainTitleText", this.mainTitleText);
        this.mIconType = bundle.getInt("mIconType", this.mIconType);
        this.mHasSubTitle = bundle.getBoolean("mHasSubTitle", this.mHasSubTitle);
        this.checkBoxTextStr = bundle.getString("checkBoxTextStr", this.checkBoxTextStr);

        this.toastMessage = bundle.getString("toastMessage", this.toastMessage);

        // The fallback is the builder itself, so on a first call a missing key appends an empty
        // sequence and the builder stays empty.
        this.noticeTextSpannableStr.append(bundle.getCharSequence("noticeTextSpannableStr", this.noticeTextSpannableStr));
        this.checkBoxTextSpannableStr.append(bundle.getCharSequence("checkBoxTextSpannableStr", this.checkBoxTextSpannableStr));

        this.textOnLeft = bundle.getBoolean("textOnLeft", this.textOnLeft);
        // Falls back to a literal false instead of the field; the constructor also sets false, so
        // the result is the same.
        this.textAutoAdjust = bundle.getBoolean("textAutoAdjust", false);
        this.isMirror = bundle.getBoolean("isMirror", this.isMirror);
        this.hasCheckBox = bundle.getBoolean("hasCheckBox", this.hasCheckBox);
        this.isClose = bundle.getBoolean("isClose", this.isClose);
        this.noticeHasBack = bundle.getBoolean("noticeHasBack", this.noticeHasBack);
        this.returnButton = bundle.getBoolean("returnButton", this.returnButton);
        this.hasCloseButton = bundle.getBoolean("hasCloseButton", this.hasCloseButton);
        this.isPay = bundle.getBoolean("isPay", this.isPay);
        this.isFadingEdgeEnable = bundle.getBoolean("isFadingEdgeEnable", this.isFadingEdgeEnable);
        this.s_dialogSizeType = SDKConst.sizeType;
        this.s_dialogButtonType = SDKConst.buttonType;
    }

    /**
     * Looks up the views inside the layout and wires the click and check handlers; optional
     * controls are looked up only when their flags are set.
     */
    private void initView(View view) {

        bgView = view.findViewById(R.id.hg_dialog_view_background_view);
        bodyView = view.findViewById(R.id.hg_dialog_view_layout_body_view);
        btnConfirm = view.findViewById(R.id.hg_dialog_view_button_confirm);
        btnConfirm.setOnClickListener(new NoDoubleClick() {
            @Override
            public void onNoDoubleClick(View v) {
                // With a checkbox, confirm goes ahead only when the box is checked. Otherwise the
                // box turns red and toastMessage is shown, with no callback, dismissal or listener
                // call.
                if (hasCheckBox) {
                    if ((isAgree != null && isAgree.isChecked())) {
                        // The callback replaces the default behavior entirely: nothing here
                        // dismisses, and the listener is not called.
                        if (hgDialogCallBack != null) {
                            hgDialogCallBack.onButtonClick(SDKConst.DialogCallBackType.YES, TipsFragment.this);
                        } else {
                            // The default path dismisses first and then notifies the listener;
                            // with isClose set it only notifies.
                            if (!isClose)
                                dismissAllowingStateLoss();
                            if (s_onClickListener != null)
                                s_onClickListener.onConfirmClick();
                        }
                    } else {
                        if (isAgree != null) {
                            isAgree.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_bg_checkbox_red"));
                        }

                        ToastManager.show(mContext, toastMessage);
                    }
                } else {
                    {
                        if (hgDialogCallBack != null) {
                            hgDialogCallBack.onButtonClick(SDKConst.DialogCallBackType.YES, TipsFragment.this);
                        } else {
                            if (!isClose) dismissAllowingStateLoss();
                            if (s_onClickListener != null) {
                                s_onClickListener.onConfirmClick();
                            }
                        }
                    }
                }
            }
        });
        // The close button is looked up only when hasCloseButton is set. It reports CLOSE to the
        // callback, or calls onCancelClick on the listener, the same method the cancel button
        // uses.
        if (hasCloseButton) {
            RelativeLayout btn_close = view.findViewById(R.id.hg_dialog_view_button_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hgDialogCallBack != null) {
                        hgDialogCallBack.onButtonClick(SDKConst.DialogCallBackType.CLOSE, TipsFragment.this);
                    } else {
                        if (!isClose)
                            dismissAllowingStateLoss();
                        if (s_onClickListener != null) {
                            s_onClickListener.onCancelClick();
                        }
                    }
                }
            });
        }
        // btnCancel is assigned only for the CONFIRM button type and stays null otherwise, which
        // is why refreshView applies the same check before setting its text.
        if (s_dialogButtonType == SDKConst.DialogButtonType.CONFIRM) {
            btnCancel = view.findViewById(R.id.hg_dialog_view_button_cancel);
            btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hgDialogCallBack != null) {
                        hgDialogCallBack.onButtonClick(SDKConst.DialogCallBackType.NO, TipsFragment.this);
                    } else {
                        if (!isClose) dismissAllowingStateLoss();
                        if (s_onClickListener != null) {
                            s_onClickListener.onCancelClick();
                        }
                    }
                }
            });
        }
        titleText = view.findViewById(R.id.hg_dialog_view_text_view_title);
        noticeText = view.findViewById(R.id.hg_dialog_view_text_view_notice);
        // When the notice sits in a LinearLayout and neither horizontal margin is positive, both
        // get the size HGResource.getDisplaySize returns for 18f. Any Throwable is swallowed, so
        // the margins stay as they were.
        if (noticeText != null) {
            try {
                LinearLayout.LayoutParams lp;
                ViewGroup.LayoutParams ipl = noticeText.getLayoutParams();
                if (ipl instanceof LinearLayout.LayoutParams) {
                    lp = (LinearLayout.LayoutParams) ipl;
                    if (lp.leftMargin <= 0 && lp.rightMargin <= 0) {
                        int dp = HGResource.getDisplaySize(getActivity(), 18f);
                        lp.setMargins(dp, lp.topMargin, dp, lp.bottomMargin);
                    }
                }
            } catch (Throwable e) {
            }
        }
        mainTitle = view.findViewById(R.id.hg_dialog_view_text_view_main_title);

        // The confirm button's starting background matches the box's starting state, using the
        // same two drawables as onCheckedChanged.
        if (hasCheckBox) {
            isAgree = view.findViewById(R.id.hg_dialog_view_check_box_check_agreement);
            isAgree.setOnCheckedChangeListener(this);
            checkBoxText = view.findViewById(R.id.hg_dialog_view_text_view_check_box_text);
            if (isAgree.isChecked())
                btnConfirm.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_btn_black_ok"));
            else
                btnConfirm.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_btn_confirm"));

        }
        // The return button dismisses directly, bypassing isClose, the callback and the listener.
        if (returnButton) {
            RelativeLayout return_btn = view.findViewById(R.id.hg_dialog_view_button_return);
            return_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    private void refreshView() {
        // Empty or null strings are skipped, so the layout's own default texts remain.
        if (!TextUtils.isEmpty(titleTextStr)) {
            titleText.setText(titleTextStr);
        }
        if (!TextUtils.isEmpty(noticeTextStr)) {
            noticeText.setText(noticeTextStr);
        }
        noticeText.setBackgroundColor(noticeTextBackgroundColor);
        // A non-empty spannable replaces any plain notice text set just above and gets the
        // package's MovementMethod.
        if (!TextUtils.isEmpty(noticeTextSpannableStr)) {
            noticeText.setText(noticeTextSpannableStr);
            noticeText.setMovementMethod(new MovementMethod());
        }
        if (!TextUtils.isEmpty(btnConfirmText)) {
            btnConfirm.setText(btnConfirmText);
        }
        if (!TextUtils.isEmpty(mainTitleText)) {
            if (mainTitle != null)
                mainTitle.setText(mainTitleText);
        }
        if (s_dialogButtonType == SDKConst.DialogButtonType.CONFIRM && !TextUtils.isEmpty(btnCancelText)) {
            btnCancel.setText(btnCancelText);
        }
        if (textOnLeft) {
            noticeText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        // Runs once after the first layout. It measures the plain noticeTextStr with the view's
        // paint, even when a spannable is shown, and compares the result to the view width. For
        // example, text measuring 500 px in a 400 px wide view is aligned to the start; 300 px is
        // centred.
        if (textAutoAdjust) {
            noticeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    TextPaint paint = noticeText.getPaint();
                    paint.setTextSize(noticeText.getTextSize());

                    if ((int) paint.measureText(noticeTextStr) > noticeText.getWidth()) {
                        noticeText.setGravity(Gravity.START);
                    } else {
                        noticeText.setGravity(Gravity.CENTER);
                    }
                    noticeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);//只调用一次
                }
            });
        }
        // Swaps the two button styles: confirm gets the gray background with dark text, and cancel
        // gets the black background with white text.
        if (isMirror) {
            btnConfirm.setTextColor(HGResource.getColor(mContext, "color_4D4D4D"));
            btnConfirm.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_btn_gary_cancel"));
            btnCancel.setTextColor(HGResource.getColor(mContext, "color_FFFFFF"));
            btnCancel.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_btn_black_ok"));
        }

        // As with the notice, a non-empty spannable overrides the plain checkbox text and gets the
        // package's MovementMethod.
        if (hasCheckBox) {
            if (!TextUtils.isEmpty(checkBoxTextStr)) {
                checkBoxText.setText(checkBoxTextStr);
            }
            if (!TextUtils.isEmpty(checkBoxTextSpannableStr)) {
                checkBoxText.setText(checkBoxTextSpannableStr);
                checkBoxText.setMovementMethod(new MovementMethod());
            }
        }

        // Runs once after the first layout. When the notice has more than 9 lines, its line limit
        // is lifted and the scroll view's height is set to 8.5/9 of the text view's height. For
        // example, a 900 px tall notice gives 900 / 9.0 * 8.5 = 850 px.
        if (isFadingEdgeEnable) {
            ScrollView noticeScrollView = bodyView.findViewById(R.id.hg_dialog_scroll_text_view_notice);
            noticeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (noticeText.getLineCount() > 9) {
                        noticeText.setMaxLines(Integer.MAX_VALUE);
                        ViewGroup.LayoutParams layoutParams = noticeScrollView.getLayoutParams();
                        layoutParams.height = (int) (noticeText.getHeight() / 9.0 * 8.5);
                    }
                    noticeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * The id check confines the restyling to the agreement box. Each change replaces the box
     * background, including the red one set by a rejected confirm, and keeps the confirm button's
     * look in step.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.hg_dialog_view_check_box_check_agreement) {
            if (isAgree != null) {
                if (isChecked) {
                    isAgree.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_radio_sel"));
                    if (btnConfirm != null)
                        btnConfirm.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_btn_black_ok"));
                } else {
                    isAgree.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_radio_default"));
                    if (btnConfirm != null)
                        btnConfirm.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_btn_confirm"));

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // RESUME is reported before the receiver is set up.
        if (hgDialogLifeCycleListener != null)
            hgDialogLifeCycleListener.onCall(SDKConst.DialogLifeCycleType.RESUME);

        // A receiver from an earlier resume is unregistered before a new one is made. onPause
        // leaves it registered, so without this every resume would add another receiver.
        if (tips_broadcast != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(tips_broadcast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tips_broadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) return;
                // Actions are matched against the receiving context's package name, so each app
                // instance only reacts to its own dismiss, hide and show actions.
                if (action.equals("dismiss_tips_" + context.getPackageName())) {
                    dismissAllowingStateLoss();
                } else if (action.equals("hide_tips_" + context.getPackageName())) {
                    hide();
                } else if (action.equals("show_tips_" + context.getPackageName())) {
                    show();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        if (getActivity() != null) {
            filter.addAction("dismiss_tips_" + getActivity().getPackageName());
            filter.addAction("hide_tips_" + getActivity().getPackageName());
            filter.addAction("show_tips_" + getActivity().getPackageName());

            // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this
            // receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(tips_broadcast, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(tips_broadcast, filter);
            }
        }
        log("A++B+" + isHide());
        // Calls hide() again on resume whenever isHide() reports the dialog as hidden.
        if (isHide()) {
            hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only PAUSE is reported here; the receiver stays registered until onDetach.
        if (hgDialogLifeCycleListener != null)
            hgDialogLifeCycleListener.onCall(SDKConst.DialogLifeCycleType.PAUSE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            // Removed here rather than in onStop, so a dismiss, hide or show broadcast sent while
            // the fragment is stopped is still received. unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, as happens when
            // getActivity was null in onResume.
            try {
                if (tips_broadcast != null) {
                    getActivity().unregisterReceiver(tips_broadcast);
                    // Clearing the field lets onResume skip the unregister step if the fragment is
                    // attached and resumed again.
                    tips_broadcast = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by onResume, which replaces and registers it, and onDetach, which unregisters it; the
     * receiver reacts only while this field holds a registered instance.
     */
    protected BroadcastReceiver tips_broadcast;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((newConfig.orientation ^ SDKConst.mOrientation) == SDKConst.mOrientation) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window mode closes the dialog; leaving it does nothing.
        if (isInMultiWindowMode) {
            dismissAllowingStateLoss();
        }
    }
}
