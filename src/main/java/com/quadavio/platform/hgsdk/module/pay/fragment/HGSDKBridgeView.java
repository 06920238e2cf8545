/*
 * Builds a payment-status dialog entirely in code as two centred cards of the same size stacked in
 * this RelativeLayout. The first card shows a loading animation, a checking message and a
 * return-to-game button. The second card is added afterwards, so it draws on top, and shows an
 * icon, a confirmation message and yes/no buttons. Every size comes from defaultValue, the card
 * width, with the height set to 0.56 of it. Buttons get resource IDs but no listeners, so a holder
 * of this view must look them up by ID to react to taps.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

public class HGSDKBridgeView extends RelativeLayout {
    /**
     * Card width in pixels. It is assigned inside _init before setContentView runs, and
     * setContentView sizes everything from it, so the call order must stay the same.
     */
    private int defaultValue;
    private RelativeLayout bgView = null;
    private RelativeLayout.LayoutParams bgViewLayout;
    /**
     * These are static, so every instance shares them and each new construction overwrites them
     * for all instances.
     */
    private static int textSizeL, textSizeM, textSizeS;

    public HGSDKBridgeView(Context context) {
        super(context);
        // Fills the parent so that both cards, which centre themselves in this view, are centred
        // in the whole available area.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        this.setLayoutParams(layoutParams);
        _init(context);
    }


    private void _init(Context context) {
        bgView = new RelativeLayout(context);
        bgView.setFocusable(true);
        bgView.setFocusableInTouchMode(true);
        bgView.setId(R.id.hg_pay_bridge_view_background_view);
        bgView.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_dialog_round_bg"));
        // The assignment inside the call sets defaultValue. Example: if
        // ViewHelper.getWidth(context, 0.5f) returns 1000, the card is 1000 by 560 pixels.
        bgViewLayout = new RelativeLayout.LayoutParams(defaultValue = ViewHelper.getWidth(context, 0.5f), (int) (defaultValue * 0.56));
        bgViewLayout.addRule(CENTER_IN_PARENT);
        bgView.setLayoutParams(bgViewLayout);
        textSizeL = Utils.sp2Pixel(context, 16f);
        textSizeM = Utils.sp2Pixel(context, 12f);
        textSizeS = Utils.sp2Pixel(context, 10f);

        LinearLayout topView = new LinearLayout(context);
        topView.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_bg_top_middle"));
        // The header strip is 15% of the card width, for example 150 px on a 1000 px card; the
        // content area below uses the same 15% as its top offset.
        LayoutParams topViewLayoutParams = new LayoutParams(bgView.getLayoutParams().width, (int) (bgView.getLayoutParams().width * .15));
        topViewLayoutParams.addRule(ALIGN_PARENT_TOP);

        topView.setOrientation(LinearLayout.VERTICAL);
        topView.setLayoutParams(topViewLayoutParams);

        TextView noticeTextView = new TextView(context);
        noticeTextView.setText(HGResource.getString(context, "hg_platform_system_notice"));
        LayoutParams noticeTextViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noticeTextViewLayoutParams.setMargins(0, 0, 0, 0);
        noticeTextView.setLayoutParams(noticeTextViewLayoutParams);
        noticeTextView.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        noticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSizeL);
        noticeTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


        // The wrapper holds the strip and the title, so the title centres over the strip rather
        // than over the whole card.
        RelativeLayout topViewRelativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams topViewRelativeLayoutLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (bgView.getLayoutParams().width * .15));

        topViewRelativeLayout.addView(topView);
        topViewRelativeLayout.addView(noticeTextView);
        bgView.addView(topViewRelativeLayout, topViewRelativeLayoutLayoutParams);

        RelativeLayout recycleLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The top margin equals the header height, so the textured content area begins just under
        // the header instead of beneath it.
        lparam.setMargins(0, (int) (bgView.getLayoutParams().width * 0.15), 0, 0);
        recycleLayout.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_dialog_bg_texture"));
        bgView.addView(recycleLayout, lparam);

        // If the drawable is not an AnimationDrawable, the cast throws and the spinner is skipped;
        // the catch lets the rest of the card still be built.
        try {
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) HGResource.getDrawable(context,"hg_sdk_loading_black");
            ImageView animationImg = new ImageView(context);
            RelativeLayout.LayoutParams animationImgParam = new RelativeLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.11), (int) (bgView.getLayoutParams().width * 0.11));
            animationImgParam.addRule(CENTER_HORIZONTAL);
            // The spinner is 11% of the card width square and sits 5% down from the content top,
            // so it ends at 16%. The message text placed at 19% falls below it.
            animationImgParam.setMargins(0, (int) (bgView.getLayoutParams().width * 0.05), 0, 0);
            animationImg.setImageDrawable(mAnimationDrawable);
            animationImg.setLayoutParams(animationImgParam);
            recycleLayout.addView(animationImg);
            mAnimationDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView normalTipsTextView = new TextView(context);
        normalTipsTextView.setText(HGResource.getString(context, "hg_platform_pay_checking"));
        RelativeLayout.LayoutParams normalTipsTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        normalTipsTextViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        normalTipsTextViewLayoutParams.setMargins(0, (int) (bgView.getLayoutParams().width * 0.19), 0, 0);
        normalTipsTextView.setLayoutParams(normalTipsTextViewLayoutParams);
        normalTipsTextView.setTextColor(HGResource.getColor(context, "color_000000"));
        normalTipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSizeM);
        normalTipsTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        recycleLayout.addView(normalTipsTextView);


        Button confirmButton = new Button(context);
        confirmButton.setText(HGResource.getString(context, "hg_platform_pay_return_game"));
        confirmButton.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSizeM);
        confirmButton.setGravity(Gravity.CENTER);
        // The button is 42.44% of the card width, with its height taken from
        // HGResource.getDisplaySize(context, 90). Its 28% top margin puts it below the message
        // text.
        RelativeLayout.LayoutParams cancelButtonLP = new RelativeLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.4244), HGResource.getDisplaySize(context, 90));
        cancelButtonLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cancelButtonLP.setMargins(0, (int) (bgView.getLayoutParams().width * 0.28), 0, 0);
        confirmButton.setLayoutParams(cancelButtonLP);
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setBackground(null);
        confirmButton.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_btn_confirm"));
        confirmButton.setId(R.id.hg_pay_bridge_view_button_return_game);
        // Removing the state-list animator drops the default elevation change on press, so the
        // image background is drawn without a raised shadow.
        confirmButton.setStateListAnimator(null);
        recycleLayout.addView(confirmButton);

        // bgView must be added before setContentView runs: setContentView reads bgView's width and
        // adds its own card afterwards, which draws the confirmation card over this one.
        addView(bgView);
        setContentView(context);
    }


    /**
     * Builds the confirmation card with the same size and centring as bgView. It depends on
     * defaultValue and bgView already being set by _init.
     */
    private void setContentView(Context context) {
        LinearLayout shadowLayout = new LinearLayout(context);
        shadowLayout.setOrientation(LinearLayout.VERTICAL);
        shadowLayout.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_dialog_round_bg"));
        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(defaultValue, (int) (defaultValue * 0.56));
        lparam.addRule(CENTER_IN_PARENT);
        shadowLayout.setId(R.id.hg_pay_bridge_view_content_view);

        // The card goes into this view with explicit params, then its header and content are
        // stacked inside it by the vertical LinearLayout.
        this.addView(shadowLayout, lparam);

        RelativeLayout topView = new RelativeLayout(context);
        topView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_middle"));
        RelativeLayout.LayoutParams topViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (defaultValue * 0.15));
        topView.setLayoutParams(topViewLayoutParams);
        shadowLayout.addView(topView, topViewLayoutParams);

        LinearLayout linearLayout = new LinearLayout(context);
        // The width is read from bgView's layout params, so this throws if bgView has not been
        // built yet.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bgView.getLayoutParams().width, (int) (defaultValue * 0.15));
        layoutParams.addRule(ALIGN_PARENT_TOP);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);

        TextView noticeTextView = new TextView(context);
        noticeTextView.setText(HGResource.getString(context, "hg_platform_system_notice"));
        RelativeLayout.LayoutParams noticeTextViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noticeTextViewLayoutParams.setMargins(0, 0, 0, 0);
        noticeTextView.setLayoutParams(noticeTextViewLayoutParams);
        noticeTextView.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        noticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSizeL);
        noticeTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


        topView.addView(linearLayout);
        topView.addView(noticeTextView);

        RelativeLayout recycleLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lparam3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (defaultValue * 0.41));
        shadowLayout.addView(recycleLayout, lparam3);
        lparam3.setMargins(0, (int) (defaultValue * 0.15), 0, 0);

        recycleLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));

        ImageView bg_icon = new ImageView(context);
        RelativeLayout.LayoutParams bg_icon_param = new RelativeLayout.LayoutParams((int) (defaultValue * 0.11), (int) (defaultValue * 0.11));
        bg_icon_param.setMargins(0, (int) (defaultValue * 0.05), 0, 0);
        bg_icon_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bg_icon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_confirm"));
        recycleLayout.addView(bg_icon, bg_icon_param);

        //Show message
        TextView messageTextView = new TextView(context);
        messageTextView.setTextColor(0xFF000000);
        messageTextView.setGravity(Gravity.CENTER);
        // This fixed numeric ID is the anchor for the button row's BELOW rule, so both places must
        // use the same number.
        messageTextView.setId(4883);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSizeM);
        messageTextView.setText(HGResource.getString(context, "hg_platform_confirm_pay_notice"));
        messageTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        RelativeLayout.LayoutParams msgEditTextViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgEditTextViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgEditTextViewLP.setMargins(0, (int) (defaultValue * 0.19), 0, 0);
        recycleLayout.addView(messageTextView, msgEditTextViewLP);


        RelativeLayout userOrEmailRL = new RelativeLayout(context);
        RelativeLayout.LayoutParams hintSelectBtnLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintSelectBtnLP.addRule(RelativeLayout.BELOW, 4883);
        // Side and bottom margins are 5% of the card width. The top margin is 2.5% of
        // ViewHelper.getWidth(context, 1), which is not the card width.
        hintSelectBtnLP.setMargins((int) (defaultValue * 0.05), (int) (ViewHelper.getWidth(context, 1) * 0.025), (int) (defaultValue * 0.05), (int) (defaultValue * 0.05));
        userOrEmailRL.setLayoutParams(hintSelectBtnLP);
        recycleLayout.addView(userOrEmailRL);

        Button hideAccBtn = new Button(context);
        hideAccBtn.setAllCaps(false);
        hideAccBtn.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // Each button is 21% of ViewHelper.getWidth(context, 1) wide. The yes button is pinned
        // right and the no button left inside the row.
        RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams((int) (ViewHelper.getWidth(context, 1) * 0.21), HGResource.getDisplaySize(context, 90));
        btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLP.setMargins(0, 0, 0, 0);
        hideAccBtn.setLayoutParams(btnLP);
        hideAccBtn.setPadding(0, 0, 0, 0);
        // Holders of this view find the yes and no buttons through these IDs.
        hideAccBtn.setId(R.id.hg_dialog_view_button_confirm);
        hideAccBtn.setBackground(null);
        hideAccBtn.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        hideAccBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSizeM);
        hideAccBtn.setGravity(Gravity.CENTER);
        hideAccBtn.setText(HGResource.getString(context, "hg_platform_yes"));

        Button cancelBtn = new Button(context);
        cancelBtn.setAllCaps(false);
        cancelBtn.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        RelativeLayout.LayoutParams btnLP2 = new RelativeLayout.LayoutParams((int) (ViewHelper.getWidth(context, 1) * 0.21), HGResource.getDisplaySize(context, 90));
        btnLP2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnLP2.setMargins(0, 0, 0, 0);
        cancelBtn.setLayoutParams(btnLP2);
        cancelBtn.setId(R.id.hg_dialog_view_button_cancel);
        cancelBtn.setPadding(0, 0, 0, 0);
        cancelBtn.setBackground(null);
        cancelBtn.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSizeM);
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setText(HGResource.getString(context, "hg_platform_no"));

        // This drops the default press elevation on both buttons, as for the return-game button.
        cancelBtn.setStateListAnimator(null);
        hideAccBtn.setStateListAnimator(null);
        userOrEmailRL.addView(hideAccBtn);
        userOrEmailRL.addView(cancelBtn);
    }
}
