/*
 * Builds a centered dialog view, half the width returned by ViewHelper.getWidth, that lists the
 * pending orders held in SDKConfig.mMinorAppOrderList and offers an OK and a refuse button. The
 * constructor fixes mWidth first, then initView adds a title bar and a content block whose sizes
 * are all fractions of mWidth. The notice text is chosen by SDKConfig.sMinorType, filled with
 * prices and the order count, and has key substrings highlighted. A touch listener on the scroll
 * area switches two hint overlays, and the buttons forward to whatever callback setClickCallback
 * has stored by the time they are tapped.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.text.DecimalFormat;

public class HGSDKAppPaySplitView extends RelativeLayout {
    private static String TAG = "HGSDKAppPaySplitView";
    private HGSDKViewClickCallback mCallback;
    /**
     * Base size for the whole dialog; every width, height, margin and corner radius below is a
     * fraction of it, so it must be set before initView runs.
     */
    private int mWidth;

    /**
     * View ids used as anchors for RelativeLayout rules: content sits BELOW mIdTop. The literals
     * 103 and 104 used later play the same role and must not collide with these.
     */
    private int mIdTop = 100;

    private int mIdOk = 101;

    private int mIdCancel = 102;

    public HGSDKAppPaySplitView(Context context) {
        super(context);
        // Example: if ViewHelper.getWidth returns 1080, mWidth is 540, which gives a title bar 81
        // high, a scroll box 286 high and buttons 236 by 52.
        mWidth = (int) (ViewHelper.getWidth(context, 1.0f) * 0.5);

        initView(context);
        LayoutParams params = new LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT only takes effect when the view is added to a RelativeLayout parent;
        // other parents ignore the rule.
        params.addRule(CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    /**
     * Info-level logging under this class's tag; error below logs with a throwable at error level.
     */
    private void log(String message) {
        ULog.i(TAG, message);
    }

    private void error(String message, Throwable throwable) {
        ULog.e(TAG, message, throwable);
    }

    /**
     * 初始化界面
     */
    private void initView(Context context) {
        // The rounded background goes on the root so the title bar and the content block drawn on
        // top share its outline.
        this.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));

        setTopView(context);
        setContentView(context);
    }

    /**
     * 设置头部区域
     */
    private void setTopView(Context context) {
        //头部标题
        final RelativeLayout topRelativeLayout = new RelativeLayout(context);
        // The id is set so setContentView can place the content block BELOW this bar; the bar must
        // be added first for that rule to resolve.
        topRelativeLayout.setId(mIdTop);
        RelativeLayout.LayoutParams layoutTopParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (0.15 * mWidth));
        this.addView(topRelativeLayout, layoutTopParams);
        topRelativeLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_middle"));

        TextView tvTitle = new TextView(context);
        RelativeLayout.LayoutParams layoutTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutTitleParams.addRule(CENTER_IN_PARENT);
        tvTitle.getPaint().setFakeBoldText(true);
        layoutTitleParams.setMargins(0, 0, 0, 0);
        tvTitle.setLayoutParams(layoutTitleParams);
        // Text sizes are converted from sp to pixels by Utils.sp2Pixel and applied with
        // COMPLEX_UNIT_PX, so no further scaling is applied by TextView.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 18.0f));
        tvTitle.setMaxLines(1);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvTitle.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        tvTitle.setText(HGResource.getString(context, "hg_platform_system_notice"));

        topRelativeLayout.addView(tvTitle);
    }

    /**
     * Builds the body: a fixed-height scroll box with the notice text and one row per order, two
     * hint overlays placed over it, a closing note, and a button row anchored below the scroll
     * box.
     */
    private void setContentView(Context context) {
        final RelativeLayout contentOutLayout = new RelativeLayout(context);
        contentOutLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        RelativeLayout.LayoutParams layoutContentOutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutContentOutParams.addRule(RelativeLayout.BELOW, mIdTop);
        this.addView(contentOutLayout, layoutContentOutParams);

        final RelativeLayout contentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Side and bottom insets of 5% of mWidth, e.g. 27 px each when mWidth is 540; the top
        // stays flush against the title bar.
        layoutContentParams.setMargins((int) (mWidth * 0.05),
                0,
                (int) (mWidth * 0.05),
                (int) (mWidth * 0.05));
        contentOutLayout.addView(contentLayout, layoutContentParams);

        final RelativeLayout scrollOutLayout = new RelativeLayout(context);
        // Id 103 is the anchor that bottomLayout uses to sit below the scroll box.
        scrollOutLayout.setId(103);
        contentLayout.addView(scrollOutLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (mWidth * 0.53)));

        final ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollOutLayout.addView(scrollView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (mWidth * 0.53)));

        final LinearLayout contentNoticeLayout = new LinearLayout(context);
        contentNoticeLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentNoticeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout linearTop = new LinearLayout(context);
        LinearLayout.LayoutParams linearTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (mWidth * 0.05));
        // Empty spacer, 5% of mWidth high, above the notice text.
        contentNoticeLayout.addView(linearTop, linearTitleParams);

        TextView contentText = new TextView(context);
        contentText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        contentText.setLineSpacing((float) (mWidth * 0.01), 1);
        contentText.setPadding(0, 0, 0, 0);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12.0f));
        contentText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        String content = HGResource.getString(context, "hg_platform_app_pay_split_tip_content");
        String price1 = HGResource.getString(context, "hg_platform_app_pay_price_one");
        String price2 = HGResource.getString(context, "hg_platform_app_pay_price_three");

        // Logs the minor type that selects the text and prices below.
        log("++++++++" + SDKConfig.sMinorType);

        // Three cases: an empty type keeps the defaults set above (generic text, price strings one
        // and three); "lt16" uses the lt16 text with prices one and three; any other non-empty
        // type uses the generic text with prices two and four.
        if (!TextUtils.isEmpty(SDKConfig.sMinorType)) {
            if ("lt16".equals(SDKConfig.sMinorType)) {
                content = HGResource.getString(context, "hg_platform_app_pay_split_tip_content_lt16");
                price1 = HGResource.getString(context, "hg_platform_app_pay_price_one");
                price2 = HGResource.getString(context, "hg_platform_app_pay_price_three");
            } else {
                content = HGResource.getString(context, "hg_platform_app_pay_split_tip_content");
                price1 = HGResource.getString(context, "hg_platform_app_pay_price_two");
                price2 = HGResource.getString(context, "hg_platform_app_pay_price_four");
            }
        } // if


        // Fills the placeholders; e.g. with three orders, {size} becomes "3". Highlight positions
        // are searched in this filled text, not in the template.
        content = content.replace("{price1}", price1)
                .replace("{price2}", price2)
                .replace("{size}", String.valueOf(SDKConfig.mMinorAppOrderList.size()));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);

        String time1 = HGResource.getString(context, "hg_platform_app_pay_time_one");
        String time2 = HGResource.getString(context, "hg_platform_app_pay_time_two");

        // indexOf returns only the first match, so each highlight marks just the first occurrence
        // of its string.
        int time1Index = content.indexOf(time1);
        int time2Index = content.indexOf(time2);

        int price1Index = content.indexOf(price1);
        int price2Index = content.indexOf(price2);

        // The emptiness check is needed because indexOf of an empty string returns 0, which would
        // otherwise pass the index test. Colour and bold are applied as two spans over the same
        // range.
        if (!TextUtils.isEmpty(time1) && time1Index >= 0) {

            spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    time1Index,
                    time1Index + time1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    time1Index,
                    time1Index + time1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(time2) && time2Index >= 0) {

            spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    time2Index,
                    time2Index + time2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    time2Index,
                    time2Index + time2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Prices are searched after substitution, so the span covers the inserted price text
        // wherever the template put {price1}.
        if (!TextUtils.isEmpty(price1) && price1Index >= 0) {

            spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    price1Index,
                    price1Index + price1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    price1Index,
                    price1Index + price1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(price2) && price2Index >= 0) {

            spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    price2Index,
                    price2Index + price2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    price2Index,
                    price2Index + price2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String timeTips = HGResource.getString(context, "hg_platform_app_pay_split_tip_content_tips");
        String timeLt16Tips = HGResource.getString(context, "hg_platform_app_pay_split_tip_content_lt16_tips");

        int timeTipsIndex;
        int timeTipsLength;

        // The tip string to highlight follows the same type split as the main text; with no type,
        // index -1 means no span is added.
        if (!TextUtils.isEmpty(SDKConfig.sMinorType)) {
            if ("lt16".equals(SDKConfig.sMinorType)) {
                timeTipsIndex = content.indexOf(timeLt16Tips);
                timeTipsLength = timeLt16Tips.length();
            } else {
                timeTipsIndex = content.indexOf(timeTips);
                timeTipsLength = timeTips.length();
            }
        } else {
            timeTipsIndex = -1;
            timeTipsLength = 0;
        }

        if (timeTipsIndex >= 0) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_text_accent")),
                    timeTipsIndex,
                    timeTipsIndex + timeTipsLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    timeTipsIndex,
                    timeTipsIndex + timeTipsLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String price3Tips = HGResource.getString(context, "hg_platform_app_pay_price_tips_three");
        int price3TipsIndex = content.indexOf(price3Tips);

        if (!TextUtils.isEmpty(price3Tips) && price3TipsIndex >= 0) {
            // This range is greyed but not bolded, unlike the accent highlights above.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(context, "color_9B9B9B")),
                    price3TipsIndex,
                    price3TipsIndex + price3Tips.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        contentText.setText(spannableStringBuilder);

        contentNoticeLayout.addView(contentText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // One rounded row per order, 7% of mWidth high, with a 2% top margin; the last row also
        // gets a 2% bottom margin so it does not touch the closing note.
        for (int i = 0; i < SDKConfig.mMinorAppOrderList.size(); i++) {
            MinorAppOrder minorAppOrder = SDKConfig.mMinorAppOrderList.get(i);
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setBackground(ViewHelper.getRoundDrawable((int) (mWidth * 0.06),
                    HGResource.getColor(context, "color_FFF5F6FA")));
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (mWidth * 0.07));
            if (i < SDKConfig.mMinorAppOrderList.size() - 1) {
                relativeParams.setMargins(0, (int) (mWidth * 0.02), 0, 0);
            } else {
                relativeParams.setMargins(0, (int) (mWidth * 0.02), 0, (int) (mWidth * 0.02));
            }

            contentNoticeLayout.addView(relativeLayout, relativeParams);

            TextView tvHGProductName = new TextView(context);
            tvHGProductName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12.0f));
            tvHGProductName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvHGProductName.setPadding(0, 0, 0, 0);
            tvHGProductName.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
            // The name is capped at 70% of mWidth and ellipsized at the end, leaving the right
            // side of the row for the amount.
            tvHGProductName.setMaxWidth((int) (mWidth * 0.7));
            tvHGProductName.setMaxLines(1);
            tvHGProductName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

            // A null order or empty name leaves this label blank, but the row is still added.
            if (minorAppOrder != null && !TextUtils.isEmpty(minorAppOrder.getName())) {
                tvHGProductName.setText(minorAppOrder.getName());
            }
            LayoutParams paramProdName = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            paramProdName.addRule(CENTER_VERTICAL);
            paramProdName.addRule(ALIGN_PARENT_LEFT);
            paramProdName.setMargins((int) (mWidth * 0.02), 0, 0, 0);

            relativeLayout.addView(tvHGProductName, paramProdName);

            TextView tvAmount = new TextView(context);
            tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12.0f));
            tvAmount.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvAmount.setPadding(0, 0, 0, 0);
            tvAmount.setTextColor(HGResource.getColor(context, "color_000000"));
            if (minorAppOrder != null) {
                int productPrice = minorAppOrder.getAmount();
                // The amount is treated as cents: 1250 becomes 12.5 and shows as "¥12.5", 600
                // shows as "¥6"; the pattern prints at most two decimals and drops trailing zeros.
                tvAmount.setText(new DecimalFormat("¥##.##").format((double) productPrice / 100));
            }
            LayoutParams paramProdMoney = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            paramProdMoney.addRule(CENTER_VERTICAL);
            paramProdMoney.addRule(ALIGN_PARENT_RIGHT);
            paramProdMoney.setMargins(0, 0, (int) (mWidth * 0.02), 0);

            relativeLayout.addView(tvAmount, paramProdMoney);

        } // for

        // 漂浮 item
        RelativeLayout rlBlow = new RelativeLayout(context);

        RelativeLayout.LayoutParams layoutBlowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mWidth * 0.07));
        // The down-hint overlay is pushed down by half of mWidth, so it lies over the lower edge
        // of the 0.53-high scroll box.
        layoutBlowParams.setMargins(0, (int) (mWidth * 0.5), 0, 0);
        contentLayout.addView(rlBlow, layoutBlowParams);

        LinearLayout llScroll = new LinearLayout(context);
        // Id 104 is the anchor that keeps the arrow image below this strip.
        llScroll.setId(104);
        LayoutParams layoutParamsScroll = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 28));
        llScroll.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_app_pay_scroll_blow"));
        rlBlow.addView(llScroll, layoutParamsScroll);

        ImageView ivScroll = new ImageView(context);
        // The arrow is 60 by 28 in the units HGResource.getDisplaySize converts, centered
        // horizontally under the strip.
        LayoutParams layoutParamsIv = new LayoutParams(HGResource.getDisplaySize(context, 60), HGResource.getDisplaySize(context, 28));
        ivScroll.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_blow"));
        layoutParamsIv.addRule(BELOW, 104);
        layoutParamsIv.addRule(CENTER_HORIZONTAL);
        rlBlow.addView(ivScroll, layoutParamsIv);


        // The overlay is only set visible here, never hidden, so its visibility before any
        // scrolling is the view default; the touch listener controls it afterwards.
        if (SDKConfig.mMinorAppOrderList.size() >= 2) {
            rlBlow.setVisibility(VISIBLE);
        }

        // 上滑
        RelativeLayout rlScrollTop = new RelativeLayout(context);
        // Up-hint overlay with no position rule, so it sits at the top of contentLayout, over the
        // top of the scroll box.
        rlScrollTop.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_app_pay_scroll_up"));
        contentLayout.addView(rlScrollTop, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mWidth * 0.07)));


        // The listener is attached to the ScrollView itself, so v is the ScrollView, and its own
        // scroll offset and height are read.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE updates the overlays; down and up events leave them unchanged.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        //滑屏
                        int nScrollY = v.getScrollY();
                        // Example: visible height 300 and content 500 tall; scrollY 0 means top,
                        // scrollY 200 gives 200 + 300 == 500, meaning bottom.
                        int nViewHeight = v.getHeight();

                        // Measured height of the single LinearLayout that holds all the content.
                        int nScrollHeight = scrollView.getChildAt(0).getMeasuredHeight();

                        // At the top the down hint shows and the up hint is removed from layout.
                        if (nScrollY == 0) {
                            rlBlow.setVisibility(VISIBLE);
                            rlScrollTop.setVisibility(GONE);
                        } else if (nScrollY + nViewHeight == nScrollHeight) {
                            // At the bottom the down hint becomes INVISIBLE, keeping its space in
                            // rlBlow's parent, while the up hint appears.
                            rlBlow.setVisibility(INVISIBLE);
                            rlScrollTop.setVisibility(VISIBLE);
                        } else {
                            // In between, the down hint is restored only with more than three
                            // orders; otherwise the previous state is kept.
                            if (SDKConfig.mMinorAppOrderList.size() > 3) {
                                rlBlow.setVisibility(VISIBLE);
                                rlScrollTop.setVisibility(GONE);
                            }
                        }

                        break;
                }
                // Returning false lets the ScrollView go on handling the event, so scrolling still
                // works.
                return false;
            }
        });

        TextView contentBlowText = new TextView(context);
        contentBlowText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        contentBlowText.setLineSpacing((float) (mWidth * 0.01), 1);
        contentBlowText.setPadding(0, 0, 0, 0);
        contentBlowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12.0f));
        contentBlowText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        String contentBottomTips = HGResource.getString(context, "hg_platform_app_pay_split_tip_content_blow");
        // {game} is replaced only when an app name is set; without one the text keeps that
        // placeholder, and {size} is replaced in both branches.
        if (!TextUtils.isEmpty(SDKConfig.getInstance().getAppName())) {
            contentBottomTips = contentBottomTips.replace("{game}", SDKConfig.getInstance().getAppName())
                    .replace("{size}", String.valueOf(SDKConfig.mMinorAppOrderList.size()));
        } else {
            contentBottomTips = contentBottomTips
                    .replace("{size}", String.valueOf(SDKConfig.mMinorAppOrderList.size()));
        }

        contentBlowText.setText(contentBottomTips);

        LayoutParams paramBlow = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramBlow.setMargins(0, (int) (mWidth * 0.02), 0, 0);
        paramBlow.addRule(CENTER_HORIZONTAL);

        // The closing note is appended after the order rows, so it is the last item inside the
        // scrolling column.
        contentNoticeLayout.addView(contentBlowText, paramBlow);

        // =================== 按钮 ================================
        RelativeLayout bottomLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutBottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored below id 103, the button row stays under the fixed-height scroll box however
        // long the list is.
        layoutBottomParams.addRule(RelativeLayout.BELOW, 103);
        layoutBottomParams.setMargins(0, (int) (mWidth * 0.05), 0, 0);
        bottomLayout.setLayoutParams(layoutBottomParams);

        contentLayout.addView(bottomLayout);

        Button buttonOK = new Button(context);
        buttonOK.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // Each button is 43.8% of mWidth wide with a 0.22 height ratio; two of them leave a gap of
        // about 12% between the right-aligned OK and the left-aligned refuse button.
        RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams((int) (mWidth * 0.438),
                (int) (mWidth * 0.438 * 0.22));
        okParams.addRule(ALIGN_PARENT_RIGHT);
        okParams.setMargins(0, 0, 0, 0);
        buttonOK.setLayoutParams(okParams);
        buttonOK.setPadding(0, 0, 0, 0);
        // Clearing the background before setting the drawable drops the platform button
        // background; setStateListAnimator(null) later removes the default press elevation
        // animation.
        buttonOK.setBackground(null);
        buttonOK.setId(mIdOk);
        buttonOK.setText(HGResource.getString(context, "hg_platform_app_pay_protocol_btn_ok"));
        buttonOK.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        buttonOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14.0f));
        buttonOK.setGravity(Gravity.CENTER);

        Button buttonCancel = new Button(context);
        buttonCancel.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        LayoutParams cancelParams = new LayoutParams((int) (mWidth * 0.438),
                (int) (mWidth * 0.438 * 0.22));
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelParams.setMargins(0, 0, 0, 0);
        buttonCancel.setLayoutParams(cancelParams);
        buttonCancel.setId(mIdCancel);
        buttonCancel.setText(HGResource.getString(context, "hg_platform_refuse"));
        buttonCancel.setPadding(0, 0, 0, 0);
        buttonCancel.setBackground(null);
        buttonCancel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        buttonCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14.0f));
        buttonCancel.setGravity(Gravity.CENTER);

        buttonCancel.setStateListAnimator(null);
        buttonOK.setStateListAnimator(null);

        bottomLayout.addView(buttonOK);
        bottomLayout.addView(buttonCancel);

        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback is read when the button is tapped, so it may be set after
                // construction; with none set, the tap does nothing.
                if (mCallback != null) {
                    mCallback.onOk();
                }
            }
        });
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });
    }

    /**
     * Stores the single receiver for OK and refuse taps; a new call replaces the previous one, and
     * passing null disables both.
     */
    public void setClickCallback(HGSDKViewClickCallback callback) {
        this.mCallback = callback;
    }

}
