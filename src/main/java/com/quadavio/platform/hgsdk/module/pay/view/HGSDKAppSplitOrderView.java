/*
 * Builds a centered dialog panel that lists the split app orders held in the static
 * SDKConfig.mMinorAppOrderList, each row showing a name, a price in yuan and a status label, under
 * a warning icon and a notice text with a live countdown. The constructor does all layout and
 * starts a one-second countdown that decrements the shared SDKConfig.sEndTime and redraws the
 * notice through refreshTime. When the count drops below zero or the timer finishes, the timeout
 * callback runs unless SDKConst.PaidApp.clickSlitAppOrder is set. Lists of more than four orders
 * go into a fixed-height ScrollView whose top and bottom overlays are switched while the user
 * drags. User actions reach HGSDKViewClickCallback: close, pay on rows with status 0, and refresh
 * from the link inside the notice; cancel stops the countdown.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.callback.HGSDKMinorOrderTimeOut;
import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;
import com.quadavio.platform.hgsdk.utils.CountDownTimerTool;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.text.DecimalFormat;

/**
 * @说明 子订单支付界面
 */
public class HGSDKAppSplitOrderView extends RelativeLayout {

    private static String TAG = "HGSDKAppSplitOrderView";

    /**父布局宽度*/
    private int mWidth;

    /**顶部view的id*/
    private int mIdTop = 99;

    /**支付按钮的id*/
    private int mIdBtnPay = 103;
    /**刷新按钮*/
    private int mIdBtnRefresh = 104;

    /**
     * Receives onClose from the close button, onPay from status labels of rows with status 0, and
     * onRefresh from the link span in the notice. Every handler null-checks it when the event
     * happens, so it can be set after construction.
     */
    private HGSDKViewClickCallback mCallback;

    /**定时器*/
    private CountDownTimerTool.CountDownTimerUtils loginCountDownTimer;

    /**
     * Called when the countdown runs out, from either the tick path or onFinish, and only while
     * SDKConst.PaidApp.clickSlitAppOrder is false.
     */
    private HGSDKMinorOrderTimeOut mTimeOutCallback;

    /**
     * Notice text created by whichever list branch runs (inline or scrolling). refreshTime
     * rewrites it on every tick, so it must exist before the first refreshTime call.
     */
    private TextView tvContent;

    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    private void error(String msg, Throwable tr) {
        ULog.e(TAG, msg, tr);
    }

    /**
     * @说明 子订单支付界面
     */
    public HGSDKAppSplitOrderView(Context context) {
        super(context);

        // Every size in this view is a fraction of mWidth, half of ViewHelper.getWidth(context,
        // 1). For example, with mWidth 800 the top bar is 120px tall and the scroll area is 480px.
        mWidth = (int) (ViewHelper.getWidth(context, 1)*0.5);
        // setContentView sizes the timer from sStartTime, so this copy must happen before
        // initView. Because sEndTime is static, a newly built view resumes from whatever remains
        // of the shared count instead of restarting it.
        SDKConfig.sStartTime = SDKConfig.sEndTime;
        // Runs after mWidth is set, because all child sizes are derived from it.
        initView(context);
        // The panel is mWidth wide, as tall as its content, and centered in a RelativeLayout
        // parent.
        RelativeLayout.LayoutParams wrapfill = new RelativeLayout.LayoutParams(
                mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrapfill.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(wrapfill);
    }

    /**
     * 布局
     */
    private void initView(Context context){
        // Clears existing children so the layout is always built from an empty view.
        removeAllViews();
        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        // The top bar must be added first: the content block is positioned BELOW its id (mIdTop,
        // 99).
        setTopView(context);
        setContentView(context);
    }

    /**
     * 头部的布局
     */
    private void setTopView(Context context){

        RelativeLayout rlTop = new RelativeLayout(context);
        // The id lets setContentView place the content block with a BELOW rule; the bar itself is
        // 15% of mWidth tall.
        rlTop.setId(mIdTop);
        RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mWidth*0.15));
        addView(rlTop, paramsTop);
        rlTop.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_middle"));

