/*
 * Builds a centered dialog panel whose sizes are all fractions of half the width that
 * ViewHelper.getWidth(context, 1) returns. The constructor builds everything at once: a title bar,
 * then a textured content area holding a success icon, a bold message, a tip line with {name}
 * filled from the constructor argument, and a single button. Children are placed by RelativeLayout
 * rules that point at fixed numeric ids. The button forwards clicks to onOk on whatever callback
 * setClickCallback last stored.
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

/**
 * 未成年人支付弹框
 */
public class HGSDKMinorOrderSuccessView extends RelativeLayout {
    /**
     * Panel width in pixels; every margin, icon and button size below is a fraction of it, so
     * changing it rescales the whole dialog.
     */
    private int mWidth;
    private String mName;
    private int mIdBtnPay;
    private int mIdBtnRefresh;
    private int mIdTop;
    private HGSDKViewClickCallback mCallback;

    public HGSDKMinorOrderSuccessView(Context context, String name) {
        super(context);
        // The BELOW rules refer to these ids and to the literal ids 100 to 102, so the numbers
        // must stay distinct among the children of each parent.
        mIdTop = 99;
        mIdBtnPay = 103;
        mIdBtnRefresh = 104;
        // For example, if getWidth reports 1080 the panel is 540 px wide.
        mWidth = (int) (ViewHelper.getWidth(context, 1) * 0.5);
        mName = name;
        initView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT is a RelativeLayout rule, so it only centers the panel when the parent
        // is a RelativeLayout.
        layoutParams.addRule(CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
    }

    private void initView(Context context) {
        setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_dialog_round_bg"));
        // The content area is placed BELOW the title's id 99, so the title must be a child of this
        // same layout.
        setTopView(context);
        setContentView(context);
    }

    private void setTopView(Context context) {
        RelativeLayout mTitle = new RelativeLayout(context);
        mTitle.setId(mIdTop);
        // Title bar height is 15% of the width, for example 81 px when mWidth is 540.
        addView(mTitle,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(mWidth * 0.15)));
        mTitle.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_bg_top_middle"));
        TextView mText = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        mText.getPaint().setFakeBoldText(true);
        layoutParams.setMargins(0,0,0,0);
        mText.setLayoutParams(layoutParams);
        // sp2Pixel already yields pixels, so the unit is COMPLEX_UNIT_PX to keep the size from
        // being scaled a second time.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,16));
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
        // A 5% margin on every side leaves an inner width of 0.9 × mWidth, for example 27 px
        // margins and a 486 px area when mWidth is 540.
        glassParams.setMargins( (int)(mWidth * 0.05),(int)(mWidth * 0.05),(int)(mWidth * 0.05),(int)(mWidth * 0.05));
        mContent.addView(mGlass,glassParams);

        ImageView mBnt = new ImageView(context);
        // The icon is a square 10% of the width (54 px at 540) and has id 100, which the message
        // below it refers to.
        RelativeLayout.LayoutParams layoutPname = new RelativeLayout.LayoutParams((int)(mWidth * 0.1),(int)(mWidth * 0.1));
        layoutPname.addRule(CENTER_HORIZONTAL);
        mBnt.setId(100);
        mBnt.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_icon_success"));
        mGlass.addView(mBnt,layoutPname);

        TextView mOrderSuccess = new TextView(context);
        mOrderSuccess.setId(101);
        mOrderSuccess.setGravity(Gravity.CENTER);
        mOrderSuccess.setPadding(0,0,0,0);
        mOrderSuccess.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12f));
        mOrderSuccess.setTextColor(HGResource.getColor(context,"color_000000"));
        mOrderSuccess.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mOrderSuccess.setMaxLines(1);
        String mOrderSuccessString = HGResource.getString(context,"hg_platform_app_pay_minor_order_success");
        // If the resource string is empty, the message stays blank but still keeps its place in
        // the vertical chain.
        if(!TextUtils.isEmpty(mOrderSuccessString)) {
            mOrderSuccess.setText(mOrderSuccessString) ;
        }
        RelativeLayout.LayoutParams layoutTitleName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutTitleName.setMargins(0, (int)(mWidth * 0.017),0,0);
        // This starts the chain icon 100 → message 101 → tip 102 → button bar. Each link is 1.7%
        // of the width apart, which truncates to 9 px at 540.
        layoutTitleName.addRule(RelativeLayout.BELOW, 100);
        layoutTitleName.addRule(CENTER_HORIZONTAL);
        mGlass.addView(mOrderSuccess,layoutTitleName);


        TextView mOrderSuccessTips = new TextView(context);
        mOrderSuccessTips.setId(102);
        mOrderSuccessTips.setGravity(Gravity.CENTER);
        mOrderSuccessTips.setPadding(0,0,0,0);
        mOrderSuccessTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,14f));
        mOrderSuccessTips.setTextColor(HGResource.getColor(context,"color_4D4D4D"));


        String mOrderSuccessTipsString = HGResource.getString(context,"hg_platform_app_pay_minor_order_success_tips");

        // The tip is filled only when a name was given; otherwise it stays blank. String.replace
        // swaps every occurrence, so a template "Hi {name}, {name}" with "Ann" becomes "Hi Ann,
        // Ann".
        if(!TextUtils.isEmpty(mName)) {
            mOrderSuccessTipsString  = mOrderSuccessTipsString.replace("{name}",mName);
            if (!TextUtils.isEmpty(mOrderSuccessTipsString)) {
                mOrderSuccessTips.setText(mOrderSuccessTipsString) ;
            }
        }

        // Limited to one line, so a long name makes the tip overflow its single line instead of
        // growing the dialog.
        mOrderSuccessTips.setMaxLines(1);
        RelativeLayout.LayoutParams layoutTip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutTip.setMargins(0, (int)(mWidth * 0.017),0,0);
        layoutTip.addRule(RelativeLayout.BELOW, 101);
        layoutTip.addRule(CENTER_HORIZONTAL);
        mGlass.addView(mOrderSuccessTips,layoutTip);


        RelativeLayout mBtnBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutBar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar sits under the tip (id 102) with a 5% top gap. It spans the full inner width, so
        // the centered button lands in the middle of it.
        layoutBar.addRule(RelativeLayout.BELOW,102);
        layoutBar.setMargins(0,(int)(mWidth * 0.05),0,0);
        mBtnBar.setLayoutParams(layoutBar);
        mGlass.addView(mBtnBar);

        Button mBtnPay= new Button(context);
        mBtnPay.setTextColor(HGResource.getColor(context,"color_FFFFFF"));
        // The button is 42% of the width, and its height is one fifth of that: 226 × 45 px when
        // mWidth is 540.
        RelativeLayout.LayoutParams layoutYes = new RelativeLayout.LayoutParams((int) (mWidth * 0.42),(int) (mWidth * 0.42 * 0.2));
        layoutYes.addRule(CENTER_IN_PARENT);
        layoutYes.setMargins(0,0,0,0);
        mBtnPay.setLayoutParams(layoutYes);
        mBtnPay.setPadding(0,0,0,0);
        mBtnPay.setBackground(null);
        mBtnPay.setId(mIdBtnPay);
        String mOk = HGResource.getString(context,"hg_platform_app_has_paid_game_btn");
        mBtnPay.setText(mOk);
        mBtnPay.setBackgroundResource(HGResource.getDrawableId(context,"hg_sdk_icon_btn_black_ok"));
        mBtnPay.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12f));
        mBtnPay.setGravity(Gravity.CENTER);

        // Removing the state list animator drops the default pressed elevation animation, so only
        // the background drawable shows the button.
        mBtnPay.setStateListAnimator(null);

        mBtnBar.addView(mBtnPay);
        mBtnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read at click time, so setClickCallback may be called after
                // construction. With no callback set, a click does nothing.
                if(mCallback != null) {
                    mCallback.onOk();
                }
            }
        });
    }

    /**
     * Replaces any earlier callback; passing null makes the button inert.
     */
    public void setClickCallback(HGSDKViewClickCallback callback) {
        mCallback = callback;
    }
}
