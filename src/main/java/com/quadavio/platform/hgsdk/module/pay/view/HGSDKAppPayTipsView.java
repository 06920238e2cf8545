/*
 * Builds a payment-notice dialog in code with the same frame as the success dialog: a titled top
 * bar over a textured body, which here holds a styled message and one confirm button. The message
 * comes from a string resource whose "{game}" and "{price}" placeholders are filled from
 * SDKConfig. Four other resource strings and two fixed character ranges are then marked bold in
 * the accent colour. The constructor sets mWidth before initView so every size can scale from it,
 * and the confirm click goes to the callback set through setClickCallback.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

public class HGSDKAppPayTipsView extends RelativeLayout {
    /**
     * Dialog width in pixels, half of ViewHelper.getWidth(context, 1f). It must be set before
     * initView because the bar height, margins, line spacing and button size are all fractions of
     * it.
     */
    private int mWidth;
    /**
     * Ids that RelativeLayout rules use as anchors; mIdTop places the body below the title bar.
     */
    private int mIdTop = 100;
    private int mIdOk = 101;
    private int mIdCancel = 102;
    /**
     * Null until setClickCallback is called, in which case the confirm button does nothing.
     */
    private HGSDKViewClickCallback mCallback;

    public HGSDKAppPayTipsView(Context context) {
        super(context);
        mWidth = ((int) (ViewHelper.getWidth(context, 1f) * 0.5));
        initView(context);

        LayoutParams params1 = new LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params1);
    }

    private void initView(Context context) {
        this.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));

        setTopView(context);

        setContentView(context);
    }

    private void setTopView(Context context) {
        RelativeLayout topLayout = new RelativeLayout(context);
        topLayout.setId(mIdTop);
        // The bar height is 15% of mWidth; for example, with mWidth 540 it is 81 px.
        addView(topLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mWidth * 0.15)));
        topLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_middle"));

        TextView title = new TextView(context);
        RelativeLayout.LayoutParams tla = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tla.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.getPaint().setFakeBoldText(true);

        tla.setMargins(0, 0, 0, 0);
        title.setLayoutParams(tla);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16));
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        title.setText(HGResource.getString(context, "hg_platform_system_notice"));
        topLayout.addView(title);
    }

    private void setContentView(Context context) {
        RelativeLayout parcelLayout = new RelativeLayout(context);
        parcelLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The body goes BELOW mIdTop, which topLayout received in setTopView.
        rlp.addRule(RelativeLayout.BELOW, mIdTop);
        addView(parcelLayout, rlp);

        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins((int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05));
        parcelLayout.addView(layout, layoutParams1);

        TextView tv = new TextView(context);
        // The button row anchors BELOW this id, so the buttons sit under the message however many
        // lines it wraps to.
        int tvMsgId = 101;
        tv.setId(tvMsgId);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER);
        // Adds 1% of mWidth as extra pixels between lines, for example 5.4 px when mWidth is 540,
        // with the normal line-height multiplier.
        tv.setLineSpacing((float) (mWidth * 0.01), 1.0f);
        tv.setPadding(0, 0, 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        tv.setTextColor(HGResource.getColor(context, "color_4D4D4D"));

        // The four phrase strings are not shown on their own. They are only searched for in the
        // message to decide which parts to highlight.
        String appPayTips106 = HGResource.getString(context, "hg_platform_app_pay_tips_106");
        String appPayPriceOne = HGResource.getString(context, "hg_platform_app_pay_price_one");
        String appPayPriceTwo = HGResource.getString(context, "hg_platform_app_pay_price_two");
        String appPayPriceThree = HGResource.getString(context, "hg_platform_app_pay_price_three");
        String appPayPriceFour = HGResource.getString(context, "hg_platform_app_pay_price_four");
        // Each placeholder is replaced only when its SDKConfig value is non-empty. Otherwise the
        // literal "{game}" or "{price}" stays in the shown text.
        if (!TextUtils.isEmpty(SDKConfig.getInstance().getAppName())) {
            appPayTips106 = appPayTips106.replace("{game}", SDKConfig.getInstance().getAppName());
        }
        if (!TextUtils.isEmpty(SDKConfig.getInstance().getAppAmount())) {
            // The amount is divided by 100 before display: "600" becomes 6.0 and shows as "6.0",
            // and "1999" becomes 19.99. A non-numeric amount throws NumberFormatException out of
            // the constructor.
            double appAmount = Double.parseDouble(SDKConfig.getInstance().getAppAmount()) / 100;
            appPayTips106 = appPayTips106.replace("{price}", String.valueOf(appAmount));
        }
        SpannableStringBuilder style = new SpannableStringBuilder(appPayTips106);
        // The positions are taken from the text after substitution, so they already account for
        // the inserted name and price. indexOf finds only the first occurrence and returns -1 when
        // the phrase is absent.
        int codeIndexOne = appPayTips106.indexOf(appPayPriceOne);
        int codeIndexTwo = appPayTips106.indexOf(appPayPriceTwo);
        int codeIndexThree = appPayTips106.indexOf(appPayPriceThree);
        int codeIndexFour = appPayTips106.indexOf(appPayPriceFour);
        // The isEmpty check matters because indexOf of an empty string returns 0, which would
        // otherwise pass the >= 0 test. Each span covers exactly the phrase's length from its
        // first position.
        if (!TextUtils.isEmpty(appPayPriceThree) && codeIndexThree >= 0) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")), codeIndexThree, codeIndexThree + appPayPriceThree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD), codeIndexThree, codeIndexThree + appPayPriceThree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(appPayPriceFour) && codeIndexFour >= 0) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")), codeIndexFour, codeIndexFour + appPayPriceFour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD), codeIndexFour, codeIndexFour + appPayPriceFour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(appPayPriceOne) && codeIndexOne >= 0) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")), codeIndexOne, codeIndexOne + appPayPriceOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD), codeIndexOne, codeIndexOne + appPayPriceOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(appPayPriceTwo) && codeIndexTwo >= 0) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")), codeIndexTwo, codeIndexTwo + appPayPriceTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD), codeIndexTwo, codeIndexTwo + appPayPriceTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // These two fixed character ranges are styled whatever the text says. Each is applied only
        // when the text reaches its end index, because setSpan rejects a range past the end of the
        // text. Where they overlap a phrase span, the styles simply stack.
        if (style.length() >= 36) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")), 25, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD), 25, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.length() >= 89) {
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")), 77, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD), 77, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(style);
        // The text view has no vertical rule, so it sits at the top of the inner layout and the
        // button row hangs below it.
        RelativeLayout.LayoutParams tlpp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tlpp.addRule(CENTER_HORIZONTAL);
        layout.addView(tv, tlpp);

        RelativeLayout buttonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(BELOW, tvMsgId);
        // A gap of 5% of mWidth separates the message from the button row.
        layoutParams2.setMargins(0, (int) (mWidth * 0.05), 0, 0);
        buttonLayout.setLayoutParams(layoutParams2);
        layout.addView(buttonLayout);

        Button btnOk = new Button(context);
        btnOk.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // The button is 42% of mWidth wide and its height is a fifth of that width: with mWidth
        // 540 it is 226 by 45 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (mWidth * 0.42), (int) (mWidth * 0.42 * 0.2));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        btnOk.setLayoutParams(layoutParams);
        btnOk.setPadding(0, 0, 0, 0);
        // The background is cleared first, and the drawable set below becomes the only background.
        btnOk.setBackground(null);
        btnOk.setId(mIdOk);
        btnOk.setText(HGResource.getString(context, "hg_platform_confirm"));
        btnOk.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        btnOk.setGravity(Gravity.CENTER);
        // Removing the default state list animator keeps the button from animating its elevation
        // when pressed.
        btnOk.setStateListAnimator(null);
        buttonLayout.addView(btnOk);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCallback is read at click time, so a callback set after the view is shown still
                // receives the click.
                if (mCallback != null) {
                    mCallback.onOk();
                }
            }
        });
    }

    /**
     * Replaces any earlier callback. Passing null makes the confirm button do nothing.
     */
    public void setClickCallback(HGSDKViewClickCallback callback) {
        mCallback = callback;
    }
}
