/*
 * Shows a dialog-style notice card, half the width that ViewHelper reports and centered in its
 * parent, with a header strip and a fixed title. Below the header is a body holding a tips
 * paragraph and a single confirm button. The tips text comes from a resource template. Its {game}
 * and {price} placeholders are filled from SDKConfig's app name and amount. Several resource
 * phrases and two fixed character ranges are then colored and made bold. Pressing the button calls
 * onOk on the callback given to setClickCallback, if one is set. mWidth must be computed before
 * initView, because every size in the card derives from it.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

public class HGSDKAppPayCannotSplitView extends RelativeLayout {

    private static String TAG = "HGSDKAppPayCannotSplitView";

    /**
     * Stays null until setClickCallback is called; a click while it is null does nothing.
     */
    private HGSDKViewClickCallback mCallback;

    /**
     * mIdTop is the header id that the body's BELOW rule points to. mIdOk (101) is given to both
     * the tips text and the button.
     */
    private int mIdTop = 100;
    private int mIdOk = 101;
    private int mIdCancel = 102;
    /**
     * Half the ViewHelper width, and the base for every margin, height and button size in the
     * card.
     */
    private int mWidth;

    public HGSDKAppPayCannotSplitView(Context context) {
        super(context);
        // For example, a width of 1080 gives 540. This is set before initView because the children
        // are sized from it.
        mWidth = (int) (ViewHelper.getWidth(context, 1.0f) * 0.5);
        initView(context);
        // The card is as wide as mWidth, as tall as its content, and centered in whatever
        // RelativeLayout contains it.
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(rlLayoutParams);
    }

    private void log(String log) {
        ULog.i(TAG, log);
    }

    private void error(String log, Throwable throwable) {
        ULog.e(TAG, log, throwable);
    }

    private void initView(Context context) {
        // The order matters. The header must exist with mIdTop before the body adds its BELOW rule
        // against that id.
        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        setTopView(context);
        setContentView(context);
    }

    private void setTopView(Context context) {
        RelativeLayout topLayoutView = new RelativeLayout(context);
        topLayoutView.setId(mIdTop);
        // The header is 15% of mWidth tall: 540 × 0.15 = 81 px.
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
        // This places the body under the header. It only works because setTopView already gave the
        // header the id mIdTop.
        contentLayoutViewLayoutParams.addRule(RelativeLayout.BELOW, mIdTop);
        addView(contentLayoutView, contentLayoutViewLayoutParams);

        RelativeLayout bakLayoutView = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 5% inset on every side, 27 px when mWidth is 540.
        layoutParams.setMargins((int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05));
        contentLayoutView.addView(bakLayoutView, layoutParams);

        TextView tvTips = new TextView(context);
        // This id (101) is what the button row's BELOW rule targets, so the button row sits below
        // the text.
        tvTips.setId(mIdOk);
        tvTips.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Adds 1% of mWidth as extra line spacing, for example 5.4 px at 540.
        tvTips.setLineSpacing((float) (mWidth * 0.01), 1.0f);
        tvTips.setPadding(0, 0, 0, 0);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        tvTips.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        String app_pay_tips = HGResource.getString(context, "hg_platform_app_pay_tips");
        String app_pay_price_one = HGResource.getString(context, "hg_platform_app_pay_price_one");
        String app_pay_price_two = HGResource.getString(context, "hg_platform_app_pay_price_two");
        String app_pay_price_three = HGResource.getString(context, "hg_platform_app_pay_price_three");
        String app_pay_price_four = HGResource.getString(context, "hg_platform_app_pay_price_four");
        log("++++++++" + app_pay_tips);
        // The result stays empty unless the app name is non-empty. If the name is empty, the
        // {price} replace then has nothing to work on, and the tips text shows blank.
        String priceTips = "";
        if (!TextUtils.isEmpty(SDKConfig.getInstance().getAppName())) {
            priceTips = app_pay_tips.replace("{game}", SDKConfig.getInstance().getAppName());
        }
        if (!TextUtils.isEmpty(SDKConfig.getInstance().getAppAmount())) {
            // The amount is read as a number and divided by 100. For example, "648" becomes 6.48
            // and "600" becomes 6.0, since String.valueOf keeps the ".0". A non-numeric amount
            // makes Double.parseDouble throw NumberFormatException, and nothing here catches it.
            double priceValue = Double.parseDouble(SDKConfig.getInstance().getAppAmount()) / 100;
            priceTips = priceTips.replace("{price}", String.valueOf(priceValue));
        }
        SpannableStringBuilder style = new SpannableStringBuilder(priceTips);
        // indexOf returns only the first match, or -1 when the phrase is missing. An empty phrase
        // would match at 0, which is why each block below also checks isEmpty.
        int app_pay_price_one_position = priceTips.indexOf(app_pay_price_one);
        int app_pay_price_two_position = priceTips.indexOf(app_pay_price_two);
        int app_pay_price_three_position = priceTips.indexOf(app_pay_price_three);
        int app_pay_price_four_position = priceTips.indexOf(app_pay_price_four);
        // Each block colors and bolds one phrase from its first position to that position plus its
        // length. The blocks work on separate ranges, so their order does not change the result.
        if (!TextUtils.isEmpty(app_pay_price_three) && app_pay_price_three_position >= 0) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    app_pay_price_three_position,
                    app_pay_price_three_position + app_pay_price_three.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD),
                    app_pay_price_three_position,
                    app_pay_price_three_position + app_pay_price_three.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(app_pay_price_four) && app_pay_price_four_position >= 0) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    app_pay_price_four_position,
                    app_pay_price_four_position + app_pay_price_four.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD),
                    app_pay_price_four_position,
                    app_pay_price_four_position + app_pay_price_four.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(app_pay_price_one) && app_pay_price_one_position >= 0) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    app_pay_price_one_position,
                    app_pay_price_one_position + app_pay_price_one.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD),
                    app_pay_price_one_position,
                    app_pay_price_one_position + app_pay_price_one.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(app_pay_price_two) && app_pay_price_two_position >= 0) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    app_pay_price_two_position,
                    app_pay_price_two_position + app_pay_price_two.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD),
                    app_pay_price_two_position,
                    app_pay_price_two_position + app_pay_price_two.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The same highlighting applies to one more resource phrase, also only at its first
        // occurrence.
        String app_pay_price_tips_three = HGResource.getString(context, "hg_platform_app_pay_price_tips_three");
        int price_tips_three_position = priceTips.indexOf(app_pay_price_tips_three);
        if (!TextUtils.isEmpty(app_pay_price_tips_three) && price_tips_three_position >= 0) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    price_tips_three_position,
                    price_tips_three_position + app_pay_price_tips_three.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD),
                    price_tips_three_position,
                    price_tips_three_position + app_pay_price_tips_three.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // fixed ranges are only applied when the text is long enough for them
        if (priceTips.length() >= 36) {
            // The length check matters because setSpan throws if a range end is past the text
            // length. Characters 25 to 36 are 11 characters, and they are highlighted whatever
            // text falls there.
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    25,
                    36,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD),
                    25,
                    36,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Characters 77 to 89 (12 characters) need a text of at least 89 characters. For example,
        // a text of length 80 gets the first fixed range but not this one.
        if (priceTips.length() >= 89) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    77,
                    89,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD),
                    77,
                    89,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The spans exist only on the builder, so passing it to setText is what makes the colors
        // and bold appear.
        tvTips.setText(style);
        RelativeLayout.LayoutParams layoutParams2=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bakLayoutView.addView(tvTips, layoutParams2);

        //button 布局
        RelativeLayout rlInfoViewButtonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlInfoViewButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The literal 101 equals mIdOk, the id of the tips text. If mIdOk changes, this must
        // change with it, or the button row will no longer sit below the text.
        rlInfoViewButtonLayoutParams.addRule(RelativeLayout.BELOW, 101);
        rlInfoViewButtonLayoutParams.setMargins(0, (int) (mWidth * 0.05), 0, 0);
        rlInfoViewButtonLayout.setLayoutParams(rlInfoViewButtonLayoutParams);
        bakLayoutView.addView(rlInfoViewButtonLayout);

        //button 按钮
        Button button = new Button(context);
        button.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // The button is 42% of mWidth wide and 20% of that tall. At 540 that is 226 × 45 px after
        // the int cast.
        LayoutParams layoutParamsButton = new LayoutParams((int) (mWidth * 0.42), (int) (mWidth * 0.42 * 0.2));
        layoutParamsButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParamsButton.setMargins(0, 0, 0, 0);
        button.setLayoutParams(layoutParamsButton);
        button.setPadding(0, 0, 0, 0);
        button.setBackground(null);
        button.setId(mIdOk);
        button.setText(HGResource.getString(context, "hg_platform_confirm"));
        // This replaces the null background set just above.
        button.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        button.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
        // Removing the state list animator drops the platform's default pressed elevation
        // animation, so the button stays flat over its image background.
        button.setStateListAnimator(null);
        rlInfoViewButtonLayout.addView(button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read when the click happens, not when the listener is made, so a
                // callback set later still receives the click.
                if (mCallback != null) {
                    mCallback.onOk();
                }
            }
        });
    }

    /**
     * Can be called at any time after construction. Passing null makes the confirm button do
     * nothing.
     */
    public void setClickCallback(HGSDKViewClickCallback callback) {
        this.mCallback = callback;
    }
}
