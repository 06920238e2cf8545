package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

//不防沉迷场景封装的界面，一个按钮
public class HGSDKAppPayUnSplitView extends RelativeLayout {
    /**
     * Dialog with a title bar, a tip text built from a template, and two buttons. mCallback stays
     * null until setClickCallback is called, and clicks before that do nothing.
     */
    private HGSDKViewClickCallback mCallback;
    /**
     * Every size and margin below scales from mWidth, so it has to be set before any layout is
     * built.
     */
    private int mWidth;
    private int mIdTop = 100;
    private int mIdOk =101;
    private int mIdCancel = 102;
    public HGSDKAppPayUnSplitView(Context context) {
        super(context);
        // The dialog is half of what ViewHelper.getWidth reports for a factor of 1.0. For example,
        // 1080 gives mWidth 540.
        mWidth = (int) (ViewHelper.getWidth(context, 1.0F) * 0.5);

        // This must run after mWidth is assigned, because every child size is computed from it.
        initView(context);

        //设置显示在正中间
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                mWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These params only take effect when the parent is a RelativeLayout.
        lp.addRule(CENTER_IN_PARENT);
        this.setLayoutParams(lp);
    }

    private void initView(Context context){
        //设置根布局
        setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_dialog_round_bg"));

        //设置顶部布局
        setTopView(context);

        //设置内容布局
        setContentView(context);
    }

    private void setTopView(Context context){
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The content panel is anchored BELOW this id, so the two must stay in step.
        relativeLayout.setId(mIdTop);
        // The bar height is 15% of mWidth. For 540 that is (int) 81.0 = 81 px.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(mWidth * 0.15));
        addView(relativeLayout, lp);
        relativeLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_middle"));

        //标题
        TextView tv = new TextView(context);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        tv.getPaint().setFakeBoldText(true);
        params.setMargins(0, 0, 0, 0);
        tv.setLayoutParams(params);
        // The size is already converted to pixels, so the PX unit keeps it from being scaled a
        // second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,16));
        tv.setMaxLines(1);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        tv.setText(HGResource.getString(context, "hg_platform_system_notice"));
        relativeLayout.addView(tv);
    }

