/*
 * Builds a payment-success dialog entirely in code: a titled top bar over a textured body that
 * holds a success icon, a line naming the app and one button. The constructor sets mWidth first,
 * and initView then runs setTopView and setContentView. Every child size and margin is a fraction
 * of mWidth. A button click goes to the HGSDKViewClickCallback most recently passed to
 * setClickCallback, which can be set at any time after construction because the listener reads the
 * field on each click.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

public class HGSDKAppPaySuccessView extends RelativeLayout {

    /**
     * Dialog width in pixels, half of ViewHelper.getWidth(context, 1f). It must be assigned before
     * initView runs, because every child dimension is scaled from it and a zero here would shrink
     * all of them to nothing.
     */
    private int mWidth;
    /**
     * Ids that RelativeLayout rules use as anchors; mIdTop lets the body be placed below the title
     * bar.
     */
    private int mIdBtnPay = 103;
    private int mIdBtnRefresh = 104;
    private int mIdTop = 99;

    /**
     * Stays null until setClickCallback is called, and in that state button clicks do nothing.
     */
    private HGSDKViewClickCallback mCallback;

    public HGSDKAppPaySuccessView(Context context) {
        super(context);
        // Example: if getWidth returns 1080, mWidth is 540, the top bar is 81 px high, the body
        // margins are 27 px, the icon is 54 px square and the button is 226 px wide.
        mWidth = ((int) (ViewHelper.getWidth(context, 1f) * 0.5));
        initView(context);

        // These params only centre the dialog when its parent is a RelativeLayout. The width is
        // fixed at mWidth and the height follows the content.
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
        // The bar height is 15% of mWidth, so it scales with the dialog rather than with the title
        // text.
        addView(topLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (mWidth * 0.15)));
        topLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_middle"));

        TextView title = new TextView(context);
        RelativeLayout.LayoutParams tla = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tla.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.getPaint().setFakeBoldText(true);

        tla.setMargins(0, 0, 0, 0);
        title.setLayoutParams(tla);
        // Utils.sp2Pixel converts the size to pixels, and it is applied with COMPLEX_UNIT_PX so it
        // is not scaled a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16));
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        title.setText(HGResource.getString(context, "hg_platform_system_notice"));
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        topLayout.addView(title);

    }

    private void setContentView(Context context) {
        RelativeLayout parcelLayout = new RelativeLayout(context);
        parcelLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placing the body BELOW mIdTop works only because topLayout was given that id in
        // setTopView.
        rlp.addRule(RelativeLayout.BELOW, mIdTop);
        addView(parcelLayout, rlp);

        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 5% inset of mWidth on every side separates the content from the textured background.
        layoutParams1.setMargins((int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05), (int) (mWidth * 0.05));
        parcelLayout.addView(layout, layoutParams1);

        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (mWidth * 0.1), (int) (mWidth * 0.1));
        layoutParams2.addRule(CENTER_HORIZONTAL);
        // The ids 100 and 101 are resolved by the inner layout that holds the icon, the text and
        // the button row, so they only need to differ within that layout.
        int iconId = 100;
        iv.setId(iconId);
        iv.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_success"));
        layout.addView(iv, layoutParams2);

        TextView tv = new TextView(context);
        int tvRefreshId = 101;
        tv.setId(tvRefreshId);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 0, 0, 0);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        tv.setTextColor(HGResource.getColor(context, "color_000000"));
        tv.setMaxLines(1);
        String gameName = SDKConfig.getInstance().getAppName();
        // If the app name is empty, the text view gets no text but still takes its place between
        // the icon and the button.
        if (!TextUtils.isEmpty(gameName)) {
            // Example: a 25-character name keeps its first 20 characters plus "...", which gives
            // 23 characters.
            if (gameName.length() > 20) {
                gameName = gameName.substring(0, 20) + "...";
            }
            // Every literal "game" in the resource string is replaced with the name. The result is
            // set only when it is non-empty.
            String title = HGResource.getString(context, "hg_platform_app_has_paid_game_title").replace("game", gameName);
            if (!TextUtils.isEmpty(title)) {
                tv.setText(title);
            }
        }
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(0, (int) (mWidth * 0.017), 0, 0);
        layoutParams3.addRule(BELOW, iconId);
        layoutParams3.addRule(CENTER_HORIZONTAL);
        layout.addView(tv, layoutParams3);

        RelativeLayout buttonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.addRule(BELOW, tvRefreshId);
        layoutParams4.setMargins(0, (int) (mWidth * 0.05), 0, 0);
        buttonLayout.setLayoutParams(layoutParams4);
        layout.addView(buttonLayout);

        Button btnPay = new Button(context);
        btnPay.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // The button is 42% of mWidth wide, and its height comes from
        // HGResource.getDisplaySize(context, 90).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (mWidth * 0.42), HGResource.getDisplaySize(context, 90));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        btnPay.setLayoutParams(layoutParams);
        btnPay.setPadding(0, 0, 0, 0);
        // The background is cleared and then replaced by the drawable set below, so that drawable
        // is the only background.
        btnPay.setBackground(null);
        btnPay.setId(mIdBtnPay);
        btnPay.setText(HGResource.getString(context, "hg_platform_app_has_paid_game_btn"));
        btnPay.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        btnPay.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        btnPay.setGravity(Gravity.CENTER);
        // Removing the state list animator drops the default pressed-state elevation animation, so
        // the button draws flat on its drawable.
        btnPay.setStateListAnimator(null);
        buttonLayout.addView(btnPay);
        btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onOk();
                }
            }
        });

    }


    /**
     * The click listener reads mCallback on each click, so calling this again replaces the target
     * of later clicks.
     */
    public void setClickCallback(HGSDKViewClickCallback callback) {
        mCallback = callback;
    }
}
