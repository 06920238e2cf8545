/*
 * Builds the payment-protocol dialog panel: a title bar, a body text with a highlighted tip, an
 * agreement row with a check box and a tappable agreement link, and refuse/confirm buttons. The
 * constructor fixes the panel width, and every size inside is a fraction of that width. The check
 * box, the row around it and the confirm button share state through the check listener and the
 * index counter. Confirm reports to the callback only while the box is checked. Refuse always
 * reports, and clicks do nothing while no callback is set.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

/**
 * A RelativeLayout holding the whole dialog, centred in its parent at half of
 * ViewHelper.getWidth(context, 1f).
 */
public class HGSDKAppPayProtocolView extends RelativeLayout {
    /**
     * Counts how many times the check box state has changed; the agreement row click reads its
     * parity to decide the next state.
     */
    private int index;
    /**
     * Read when a button is clicked, not when it is built, so setClickCallback may be called after
     * construction.
     */
    private HGSDKViewClickCallback mCallback;
    private int mIdTop = 100;
    private int mIdOk = 101;
    private int mIdCancel = 102;
    /**
     * Base for every size in the dialog. For example, with mWidth 600 the title bar is 90 px high
     * and each button is 262 by 57 px.
     */
    private int mWidth;

    public HGSDKAppPayProtocolView(Context context) {
        super(context);
        // The width is set before initView because the child layouts derive their sizes from it.
        this.mWidth = (int) (ViewHelper.getWidth(context, 1f) * 0.5d);
        initView(context);
        LayoutParams lllp = new LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lllp);
    }

    private void initView(Context context) {
        // The title bar is added first, so the content block can sit below it through mIdTop.
        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        setTopView(context);
        setContentView(context);
    }

    private void setTopView(Context context) {
        RelativeLayout mTopLayout = new RelativeLayout(context);
        mTopLayout.setId(mIdTop);
        // The bar height is 15% of the panel width.
        LayoutParams mTopLayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (mWidth * 0.15));
        addView(mTopLayout, mTopLayoutlp);
        mTopLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_middle"));
        TextView mTxtTopTitle = new TextView(context);
        LayoutParams mTxtTopTitlelp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTxtTopTitlelp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTxtTopTitle.getPaint().setFakeBoldText(true);
        mTxtTopTitlelp.setMargins(0, 0, 0, 0);
        mTxtTopTitle.setLayoutParams(mTxtTopTitlelp);
        mTxtTopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 18));
        mTxtTopTitle.setMaxLines(1);
        mTxtTopTitle.setGravity(Gravity.CENTER);
        mTxtTopTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTxtTopTitle.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        mTxtTopTitle.setText(HGResource.getString(context, "hg_platform_app_pay_protocol_title"));
        mTopLayout.addView(mTxtTopTitle);
    }

    /**
     * Builds the body inside a margin of 5% of the width on each side. Its three rows are stacked
     * by BELOW rules that refer to ids of siblings within mRelativeLayout: text 101, then
     * agreement row 102, then the button row.
     */
    private void setContentView(Context context) {
        RelativeLayout mDialogContentViewLayout = new RelativeLayout(context);
        mDialogContentViewLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        LayoutParams mDialogContentViewLayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialogContentViewLayoutlp.addRule(RelativeLayout.BELOW, mIdTop);
        addView(mDialogContentViewLayout, mDialogContentViewLayoutlp);
        RelativeLayout mRelativeLayout = new RelativeLayout(context);
        LayoutParams mRelativeLayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRelativeLayoutlp.setMargins((int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05));
        mDialogContentViewLayout.addView(mRelativeLayout, mRelativeLayoutlp);

        TextView textview = new TextView(context);
        textview.setId(101);
        textview.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textview.setLineSpacing((float) (mWidth * 0.01), 1f);//设置行间距
        textview.setPadding(0, 0, 0, 0);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14));
        textview.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        String content = HGResource.getString(context, "hg_platform_app_pay_protocol_content");
        // The {game} placeholder is replaced only when an app name is set; otherwise the text
        // keeps the placeholder as written.
        if (!TextUtils.isEmpty(SDKConfig.getInstance().getAppName()))
            content = content.replace("{game}", SDKConfig.getInstance().getAppName());
        String tempStr = HGResource.getString(context, "hg_platform_app_pay_protocol_content_tips");
        int tipsIndex = content.indexOf(tempStr);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // The tip is coloured and bolded only if it is non-empty and found in the content. The
        // span covers exactly the tip, e.g. index 20 with length 6 covers 20 to 26.
        if (!TextUtils.isEmpty(tempStr) && tipsIndex != -1) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent"));
            style.setSpan(foregroundColorSpan, tipsIndex, tipsIndex + tempStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            style.setSpan(styleSpan, tipsIndex, tipsIndex + tempStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(style)) {
            textview.setText(style);
        }
        LayoutParams lllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRelativeLayout.addView(textview, lllp);
        RelativeLayout mButtonSelectLayout = new RelativeLayout(context);
        // Row height is 5.9% of the width, and the corner radius is half of that, so the ends are
        // fully rounded.
        LayoutParams mButtonSelectLayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (mWidth * 0.059));
        mButtonSelectLayoutlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mButtonSelectLayoutlp.addRule(RelativeLayout.BELOW, 101);
        mButtonSelectLayout.setId(102);
        mButtonSelectLayoutlp.setMargins(0, (int) (mWidth * 0.05), 0, 0);
        mButtonSelectLayout.setBackground(ViewHelper.getRoundDrawable((int) (mWidth * 0.059 * 0.5), HGResource.getColor(context, "color_FFF5F6FA")));
        mRelativeLayout.addView(mButtonSelectLayout, mButtonSelectLayoutlp);
        final CheckBox isAgree = new CheckBox(context);
        isAgree.setChecked(false);
        // With no button drawable the check state is shown only by the background. The check
        // listener swaps that background on each change.
        isAgree.setButtonDrawable(null);
        isAgree.setGravity(Gravity.CENTER);
        isAgree.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
        isAgree.setId(R.id.hg_dialog_view_check_box_check_agreement);
        LayoutParams mCheckBoxlp = new LayoutParams((int) (mWidth * 0.05), (int) (mWidth * 0.05));
        mCheckBoxlp.addRule(RelativeLayout.CENTER_VERTICAL);
        mCheckBoxlp.setMargins((int) (mWidth * 0.01), 0, 0, 0);
        isAgree.setLayoutParams(mCheckBoxlp);
        mButtonSelectLayout.addView(isAgree);
        TextView mTextView = new TextView(context);
        LayoutParams mTextViewlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextViewlp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin of 5.4% of the width puts the label just past the check box, which is 5%
        // wide with a 1% margin.
        mTextViewlp.setMargins((int) (mWidth * 0.054), 0, 0, 0);
        mTextView.setLayoutParams(mTextViewlp);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14));
        mTextView.setId(R.id.hg_dialog_view_text_view_check_box_text);
        mTextView.setMaxLines(1);
        String checkViewText = HGResource.getString(context, "hg_platform_app_pay_protocol_check_text");
        final String tMpStr = HGResource.getString(context, "hg_platform_app_pay_protocol_check_text_tips");
        final int indexs = checkViewText.indexOf(tMpStr);
        SpannableStringBuilder editText = new SpannableStringBuilder(checkViewText);
        // Unlike the body tip, these spans reach one character before and one after the tip text.
        // For a tip at index 8 with length 4 they cover 7 to 13.
        if (!TextUtils.isEmpty(tMpStr) && indexs != -1) {
            ForegroundColorSpan foregroundColorSpanss = new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent"));//设置颜色
            editText.setSpan(foregroundColorSpanss, indexs - 1, indexs + tMpStr.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan s = new StyleSpan(Typeface.BOLD);
            editText.setSpan(s, indexs - 1, tMpStr.length() + indexs + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The dialog opens only when Utils.isClickAllowed() returns true.
                    if (!Utils.isClickAllowed()) return;
                    // Opens the agreement page with the tip text, the game-service agreement URL
                    // from HGConfig and the "appPurchaseProtocol" tag.
                    new UserAgreementDialog(context, tMpStr, HGConfig.INSTANCE.getAgreementUrls().getGameService(), "appPurchaseProtocol", 9).show();
                }

                // Overriding without calling super keeps ClickableSpan from applying its default
                // link colour and underline. The span keeps the accent colour and bold set above.
                @Override
                public void updateDrawState(TextPaint ds) {
                    // 00000000 is an octal literal equal to 0, a fully transparent colour, so a
                    // pressed link shows no highlight.
                    mTextView.setHighlightColor(00000000);
                }
            };
            editText.setSpan(clickableSpan, indexs - 1, indexs + tMpStr.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (!TextUtils.isEmpty(editText)) {
            mTextView.setText(editText);
        }
        // TextView passes taps to a ClickableSpan only when a movement method is set; the SDK's
        // own MovementMethod is used here.
        mTextView.setMovementMethod(new MovementMethod());
        mTextView.setHighlightColor(00000000);
        mTextView.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        mTextView.setGravity(Gravity.CENTER);
        mButtonSelectLayout.addView(mTextView);
        RelativeLayout mConfirmationButtonLayout = new RelativeLayout(context);
        LayoutParams mConfirmationButtonLayoutlp = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mConfirmationButtonLayoutlp.addRule(RelativeLayout.BELOW, 102);
        mConfirmationButtonLayoutlp.setMargins(0, (int) (mWidth * 0.05), 0, 0);
        mConfirmationButtonLayout.setLayoutParams(mConfirmationButtonLayoutlp);
        mRelativeLayout.addView(mConfirmationButtonLayout);
        //set button
        final Button btnOk = new Button(context);//确认
        btnOk.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // The cast applies to the whole product. With mWidth 600 the height is (int)(0.438 × 600 ×
        // 0.22) = (int)57.816 = 57.
        LayoutParams btnOklp = new LayoutParams((int) (mWidth * 0.438), (int) (0.438 * mWidth * 0.22));
        btnOklp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnOklp.setMargins(0, 0, 0, 0);
        btnOk.setLayoutParams(btnOklp);
        btnOk.setPadding(0, 0, 0, 0);
        btnOk.setBackground(null);
        btnOk.setId(mIdOk);
        btnOk.setText(HGResource.getString(context, "hg_platform_app_pay_protocol_btn_ok"));
        // This background is replaced by the check-state branch just below.
        btnOk.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14));
        btnOk.setGravity(Gravity.CENTER);
        // isAgree was set unchecked a few lines above, so the else branch runs and confirm starts
        // with the hg_sdk_btn_confirm look. It changes only through the check listener.
        if (isAgree.isChecked()) {
            btnOk.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        } else {
            btnOk.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
        }
        final Button btnCancel = new Button(context);//取消
        btnCancel.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        LayoutParams btnCancellp = new LayoutParams((int) (mWidth * 0.438), (int) (0.438 * mWidth * 0.22));
        btnCancellp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnCancellp.setMargins(0, 0, 0, 0);
        btnCancel.setLayoutParams(btnCancellp);
        btnCancel.setId(mIdCancel);
        btnCancel.setText(HGResource.getString(context, "hg_platform_refuse"));
        btnCancel.setPadding(0, 0, 0, 0);
        btnCancel.setBackground(null);
        btnCancel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14));
        btnCancel.setGravity(Gravity.CENTER);
        // Removing the state-list animators drops the default elevation and press animation of
        // platform buttons.
        btnCancel.setStateListAnimator(null);
        btnOk.setStateListAnimator(null);
        mConfirmationButtonLayout.addView(btnOk);
        mConfirmationButtonLayout.addView(btnCancel);

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without agreement, the box background turns red as a prompt next to the toast.
                // The next check change replaces it with the selected or default icon.
                if (isAgree.isChecked()) {
                    if (null != mCallback)
                        mCallback.onOk();
                } else {
                    ToastManager.show(context, HGResource.getString(context, "hg_platform_not_agree_agreement"));
                    isAgree.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_checkbox_red"));
                }
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCallback)
                    mCallback.onCancel();
            }
        });
        // Toggles the check box based on how many times its state has changed
        mButtonSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: index 0 sets the box checked and the listener raises index to 1. The next
                // row click unchecks it, and index becomes 2. Tapping the box itself also fires
                // the listener, so the parity stays in step with the real state.
                if (index % 2 == 0) {
                    isAgree.setChecked(true);
                } else {
                    isAgree.setChecked(false);
                }
            }
        });
        // The only place where the box and confirm button backgrounds follow the check state. Both
        // the row click and direct taps on the box go through it.
        isAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    isAgree.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_sel"));
                    btnOk.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
                } else {
                    isAgree.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
                    btnOk.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
                }
                // Incremented for every real change in either direction. setChecked with an
                // unchanged value does not call this listener.
                index++;
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 接口调用
    ///////////////////////////////////////////////////////////////////////////
    public void setClickCallback(HGSDKViewClickCallback mCallback) {
        // Replaces any earlier callback. Passing null makes both buttons do nothing beyond the
        // agreement check and toast.
        this.mCallback = mCallback;
    }
}