    private void setContentView(Context context){
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_dialog_bg_texture"));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // BELOW is resolved among the root's children, where the top bar holds mIdTop.
        lp.addRule(BELOW, mIdTop);
        addView(relativeLayout,lp);

        //称之为内容布局
        final RelativeLayout rl = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is a 5% margin on every side. For 540 that is 27 px, which leaves 486 px of inner
        // width for the text and the button row.
        params.setMargins((int)(mWidth * 0.05),(int)(mWidth * 0.05),(int)(mWidth * 0.05),(int)(mWidth * 0.05));
        relativeLayout.addView(rl, params);

        //防沉迷提示内容（1）
        TextView tv4 = new TextView(context);
        // The button row is placed BELOW 101 among rl's children, so this text view must keep this
        // id.
        tv4.setId(101);
        tv4.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Adds extra line spacing of 1% of mWidth (5.4 px for 540) and keeps the multiplier at 1.
        tv4.setLineSpacing((float)(mWidth*0.01), 1);
        tv4.setPadding(0, 0, 0, 0);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12));
        tv4.setTextColor(HGResource.getColor(context,"color_4D4D4D"));

        // The template contains {tips}, {price1} and {price2}, which are filled in below.
        String content = HGResource.getString(context,"hg_platform_app_pay_un_split_tip_content");
        String price1 = HGResource.getString(context,"hg_platform_app_pay_price_one");
        String price2 = HGResource.getString(context,"hg_platform_app_pay_price_three");
        String spitTips = HGResource.getString(context,"hg_platform_app_pay_split_tip_content_tips");

        // If sMinorType is empty, the default tips with price_one and price_three are kept. "lt16"
        // switches to the lt16 tips but keeps the same prices. Any other non-empty value uses the
        // default tips with price_two and price_four.
        if(!TextUtils.isEmpty(SDKConfig.sMinorType)){
            if("lt16".equals(SDKConfig.sMinorType)){
                spitTips = HGResource.getString(context,"hg_platform_app_pay_split_tip_content_lt16_tips");
                price1 = HGResource.getString(context,"hg_platform_app_pay_price_one");
                price2 = HGResource.getString(context,"hg_platform_app_pay_price_three");
            }else {
                //防沉迷用户
                spitTips = HGResource.getString(context,"hg_platform_app_pay_split_tip_content_tips");
                price1 = HGResource.getString(context,"hg_platform_app_pay_price_two");
                price2 = HGResource.getString(context,"hg_platform_app_pay_price_four");
            }
        }

        // The placeholders are replaced before the builder is created, so offsets found in content
        // line up with the builder text.
        content = content.replace("{tips}", spitTips);
        content = content.replace("{price1}", price1);
        content = content.replace("{price2}", price2);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        //获取小时和时间的真实文本
        String time1 = HGResource.getString(context,"hg_platform_app_pay_time_one");
        String time2 = HGResource.getString(context,"hg_platform_app_pay_time_two");

        // indexOf returns only the first match, so a repeated word is highlighted once. A missing
        // word gives -1. An empty string would give 0, which is why each block also checks
        // isEmpty.
        int startTime1 = content.indexOf(time1);
        int startTime2 = content.indexOf(time2);

        int startPrice1 = content.indexOf(price1);
        int startPrice2 = content.indexOf(price2);

        //设置时间颜色
        if (!TextUtils.isEmpty(time1) && startTime1 >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(HGResource.getColor(context,"color_text_accent"));
            stringBuilder.setSpan(colorSpan, startTime1, startTime1 + time1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            stringBuilder.setSpan(styleSpan, startTime1, startTime1 + time1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置时间颜色
        if (!TextUtils.isEmpty(time2) && startTime2 >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(HGResource.getColor(context,"color_text_accent"));
            stringBuilder.setSpan(colorSpan, startTime2, startTime2 + time2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            stringBuilder.setSpan(styleSpan, startTime2, startTime2 + time2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置金额颜色
        if (!TextUtils.isEmpty(price1) && startPrice1 >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(HGResource.getColor(context,"color_text_accent"));
            stringBuilder.setSpan(colorSpan, startPrice1, startPrice1 + price1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            stringBuilder.setSpan(styleSpan, startPrice1, startPrice1 + price1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置金额颜色
        if (!TextUtils.isEmpty(price2) && startPrice2 >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(HGResource.getColor(context,"color_text_accent"));
            stringBuilder.setSpan(colorSpan, startPrice2, startPrice2 + price2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            stringBuilder.setSpan(styleSpan, startPrice2, startPrice2 + price2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置提示文字颜色
        String tipsContent = HGResource.getString(context,"hg_platform_app_pay_price_tips_three");
        int startTipsContent = content.indexOf(tipsContent);
        if (!TextUtils.isEmpty(tipsContent) && startTipsContent >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(HGResource.getColor(context,"color_9B9B9B"));
            stringBuilder.setSpan(colorSpan, startTipsContent, startTipsContent + tipsContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置提示颜色
        int startSpitTip = content.indexOf(spitTips);
        if (!TextUtils.isEmpty(spitTips) && startSpitTip >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(HGResource.getColor(context,"color_text_accent"));
            stringBuilder.setSpan(colorSpan, startSpitTip, startSpitTip + spitTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            stringBuilder.setSpan(styleSpan, startSpitTip, startSpitTip + spitTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv4.setText(stringBuilder);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(CENTER_HORIZONTAL);
        rl.addView(tv4,params2);

        //按钮布局
        final RelativeLayout rl2 = new RelativeLayout(context);
        LayoutParams llxxParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This places the button row under the tip text with a gap of 5% of mWidth.
        llxxParams.addRule(BELOW, 101);
        llxxParams.setMargins(0,(int)(mWidth * 0.05),0,0);
        rl2.setLayoutParams(llxxParams);
        rl.addView(rl2);

        //同意按钮
        Button btnOk = new Button(context);
        btnOk.setTextColor(HGResource.getColor(context,"color_FFFFFF"));
        LayoutParams okParams = new LayoutParams(
                ((int)(mWidth * 0.42)), ((int)(mWidth * 0.42*0.2)));
        // The confirm button sits on the right and the refuse button on the left of the row.
        okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okParams.setMargins(0,0,0,0);
        btnOk.setLayoutParams(okParams);
        btnOk.setPadding(0,0,0,0);
        btnOk.setBackground(null);
        btnOk.setId(mIdOk);
        btnOk.setText(HGResource.getString(context,"hg_platform_app_pay_protocol_btn_ok"));
        btnOk.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12));
        btnOk.setGravity(Gravity.CENTER);

        //取消按钮
        Button btnCancel = new Button(context);
        btnCancel.setTextColor(HGResource.getColor(context,"color_4D4D4D"));
        LayoutParams cancelParams = new LayoutParams(
                ((int)(mWidth * 0.42)), ((int)(mWidth * 0.42*0.2)));
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelParams.setMargins(0,0,0,0);
        btnCancel.setLayoutParams(cancelParams);
        btnCancel.setId(mIdCancel);
        btnCancel.setText(HGResource.getString(context,"hg_platform_refuse"));
        btnCancel.setPadding(0,0,0,0);
        btnCancel.setBackground(null);
        btnCancel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12));
        btnCancel.setGravity(Gravity.CENTER);
        // Setting null drops the button's default press animation, so the only pressed look comes
        // from the background drawable.
        btnCancel.setStateListAnimator(null);
        btnOk.setStateListAnimator(null);

        rl2.addView(btnOk);
        rl2.addView(btnCancel);

        // mCallback is read at click time, so a callback set after construction still receives
        // clicks.
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallback != null){
                    mCallback.onOk();
                }
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallback != null){
                    mCallback.onCancel();
                }
            }
        });

    }

    public void setClickCallback(HGSDKViewClickCallback callback){
        this.mCallback = callback;
    }
}