        TextView title = new TextView(context);
        RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleP.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.getPaint().setFakeBoldText(true); //加粗

        titleP.setMargins(0, 0, 0, 0);
        title.setLayoutParams(titleP);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16));
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        title.setText(HGResource.getString(context, "hg_platform_system_notice"));
        rlTop.addView(title);

        //关闭按钮
        RelativeLayout cancelButton = new RelativeLayout(context);
        // Only forwards onClose. The view neither removes itself nor stops its countdown here, so
        // the callback owner has to call cancel.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null){

                    mCallback.onClose();
                }
            }
        });
        ImageView ivClose = new ImageView(context);
        ivClose.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));
        RelativeLayout.LayoutParams bCloseClick = new RelativeLayout.LayoutParams((int) (mWidth*0.08), (int) (mWidth*0.08));
        bCloseClick.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivClose.setLayoutParams(bCloseClick);
        // The touch area is 20% of mWidth wide and spans the full bar height, much larger than the
        // 8% icon centered inside it.
        RelativeLayout.LayoutParams cancelPamras = new RelativeLayout.LayoutParams((int) (mWidth*0.2), RelativeLayout.LayoutParams.MATCH_PARENT);
        cancelPamras.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelPamras.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelPamras.setMargins(0, 0, 0, 0);
        cancelButton.setLayoutParams(cancelPamras);
        cancelButton.setId(R.id.hg_login_view_button_cancel);
        cancelButton.addView(ivClose);
        rlTop.addView(cancelButton);
    }

    /**
     * 中间内容的布局
     */
    private void setContentView(final Context context){

        //布局
        RelativeLayout rlContent = new RelativeLayout(context);
        rlContent.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        RelativeLayout.LayoutParams paramsContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Relies on rlTop carrying id mIdTop, so the content starts right below the title bar.
        paramsContent.addRule(RelativeLayout.BELOW, mIdTop);
        addView(rlContent, paramsContent);

        //中间的内容布局
        RelativeLayout rlList = new RelativeLayout(context);
        RelativeLayout.LayoutParams params1;
        if(SDKConfig.mMinorAppOrderList.size() > 3) {
            params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }else{
            params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // Side and bottom margins of 5% of mWidth inset the list from the textured background.
        params1.setMargins((int) (mWidth*0.05), 0, (int) (mWidth*0.05), (int) (mWidth*0.05));
        rlContent.addView(rlList, params1);

        //超过4个item时使用滑动视图
        if(SDKConfig.mMinorAppOrderList.size() > 4){
            setScrollView(context, rlList);
        }else {
            //设置警告的图标
            ImageView ivWarning = new ImageView(context);
            RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
                    (int) (mWidth * 0.1),
                    (int) (mWidth * 0.1));
            ivParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivParams.setMargins(0, (int) (mWidth * 0.05), 0, 0);
            // Ids 100 and 101 only anchor the BELOW rules inside rlList: icon, then notice, then
            // rows.
            ivWarning.setId(100);
            ivWarning.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_warning"));
            rlList.addView(ivWarning, ivParams);

            tvContent = new TextView(context);
            tvContent.setId(101);
            tvContent.setGravity(Gravity.LEFT|Gravity.CENTER);
            tvContent.setPadding(0, 0, 0, 0);
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
            tvContent.setTextColor(HGResource.getColor(context, "color_000000"));
            //设置字体加粗
            Typeface heiTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            tvContent.setTypeface(heiTypeface);
            // tvContent has been created just above, as refreshTime requires. It passes
            // milliseconds, and refreshTime divides back to seconds.
            refreshTime(context, SDKConfig.sEndTime * 1000);

            RelativeLayout.LayoutParams warningParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            warningParams.setMargins(0, (int) (mWidth * 0.017), 0, (int) (mWidth * 0.017));
            warningParams.addRule(RelativeLayout.BELOW, 100);
            warningParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlList.addView(tvContent, warningParams);

            //添加数据
            LinearLayout llList = new LinearLayout(context);
            RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            listParams.addRule(RelativeLayout.BELOW, 101);

            llList.setOrientation(LinearLayout.VERTICAL);//设置线性布局排列方向
            rlList.addView(llList, listParams);

            // Every order becomes one fixed-height row, 7% of mWidth tall, in list order.
            for (int i = 0; i < SDKConfig.mMinorAppOrderList.size(); i++) {
                final MinorAppOrder order = SDKConfig.mMinorAppOrderList.get(i);
                log(order.getName());
                //布局本身
                RelativeLayout rlItem = new RelativeLayout(context);
                rlItem.setBackground(ViewHelper.getRoundDrawable((int) (mWidth*0.06), HGResource.getColor(context, "color_FFF5F6FA")));
                LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (mWidth*0.07));
                // Every row except the last gets a bottom gap. With 3 orders, i = 0 and 1 satisfy
                // i <= 1 and get the 2% margin; i = 2 gets none.
                if(i<=SDKConfig.mMinorAppOrderList.size()-2) {
                    rlParams.setMargins(0, 0, 0, (int) (mWidth * 0.02));
                }else{
                    rlParams.setMargins(0, 0, 0, 0);
                }
                llList.addView(rlItem, rlParams);

                //游戏名称
                TextView tvName = new TextView(context);
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
                tvName.setGravity(Gravity.LEFT|Gravity.CENTER);
                tvName.setPadding(0, 0, 0, 0);
                tvName.setMaxWidth((int) (mWidth*0.56));
                tvName.setMaxLines(1);
                tvName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                tvName.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
                // A null or empty name leaves the label blank instead of showing text.
                if(order != null) {
                    String name = order.getName();
                    if (!TextUtils.isEmpty(name))
                        tvName.setText(name);
                }
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                nameParams.setMargins((int) (mWidth*0.02), 0, 0, 0);
                rlItem.addView(tvName, nameParams);

                //金额
                TextView tvAmount = new TextView(context);
                tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
                tvAmount.setGravity(Gravity.LEFT|Gravity.CENTER);
                tvAmount.setPadding(0, 0, 0, 0);
                tvAmount.setTextColor(HGResource.getColor(context, "color_000000"));
                if(order != null) {
                    // The amount is in cents: 1999 becomes 19.99 and formats as "¥19.99", while
                    // 500 becomes 5.0 and formats as "¥5", because the optional # digits drop
                    // trailing zeros.
                    int payAmount = order.getAmount();
                    DecimalFormat df = new DecimalFormat("¥##.##");
                    double payPrice = (long) payAmount / 100.0;
                    String price = df.format(payPrice);
                    log("price++++++++++" + price);
                    tvAmount.setText(price);
                }

                RelativeLayout.LayoutParams amountParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                amountParams.addRule(RelativeLayout.CENTER_VERTICAL);
                amountParams.setMargins(0, 0, (int) (mWidth*0.02), 0);

                //状态
                TextView tvStatus = new TextView(context);
                // Every row reuses id 200. RelativeLayout resolves LEFT_OF among siblings in the
                // same parent, so each amount binds to its own row's status label.
                tvStatus.setId(200);
                tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
                tvStatus.setGravity(Gravity.CENTER);
                tvStatus.setPadding(0, 0, 0, 0);
                tvStatus.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
                RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
                    (int) (mWidth*0.15), RelativeLayout.LayoutParams.MATCH_PARENT);
                statusParams.addRule(RelativeLayout.CENTER_VERTICAL);
                statusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if(order != null) {
                    int orderStatus = order.getStatus();
                    // Status 1 shows the bought label with the success background. Any other
                    // value, including unknown ones, shows the pay label with the failed
                    // background.
                    if (orderStatus == 1) {
                        tvStatus.setText("已购买");
                        tvStatus.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_app_pay_status_success"));
                    } else {
                        tvStatus.setText("去支付");
                        tvStatus.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_app_pay_status_failed"));
                    }
                }
                rlItem.addView(tvStatus, statusParams);
                // The amount sits just left of the status label, so long names are capped at 56%
                // of mWidth and ellipsized to leave room for it.
                amountParams.addRule(RelativeLayout.LEFT_OF, 200);
                rlItem.addView(tvAmount, amountParams);

                //点击事件
                tvStatus.setOnClickListener(payClickListener(order));
            }
        }

        //添加倒计时
        loginCountDownTimer = new CountDownTimerTool.CountDownTimerUtils(SDKConfig.sStartTime*1000+50, 1000L,
                new CountDownTimerTool.CountDownTimerCallback() {
                    // Fires every 1000 ms over a total of sStartTime seconds plus 50 ms; for
                    // example, sStartTime 120 gives a 120050 ms run.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Decrements the static counter, not a local one. Any other instance whose
                        // timer is still running subtracts from the same value.
                        SDKConfig.sEndTime -= 1;
                        // Below zero, the notice is no longer redrawn, so it keeps the last time
                        // it showed, and the timeout path runs instead.
                        if(SDKConfig.sEndTime < 0){

                            // The timeout is suppressed once SDKConst.PaidApp.clickSlitAppOrder is
                            // true.
                            if(!SDKConst.PaidApp.clickSlitAppOrder && mTimeOutCallback != null){
                                mTimeOutCallback.onTimeOut();
                            }

                        }else {
                            log("++++++++++++++"+ SDKConfig.sEndTime);
                            // Converts the remaining seconds to milliseconds for refreshTime; for
                            // example, 65 gives 65000, shown as "00:01:05".
                            refreshTime(context, SDKConfig.sEndTime * 1000);
                        }
                    }

                    // Uses the same guard as the tick path, so one countdown can reach onTimeOut
                    // from both a negative tick and onFinish.
                    @Override
                    public void onFinish() {
                        if(!SDKConst.PaidApp.clickSlitAppOrder && mTimeOutCallback != null){
                            mTimeOutCallback.onTimeOut();
                        }

                    }
                });
        // The timer starts during construction and stops only when it finishes or when cancel is
        // called.
        loginCountDownTimer.start();

    }
    /**
     * 设置滑动视图
     * */
    private void setScrollView(final Context context, final RelativeLayout rlList){
        // The scroll area has a fixed height of 60% of mWidth, whatever the number of orders.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams scrollParms = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mWidth*0.6));
        rlList.addView(scrollView, scrollParms);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(linearLayout, lParams);

        // An empty strip 5% of mWidth tall spaces the warning icon away from the top overlay.
        LinearLayout tempLayout = new LinearLayout(context);
        LinearLayout.LayoutParams tempLr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (mWidth*0.05));
        linearLayout.addView(tempLayout, tempLr);

        //设置警告的图标
        ImageView ivWarning = new ImageView(context);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams((int) (mWidth*0.1), (int) (mWidth*0.1));
        ivWarning.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_warning"));
        linearLayout.addView(ivWarning, ivParams);

        // Id 101 has no effect inside the LinearLayout; the notice follows the icon in add order.
        tvContent = new TextView(context);
        tvContent.setId(101);
        tvContent.setGravity(Gravity.LEFT|Gravity.CENTER);
        tvContent.setPadding(0, 0, 0, 0);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        tvContent.setTextColor(HGResource.getColor(context, "color_000000"));
        //设置字体加粗
        Typeface heiTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        tvContent.setTypeface(heiTypeface);
        // Initial render with the current shared count, the same as in the inline branch.
        refreshTime(context, SDKConfig.sEndTime * 1000);

        // The notice is narrowed to 67% of mWidth and centered by the parent's CENTER_HORIZONTAL
        // gravity.
        LinearLayout.LayoutParams warninParams = new LinearLayout.LayoutParams((int) (mWidth*0.67), LinearLayout.LayoutParams.WRAP_CONTENT);
        warninParams.setMargins(0, (int) (mWidth*0.017), 0, (int) (mWidth*0.017));
        linearLayout.addView(tvContent, warninParams);

        //添加数据
        log("+++++++++++"+ SDKConfig.mMinorAppOrderList.size());
        // Builds rows the same way as the inline branch, but inside the scrolling LinearLayout.
        for (int i = 0; i < SDKConfig.mMinorAppOrderList.size(); i++) {
            final MinorAppOrder order = SDKConfig.mMinorAppOrderList.get(i);
            log("+++++++++++"+order.getName());
            //布局本身
            RelativeLayout rlItem = new RelativeLayout(context);
            rlItem.setBackground(ViewHelper.getRoundDrawable((int) (mWidth*0.06), HGResource.getColor(context, "color_FFF5F6FA")));
            LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (mWidth*0.07));
            // Every row but the last gets the 2% bottom gap, as in the inline list.
            if(i<=SDKConfig.mMinorAppOrderList.size()-2) {
                rlParams.setMargins(0, 0, 0, (int) (mWidth * 0.02));
            }else{
                rlParams.setMargins(0, 0, 0, 0);
            }
            linearLayout.addView(rlItem, rlParams);

            //游戏名称
            TextView tvName = new TextView(context);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
            tvName.setGravity(Gravity.LEFT|Gravity.CENTER);
            tvName.setPadding(0, 0, 0, 0);
            tvName.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
            tvName.setMaxWidth((int) (mWidth*0.56));
            tvName.setMaxLines(1);
            tvName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            if(order != null) {
                String name = order.getName();
                if (!TextUtils.isEmpty(name))
                    tvName.setText(name);
            }

            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
            nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nameParams.setMargins((int) (mWidth*0.02), 0, 0, 0);
            rlItem.addView(tvName, nameParams);

            //金额
            TextView tvAmount = new TextView(context);
            tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
            tvAmount.setGravity(Gravity.LEFT|Gravity.CENTER);
            tvAmount.setPadding(0, 0, 0, 0);
            tvAmount.setTextColor(HGResource.getColor(context, "color_000000"));
            // Same cents-to-yuan formatting as the inline rows: 1050 shows as "¥10.5".
            if(order != null) {
                int payAmount = order.getAmount();
                DecimalFormat df = new DecimalFormat("¥##.##");
                double payPrice = (long) payAmount / 100.0;
                String price = df.format(payPrice);
                tvAmount.setText(price);
            }
            RelativeLayout.LayoutParams amountParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            amountParams.addRule(RelativeLayout.CENTER_VERTICAL);
            amountParams.setMargins(0, 0, (int) (mWidth*0.02), 0);

            TextView tvStatus = new TextView(context);
            // The duplicated id 200 is scoped to each row's RelativeLayout, so the amount's
            // LEFT_OF rule finds its own label.
            tvStatus.setId(200);
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
            tvStatus.setGravity(Gravity.CENTER);
            tvStatus.setPadding(0, 0, 0, 0);
            tvStatus.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
            RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams((int) (mWidth*0.15), RelativeLayout.LayoutParams.MATCH_PARENT);
            statusParams.addRule(RelativeLayout.CENTER_VERTICAL);
            statusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if(order != null) {
                int orderStatus = order.getStatus();
                if (orderStatus == 1) {
                    tvStatus.setText("已购买");
                    tvStatus.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_app_pay_status_success"));
                } else {
                    tvStatus.setText("去支付");
                    tvStatus.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_app_pay_status_failed"));
                }
            }
            rlItem.addView(tvStatus, statusParams);

            amountParams.addRule(RelativeLayout.LEFT_OF, 200);
            rlItem.addView(tvAmount, amountParams);

            //点击事件
            tvStatus.setOnClickListener(payClickListener(order));
        }

        //底部的提示
        RelativeLayout rlBlow = new RelativeLayout(context);
        // rlBlow is pushed down 56% of mWidth, so it overlaps the bottom edge of the 60% scroll
        // area. With mWidth 1000 it spans 560 to 630px while the scroll view spans 0 to 600px.
        RelativeLayout.LayoutParams blowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mWidth*0.07));
        blowParams.setMargins(0, (int) (mWidth*0.56), 0, 0);
        rlList.addView(rlBlow, blowParams);

        LinearLayout llContent = new LinearLayout(context);
        // Id 104 lets the arrow icon be placed below this strip with a BELOW rule.
        llContent.setId(mIdBtnRefresh);
        RelativeLayout.LayoutParams lParamss = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mWidth*0.035));
        llContent.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_app_pay_scroll_blow"));
        rlBlow.addView(llContent, lParamss);

        ImageView ivRun = new ImageView(context);
        RelativeLayout.LayoutParams ivParamss = new RelativeLayout.LayoutParams((int) (mWidth*0.035), (int) (mWidth*0.035));
        ivRun.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_blow"));
        ivParamss.addRule(RelativeLayout.BELOW, mIdBtnRefresh);
        ivParamss.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlBlow.addView(ivRun, ivParamss);

        if(SDKConfig.mMinorAppOrderList.size() > 3){
            rlBlow.setVisibility(VISIBLE);
        }

        //设置滑动到顶端的按钮
        RelativeLayout rlScrollTop = new RelativeLayout(context);
        // Added after the ScrollView, so it draws over the top of the list. It starts visible and
        // is first hidden by a drag at the top.
        rlScrollTop.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_app_pay_scroll_up"));
        RelativeLayout.LayoutParams lParamssScrollTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mWidth*0.07));
        rlList.addView(rlScrollTop, lParamssScrollTop);

        //添加滑动事件
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // Switches the two overlays between the top and bottom hints according to the current
            // scroll offset.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE updates the overlays, so scrolling that continues after the
                // finger lifts leaves them as they were.
                int action = event.getAction();  //当前动作

                if (action == MotionEvent.ACTION_MOVE){ //移动
                    // v is the ScrollView, so scrollY is its scroll offset and height is the
                    // visible viewport height.
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    View childAt = scrollView.getChildAt(0);
                    // The measured height of the single child is the full content height, used to
                    // detect the bottom.
                    int scrolllViewMeasuredHeight = childAt.getMeasuredHeight();
                    if (scrollY == 0){
                       //到顶部
                        rlBlow.setVisibility(VISIBLE);
                        rlScrollTop.setVisibility(GONE);
                    }else if ((scrollY + height) == scrolllViewMeasuredHeight){
                        //到底部
                        rlBlow.setVisibility(INVISIBLE);
                        rlScrollTop.setVisibility(VISIBLE);
                    }else{
                        //中间
                        if(SDKConfig.mMinorAppOrderList.size() > 3) {
                            rlBlow.setVisibility(VISIBLE);
                            rlScrollTop.setVisibility(GONE);
                        }
                    }
                }

                // Returning false leaves the event to the ScrollView, so scrolling still works
                // after the overlays are updated.
                return false;
            }
        });
    }

    /**
     * 設置時間
     */
    public void refreshTime(final Context context, int timeOut){
        // The template is filled by plain text replacement of {game}, {size} and {time}.
        String strContent = HGResource.getString(context, "hg_platform_app_pay_split_order_content");
        // With an empty app name, {game} stays in the text as it is.
        if(!TextUtils.isEmpty(SDKConfig.getInstance().getAppName())) {
            strContent = strContent.replace("{game}", SDKConfig.getInstance().getAppName());
        }
        strContent = strContent.replace("{size}", String.valueOf(SDKConfig.mMinorAppOrderList.size()));
        // timeOut is in milliseconds; for example, 125000 becomes 125 seconds and "00:02:05".
        String timeRefresh = parseTime(timeOut/1000);
        strContent = strContent.replace("{time}", timeRefresh);
        // Styling targets the first place the formatted time appears in the filled text.
        int firstIndex = strContent.indexOf(timeRefresh);
        String strLink = HGResource.getString(context, "hg_platform_app_pay_split_order_content_flag");
        // The link flag is another string resource; -1 here skips all link styling and the refresh
        // click.
        int indexLast = strContent.indexOf(strLink);
        SpannableStringBuilder span = new SpannableStringBuilder(strContent);
        if(!TextUtils.isEmpty(strLink) && indexLast!=-1){
            //可点击区域向前扩展4个字符
            int clickStart = indexLast-4;
            if(clickStart<=0){
                clickStart = indexLast;
            }

            // Only the flag text gets the accent color and bold style; the extra 4 characters stay
            // plain.
            span.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    indexLast, indexLast+strLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //增加加粗样式
            StyleSpan styleSpan=new StyleSpan(Typeface.BOLD);
            span.setSpan(styleSpan, indexLast, indexLast+strLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //可以点击的区域
            span.setSpan(new ClickableSpan() {
                // This wider span, from clickStart to the end of the link, triggers onRefresh. Its
                // empty updateDrawState keeps ClickableSpan's default color and underline off
                // those characters.
                @Override
                public void onClick(View widget) {
                    if(mCallback!=null){
                        mCallback.onRefresh();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }
            }, clickStart, indexLast+strLink.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // A second span over the flag only draws the underline and makes tvContent's tap
            // highlight transparent; its onClick does nothing.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    tvContent.setHighlightColor(Color.TRANSPARENT);
                    ds.setUnderlineText(true);
                }
            }, indexLast, indexLast+strLink.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // The countdown value gets the same accent color and bold style as the link.
        span.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")), firstIndex, firstIndex+timeRefresh.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //增加加粗样式
        StyleSpan styleSpan=new StyleSpan(Typeface.BOLD);
        span.setSpan(styleSpan, firstIndex, firstIndex+timeRefresh.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is replaced only when the built span has content.
        if(!TextUtils.isEmpty(span)){
            tvContent.setText(span);
        }

        //textview点击事件必须要设置的
        tvContent.setMovementMethod(new MovementMethod());

    }

    /**
     * The pay label's click, for the short list and the scrolling one alike. Status is read at
     * click time, and only 0 starts a payment. A row with any status other than 0 or 1 shows the
     * pay label but ignores clicks.
     */
    private View.OnClickListener payClickListener(final MinorAppOrder order) {
        // The listener captures the row's own order object, so a status change on that object
        // takes effect at the next click. The label text and background stay as they were drawn at
        // layout time.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order.getStatus() == 0) {
                    if (mCallback != null) {
                        mCallback.onPay(order);
                    }
                }
            }
        };
    }

    /**
     * 点击事件的回调
     */
    public void setClickCallback(HGSDKViewClickCallback callback){
        // Handlers read the field when an event happens, so setting it after construction still
        // covers the close, pay and refresh actions.
        mCallback = callback;
    }

    /**
     * 倒计时结束
     */
    public void setTimeOutCallback(HGSDKMinorOrderTimeOut callback){
        // A timeout only reaches the callback that is set when it fires; timeouts that happened
        // earlier are not replayed.
        mTimeOutCallback = callback;
    }

    //转换时间
    private String parseTime(int seconds) {
        // Splits seconds into hours, minutes and seconds: 3725 gives h=1, 125 seconds left, m=2,
        // s=5, so "01:02:05". Hours are not wrapped, so 90000 gives "25:00:00".
        int h = seconds / 3600;
        seconds -= h * 3600;
        int m = seconds / 60;
        seconds -= m * 60;
        int s = seconds;
        return String.format("%02d:%02d:%02d",h,m,s);
    }

    /**
     * 停止倒计时
     * */
    public void cancel(){
        // Nulling the field makes repeat calls do nothing. Until this runs, the timer keeps
        // decrementing the shared SDKConfig.sEndTime and redrawing the notice.
        if(loginCountDownTimer!=null) {
            loginCountDownTimer.cancel();
            loginCountDownTimer = null;
        }
    }

}
