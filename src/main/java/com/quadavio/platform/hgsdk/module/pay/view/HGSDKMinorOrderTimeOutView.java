/*
 * Builds a centered dialog panel, sized from half the width that ViewHelper.getWidth(context, 1)
 * returns, with a title bar and a textured content area. The content area holds a multi-line
 * description and two equal-width buttons. Parts of the description are colored and bolded at
 * fixed character offsets when the loaded string is long enough. The right button calls onOk and
 * the left calls onCancel on the callback stored by setClickCallback. Neither click removes this
 * view, so closing it is left to the callback's owner.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * 未成年人支付弹框
 */
public class HGSDKMinorOrderTimeOutView extends RelativeLayout {
    /**
     * Panel width in pixels; margins, line spacing and button widths are all fractions of it.
     */
    private int mWidth;
    private int mIdTop;
    private int mIdOk;
    private int mIdCancel;
    private HGSDKViewClickCallback mCallback;

    public HGSDKMinorOrderTimeOutView(Context context) {
        super(context);
        // Title id 100 is the target of the content area's BELOW rule. Id 101 is shared by the
        // description and the OK button, which sit in different parents.
        mIdTop = 100;
        mIdOk = 101;
        mIdCancel = 102;
        // For example, 1080 from getWidth gives a 540 px panel.
        mWidth = (int) (ViewHelper.getWidth(context, 1) * 0.5);

        initView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This centering rule only applies when the parent is a RelativeLayout.
        layoutParams.addRule(CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
    }

    private void initView(Context context) {
        setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_dialog_round_bg"));
        setTopView(context);
        setContentView(context);
    }

    private void setTopView(Context context) {
        RelativeLayout mTitle = new RelativeLayout(context);
        mTitle.setId(mIdTop);
        // Title bar height is 15% of the width, 81 px at 540.
        addView(mTitle,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(mWidth * 0.15)));
        mTitle.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_bg_top_middle"));
        TextView mText = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        mText.getPaint().setFakeBoldText(true);
        layoutParams.setMargins(0,0,0,0);
        mText.setLayoutParams(layoutParams);
        // sp2Pixel returns pixels, hence COMPLEX_UNIT_PX, which avoids a second scaling.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,16f));
        mText.setMaxLines(1);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(HGResource.getColor(context,"color_FFFFFF"));
        String mTitleString = HGResource.getString(context,"hg_platform_system_notice");
        mText.setText(mTitleString);
        mTitle.addView(mText);
    }

