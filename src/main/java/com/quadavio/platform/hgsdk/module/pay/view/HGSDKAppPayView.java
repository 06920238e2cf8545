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

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * Dialog showing a caller-supplied title and tips, with a pay button, a refresh button and a close
 * area in the title bar. Clicks go to the callback set through setClickCallback.
 */
public class HGSDKAppPayView extends RelativeLayout {
    private HGSDKViewClickCallback mCallback;
    private int mWidth;
    private int mIdTop = 99;
    private int mIdBtnPay = 103;
    private int mIdBtnRefresh = 104;
    private String mTips,mTitle;
    /**
     * title and tips may be null or empty. In that case the matching text view is left without
     * text.
     */
    public HGSDKAppPayView(Context context,String title,String tips) {
        super(context);
        // Same sizing as the other dialog. For a reported width of 1080, mWidth is 540 and
        // everything below scales from it.
        mWidth = (int) (ViewHelper.getWidth(context, 1.0F) * 0.5);
        mTips = tips;
        mTitle = title;

        // This must run after mTitle and mTips are stored, because the content views read them.
        initView(context);

        //设置显示在正中间
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        relativeLayout.setId(mIdTop);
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
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,18));
        tv.setMaxLines(1);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        tv.setText(HGResource.getString(context, "hg_platform_system_notice"));
        relativeLayout.addView(tv);

        //关闭按钮
        RelativeLayout rl = new RelativeLayout(context);
        // The close target is the whole container, not just the icon, which makes the tappable
        // area larger.
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null){
                    mCallback.onClose();
                }
            }
        });
        ImageView iv = new ImageView(context);
        iv.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_icon_close"));
        // The icon is 8% of mWidth (43 px for 540) and is centred in a container 20% wide (108 px)
        // that spans the full bar height.
        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams((int)(mWidth * 0.08), (int)(mWidth * 0.08));
        rlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(rlLp);

        LayoutParams params2 = new LayoutParams((int)(mWidth * 0.2), ViewGroup.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.setMargins(0,0,0,0);
        rl.setLayoutParams(params2);
        // The close container takes its id from the resource table instead of the small literal
        // ids used elsewhere.
        rl.setId(R.id.hg_login_view_button_cancel);
        rl.addView(iv);
        relativeLayout.addView(rl);
    }

    private void setContentView(Context context){
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_dialog_bg_texture"));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(BELOW, mIdTop);
        addView(relativeLayout,lp);

        //称之为内容布局
        final RelativeLayout rl = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int)(mWidth * 0.05),(int)(mWidth * 0.05),(int)(mWidth * 0.05),(int)(mWidth * 0.05));
        relativeLayout.addView(rl, params);

        //！图标提示
        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams((int)(mWidth * 0.1), (int)(mWidth * 0.1));
        rlLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The content views chain downward: the icon (100), then the title BELOW 100 (101), then
        // the tips BELOW 101 (102), then the buttons BELOW 102.
        iv.setId(100);
        iv.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_icon_warning"));
        rl.addView(iv,rlLp);

        //标题
        TextView tv3 = new TextView(context);
        tv3.setId(101);
        tv3.setGravity(Gravity.CENTER);
        tv3.setPadding(0, 0, 0, 0);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,14));
        tv3.setTextColor(HGResource.getColor(context,"color_000000"));
        tv3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The title and tips are each limited to one line, so longer text is cut off.
        tv3.setMaxLines(1);
        if(!TextUtils.isEmpty(mTitle)){
            tv3.setText(mTitle);
        }

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap is 1.7% of mWidth. For 540 that is (int) 9.18 = 9 px.
        params2.setMargins(0,((int)(mWidth * 0.017)),0,0);
        params2.addRule(BELOW, 100);
        params2.addRule(CENTER_HORIZONTAL);
        rl.addView(tv3,params2);

        //防沉迷提示内容（1）
        TextView tv4 = new TextView(context);
        tv4.setId(102);
        tv4.setGravity(Gravity.CENTER);
        tv4.setPadding(0, 0, 0, 0);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,14));
        tv4.setTextColor(HGResource.getColor(context,"color_4D4D4D"));
        tv4.setMaxLines(1);
        if(!TextUtils.isEmpty(mTips)){
            tv4.setText(mTips);
        }

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.setMargins(0,(int)(mWidth * 0.017),0,0);
        params3.addRule(BELOW, 101);
        params3.addRule(CENTER_HORIZONTAL);
        rl.addView(tv4,params3);

        //按钮布局
        final RelativeLayout rl2 = new RelativeLayout(context);
        LayoutParams llxxParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llxxParams.addRule(BELOW, 102);
        llxxParams.setMargins(0,(int)(mWidth * 0.05),0,0);
        rl2.setLayoutParams(llxxParams);
        rl.addView(rl2);

        //支付按钮
        Button btnPay = new Button(context);
        btnPay.setTextColor(HGResource.getColor(context,"color_FFFFFF"));
        LayoutParams payParams = new LayoutParams(
                ((int)(mWidth * 0.438)), ((int)(mWidth * 0.438*0.22)));
        payParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        payParams.setMargins(0,0,0,0);
        btnPay.setLayoutParams(payParams);
        btnPay.setPadding(0,0,0,0);
        btnPay.setBackground(null);
        btnPay.setId(mIdBtnPay);
        btnPay.setText(HGResource.getString(context,"hg_platform_app_pay_btn_pay"));
        btnPay.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        btnPay.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,14));
        btnPay.setGravity(Gravity.CENTER);

        //刷新按钮
        Button btnNo = new Button(context);
        btnNo.setTextColor(HGResource.getColor(context,"color_4D4D4D"));
        LayoutParams noParams = new LayoutParams(
                ((int)(mWidth * 0.438)), ((int)(mWidth * 0.438*0.22)));
        noParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        noParams.setMargins(0,0,0,0);
        btnNo.setLayoutParams(noParams);
        btnNo.setId(mIdBtnRefresh);
        btnNo.setText(HGResource.getString(context,"hg_platform_app_pay_btn_refresh"));
        btnNo.setPadding(0,0,0,0);
        btnNo.setBackground(null);
        btnNo.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,14));
        btnNo.setGravity(Gravity.CENTER);
        btnNo.setStateListAnimator(null);
        btnPay.setStateListAnimator(null);

        rl2.addView(btnPay);
        rl2.addView(btnNo);

        btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallback != null){
                    mCallback.onOk();
                }
                // The flag is set even when no callback is registered. It is set after onOk
                // returns, so onOk still sees the previous value.
                SDKConst.PaidApp.clickPayApp = true;
            }
        });
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallback != null){
                    // Refresh only notifies the callback and leaves clickPayApp unchanged.
                    mCallback.onRefresh();
                }
            }
        });
    }

    public void setClickCallback(HGSDKViewClickCallback callback){
        this.mCallback = callback;
    }
}
