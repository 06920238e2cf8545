/*
 * Shows a notice card with the same frame as the cannot-split dialog: half the ViewHelper width,
 * centered, with a header strip and a fixed title. The body stacks a warning icon, a single bold
 * line of text and one button. The text is the title given to the constructor, or a default
 * resource string when that title is null or empty. A click on the button calls onOk on the
 * callback set through setClickCallback, if there is one. The constructor sets mWidth and mTitle
 * before initView, because setContentView reads both.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

public class HGSDKAppPayMinorView extends RelativeLayout {

    /**
     * The header id that the body's BELOW rule targets. The icon and text use the literal ids 100
     * and 101 instead of fields.
     */
    private int mIdTop = 99;
    /**
     * This can be null or empty, and in that case setContentView shows the default tips string.
     */
    private String mTitle;
    private int mIdBtnPay = 103;
    private int mWidth;
    private HGSDKViewClickCallback mCallback;

    public HGSDKAppPayMinorView(Context context, String title) {
        super(context);
        // This is half the ViewHelper width, for example 540 when that width is 1080. Every size
        // below is a fraction of it.
        mWidth = (int) (ViewHelper.getWidth(context, 1.0f) * 0.5);
        mTitle = title;
        initView(context);
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(rlLayoutParams);
    }

    private void initView(Context context) {
        // The order matters. The header must carry mIdTop before the body anchors itself BELOW
        // that id.
        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        setTopView(context);
        setContentView(context);
    }

    private void setTopView(Context context) {
        RelativeLayout topLayoutView = new RelativeLayout(context);
        topLayoutView.setId(mIdTop);
        // The header is 15% of mWidth tall, 81 px at 540.
        RelativeLayout.LayoutParams topLayoutViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mWidth * 0.15));
        addView(topLayoutView, topLayoutViewLayoutParams);
        topLayoutView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_middle"));

        //设置标题
        TextView tvTitle = new TextView(context);
        LayoutParams layoutParamsTitle = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvTitle.getPaint().setFakeBoldText(true);
        layoutParamsTitle.setMargins(0, 0, 0, 0);
        tvTitle.setLayoutParams(layoutParamsTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16));
        tvTitle.setMaxLines(1);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        tvTitle.setText(HGResource.getString(context, "hg_platform_system_notice"));
        topLayoutView.addView(tvTitle);
    }

    private void setContentView(Context context) {
        RelativeLayout contentLayoutView = new RelativeLayout(context);
        contentLayoutView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        RelativeLayout.LayoutParams contentLayoutViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Puts the body under the header strip. This relies on setTopView having already set
        // mIdTop.
        contentLayoutViewLayoutParams.addRule(RelativeLayout.BELOW, mIdTop);
        addView(contentLayoutView, contentLayoutViewLayoutParams);

        RelativeLayout bakLayoutView = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 5% inset on each side, 27 px at 540.
        layoutParams.setMargins((int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05));
        contentLayoutView.addView(bakLayoutView, layoutParams);

        //提示符
        ImageView ivTips = new ImageView(context);
        // The warning icon is a square 10% of mWidth, 54 px at 540, centered horizontally at the
        // top of the body.
        RelativeLayout.LayoutParams layoutParams0=new RelativeLayout.LayoutParams((int)(mWidth * 0.1), (int)(mWidth * 0.1));
        layoutParams0.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Id 100 is referenced by the text's BELOW rule, so the text sits under the icon.
        ivTips.setId(100);
        ivTips.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_warning"));
        bakLayoutView.addView(ivTips, layoutParams0);

        //设置提示框
        TextView tvTips = new TextView(context);
        // Id 101 is referenced by the button row's BELOW rule.
        tvTips.setId(101);
        tvTips.setGravity(Gravity.CENTER);
        tvTips.setPadding(0, 0, 0, 0);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        tvTips.setTextColor(HGResource.getColor(context, "color_000000"));
        tvTips.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Longer titles are cut to one line rather than wrapping.
        tvTips.setMaxLines(1);
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the default
        // order tips string.
        if (TextUtils.isEmpty(mTitle)) {
            tvTips.setText(HGResource.getString(context, "hg_platform_app_pay_minor_order_tips"));
        } else {
            tvTips.setText(mTitle);
        }
        RelativeLayout.LayoutParams layoutParams2=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A small gap of 1.7% of mWidth above the text: 540 × 0.017 = 9.18, cut to 9 px.
        layoutParams2.setMargins(0, (int) (mWidth * 0.017), 0, 0);
        layoutParams2.addRule(RelativeLayout.BELOW, 100);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bakLayoutView.addView(tvTips, layoutParams2);

        //button 布局
        RelativeLayout rlInfoViewButtonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlInfoViewButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlInfoViewButtonLayoutParams.addRule(RelativeLayout.BELOW, 101);
        rlInfoViewButtonLayoutParams.setMargins(0, (int) (mWidth * 0.05), 0, 0);
        rlInfoViewButtonLayout.setLayoutParams(rlInfoViewButtonLayoutParams);
        bakLayoutView.addView(rlInfoViewButtonLayout);

        //button 按钮
        Button button = new Button(context);
        button.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // The button is 42% of mWidth wide and a fifth of that tall, 226 × 45 px at 540.
        LayoutParams layoutParamsButton = new LayoutParams((int) (mWidth * 0.42), (int) (mWidth * 0.42 * 0.2));
        layoutParamsButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParamsButton.setMargins(0, 0, 0, 0);
        button.setLayoutParams(layoutParamsButton);
        button.setPadding(0, 0, 0, 0);
        button.setBackground(null);
        button.setId(mIdBtnPay);
        button.setText(HGResource.getString(context, "hg_platform_app_has_paid_game_btn"));
        button.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        button.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
        // This removes the default pressed elevation animation so the image background stays flat.
        button.setStateListAnimator(null);
        rlInfoViewButtonLayout.addView(button);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCallback is read at click time, so it can be set after the view is built. If it
                // is null, the click is ignored.
                if (mCallback != null) {
                    mCallback.onOk();
                }
            }
        });
    }

    /**
     * Passing null stops the button from calling anything.
     */
    public void setClickCallback(HGSDKViewClickCallback callback) {
        this.mCallback = callback;
    }
}