    private void setContentView(Context context) {
        RelativeLayout mContent = new RelativeLayout(context);
        mContent.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_dialog_bg_texture"));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW,mIdTop);
        addView(mContent,layoutParams);
        RelativeLayout mGlass = new RelativeLayout(context);
        RelativeLayout.LayoutParams glassParams= new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // 5% margins on all sides leave an inner width of 0.9 × mWidth, 486 px at 540.
        glassParams.setMargins( (int)(mWidth * 0.05),(int)(mWidth * 0.05),(int)(mWidth * 0.05),(int)(mWidth * 0.05));
        mContent.addView(mGlass,glassParams);

        TextView mOrderTimeOutDesc = new TextView(context);
        // The button bar's BELOW rule is resolved among mGlass's children, where id 101 is this
        // description, so the buttons appear under the text.
        mOrderTimeOutDesc.setId(mIdOk);
        mOrderTimeOutDesc.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        // Adds mWidth × 0.01 extra pixels between lines with a multiplier of 1, for example 5.4 px
        // at 540.
        mOrderTimeOutDesc.setLineSpacing((float)(mWidth * 0.01),1);
        mOrderTimeOutDesc.setPadding(0,0,0,0);
        mOrderTimeOutDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12f));
        mOrderTimeOutDesc.setTextColor(HGResource.getColor(context,"color_4D4D4D"));
        String desString = HGResource.getString(context,"hg_platform_app_pay_minor_order_time_out_content");
        SpannableStringBuilder builder = new SpannableStringBuilder(desString);
        // 第一段文字使用强调色并加粗
        if (builder.length() >= 7) {
            builder.setSpan(new ForegroundColorSpan(HGResource.getColor(context,"color_text_accent")), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 第二段文字使用强调色并加粗
        if (builder.length() >= 50) {
            builder.setSpan(new ForegroundColorSpan(HGResource.getColor(context,"color_text_accent")), 46, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 46, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mOrderTimeOutDesc.setText(builder);
        RelativeLayout.LayoutParams layoutOrderTimeOutDesc = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutOrderTimeOutDesc.addRule(CENTER_HORIZONTAL);
        mGlass.addView(mOrderTimeOutDesc,layoutOrderTimeOutDesc);


        RelativeLayout mBtnBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutBar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutBar.addRule(RelativeLayout.BELOW,mIdOk);
        layoutBar.setMargins(0,(int)(mWidth * 0.05),0,0);
        mBtnBar.setLayoutParams(layoutBar);
        mGlass.addView(mBtnBar);

        Button mBtnOk= new Button(context);
        mBtnOk.setTextColor(HGResource.getColor(context,"color_FFFFFF"));
        // Each button is 42% of the width, and its height comes from
        // HGResource.getDisplaySize(context, 90). In a 486 px bar at mWidth 540, two 226 px
        // buttons pinned right and left leave a 34 px gap.
        RelativeLayout.LayoutParams layoutYes = new RelativeLayout.LayoutParams((int) (mWidth * 0.42),HGResource.getDisplaySize(context,90));
        layoutYes.addRule(ALIGN_PARENT_RIGHT);
        layoutYes.setMargins(0,0,0,0);
        mBtnOk.setLayoutParams(layoutYes);
        mBtnOk.setPadding(0,0,0,0);
        mBtnOk.setBackground(null);
        mBtnOk.setId(mIdOk);
        String mOk = HGResource.getString(context,"hg_platform_app_pay_minor_order_time_out_ok");
        mBtnOk.setText(mOk);
        mBtnOk.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_icon_btn_black_ok"));
        mBtnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12f));
        mBtnOk.setGravity(Gravity.CENTER);


        Button mBtnCancel = new Button(context);
        mBtnCancel.setTextColor(HGResource.getColor(context,"color_4D4D4D"));
        RelativeLayout.LayoutParams layoutNo= new RelativeLayout.LayoutParams((int) (mWidth * 0.42),HGResource.getDisplaySize(context,90));
        // Pinned to the opposite edge from the OK button, so the two never overlap as long as
        // their combined widths stay under the inner width.
        layoutNo.addRule(ALIGN_PARENT_LEFT);
        layoutNo.setMargins(0,0,0,0);
        mBtnCancel.setLayoutParams(layoutNo);
        mBtnCancel.setId(mIdCancel);
        String mCancel = HGResource.getString(context,"hg_platform_app_pay_minor_order_time_out_cancel");
        mBtnCancel.setText(mCancel);
        mBtnCancel.setPadding(0,0,0,0);
        mBtnCancel.setBackground(null);
        mBtnCancel.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_icon_btn_gary_cancel"));
        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12f));
        mBtnCancel.setGravity(Gravity.CENTER);

        // Clearing the state list animators removes the default pressed elevation animation, so
        // only the background drawables show the buttons.
        mBtnCancel.setStateListAnimator(null);
        mBtnOk.setStateListAnimator(null);

        mBtnBar.addView(mBtnOk);
        mBtnBar.addView(mBtnCancel);

        mBtnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read when clicked, so it may be set after construction. Without
                // one, both buttons do nothing.
                if(mCallback != null) {
                    mCallback.onOk();
                }
            }
        });

        mBtnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });
    }

    /**
     * Replaces any earlier callback; null makes both buttons inert.
     */
    public void setClickCallback(HGSDKViewClickCallback callback) {
        mCallback = callback;
    }
}
