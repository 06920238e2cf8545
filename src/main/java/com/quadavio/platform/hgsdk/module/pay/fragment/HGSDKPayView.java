/*
 * Builds a payment-method picker as a RelativeLayout. It holds a rounded dialog with a title bar
 * (title, close button, optional back button), a body that lists payment rows read from SDKConfig
 * above a confirm button, and a centred item-info bubble. Each PaymentItemView row registers with
 * a shared PaymentGroup, which records the chosen payment key and discount flag, unchecks the
 * previously checked row and selects the first registered row once the list is built.
 * SDKConst.PaidApp flags pick between the app payment list and the general list. In the general
 * list the wechat row may be folded behind a "more" entry, which expandWechat later replaces with
 * the row. getBodyView must run before _init applies mHeightDelta, because it computes how much
 * the dialog shrinks when there are few rows.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.pay.WechatFoldPolicy;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGSDKPayView extends RelativeLayout {

    /**
     * Log tag shared by log and error.
     */
    private static String TAG = "HGSDKPayView";

    /**
     * Dialog container, recorded in getBodyView; expandWechat reads and temporarily edits its
     * layout params so an inserted row gets the same size as the rows built earlier.
     */
    private LinearLayout mBgView;
    /**
     * Vertical list that holds the header row, the payment rows and the optional "more" entry, in
     * that order.
     */
    private LinearLayout mListView;
    /**
     * Created only when wechat is folded; expandWechat inserts the wechat row at this view's index
     * and then hides it.
     */
    private View mMoreEntryView;
    /**
     * Never null once _init has run, because a null argument is replaced by a new group.
     */
    private PaymentGroup paymentGroup;
    /**
     * Set only after a successful expandWechat, so later calls return early instead of adding a
     * second wechat row.
     */
    private boolean mWechatExpanded;
    /**
     * Body height minus its base share (81% of dialog height); the clamp in getBodyView keeps it
     * at zero or below, so the dialog can only shrink.
     */
    private int mHeightDelta;
    /**
     * Decided by WechatFoldPolicy in the general-list branch only; it stays false when the app
     * payment list is shown.
     */
    private boolean mWechatInitiallyFolded;
    /**
     * Passed to WechatFoldPolicy.shouldFoldWechat while the body is built, so it must be assigned
     * before _init runs.
     */
    private boolean mFoldWechatServer;

    /**
     * Static pixel sizes that each _init call overwrites from 16, 12 and 10 sp; PaymentItemView
     * reads them directly, so they must be set before any row is built.
     */
    private static int textSizeL;
    private static int textSizeM;
    private static int textSizeS;

    private void log(String s) {
        ULog.i(TAG, s);
    }

    private void error(String s, Throwable e) {
        ULog.e(TAG, s, e);
    }

    /**
     * Builds an empty layout; _init is not called, so no dialog, rows or group exist.
     */
    public HGSDKPayView(Context context) {
        super(context);
    }

    /**
     * Same as the three-argument form with wechat folding from the server turned off.
     */
    public HGSDKPayView(Context context, PaymentGroup paymentGroup) {
        this(context, paymentGroup, false);
    }

    /**
     * The fold flag is stored before _init because getBodyView reads it while building the list.
     */
    public HGSDKPayView(Context context, PaymentGroup paymentGroup, boolean foldWechatServer) {
        super(context);
        mFoldWechatServer = foldWechatServer;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        _init(context, paymentGroup);
    }

    /**
     * Single-selection coordinator. itemViewHashMap maps a tag to the currently checked row, and
     * every row in this view uses the tag "single", so at most one row appears checked.
     * paymentList and paymentItemViews are parallel arrays in registration order.
     */
    public static class PaymentGroup {
        private HashMap<String, PaymentItemView> itemViewHashMap = new HashMap<>();
        private String payment;
        private boolean isDiscount = false;
        /**
         * Number of registered rows, which is also the next free index in both arrays.
         */
        private int paymentItemViewInt = 0;
        /**
         * Starts with 10 slots; getPaymentList returns the whole backing array, so slots past the
         * registered count are null.
         */
        private String[] paymentList = new String[10];
        private PaymentItemView[] paymentItemViews = new PaymentItemView[10];

        PaymentItemView getPaymentItemView(String tag) {
            return itemViewHashMap.get(tag);
        }

        /**
         * Looks up the row last checked under the same tag and unchecks it unless it is the row
         * now being checked, so clicking the selected row again leaves it checked.
         */
        void cancelCheck(PaymentItemView paymentItemView) {
            PaymentItemView paymentItemViewOld = getPaymentItemView(paymentItemView.getTag());
            if (paymentItemViewOld != null && paymentItemViewOld != paymentItemView) {
                paymentItemViewOld.unCheck();
            }
        }

        public String getPayment() {
            return payment;
        }

        public boolean getDiscount() {
            return isDiscount;
        }

        /**
         * Grows both arrays together by doubling. For example, when the 11th row arrives with 10
         * filled, both arrays become 20 long and the row goes into index 10.
         */
        void addPaymentItemViews(PaymentItemView view) {
            if (paymentItemViewInt == paymentItemViews.length) {
                PaymentItemView[] paymentItemViewsNewCache = new PaymentItemView[paymentItemViews.length * 2];
                String[] stringsNewCache = new String[paymentItemViews.length * 2];
                System.arraycopy(paymentItemViews, 0, paymentItemViewsNewCache, 0, paymentItemViews.length);
                System.arraycopy(paymentList, 0, stringsNewCache, 0, paymentList.length);
                paymentItemViews = paymentItemViewsNewCache;
                paymentList = stringsNewCache;
            }
            paymentItemViews[paymentItemViewInt] = view;
            paymentList[paymentItemViewInt] = view.payment;
            paymentItemViewInt++;
        }

        /**
         * Selects the first registered row, so the default payment is the first in list order;
         * with no rows it does nothing and getPayment stays null.
         */
        void refreshView() {
            if (paymentItemViewInt == 0)
                return;
            PaymentItemView viewTemp = paymentItemViews[0];
            onCheck(viewTemp, viewTemp.payment, paymentItemViews[0].discount);
        }

        /**
         * Order matters: cancelCheck must read the map before the new row is stored under the tag.
         * Storing it first would make the lookup find the new row, and the old row would stay
         * drawn as checked.
         */
        void onCheck(PaymentItemView view, String payment, boolean isDiscount) {
            view.check();
            this.payment = payment;
            this.isDiscount = isDiscount;
            cancelCheck(view);
            itemViewHashMap.put(view.getTag(), view);
        }

        public String[] getPaymentList() {
            return paymentList;
        }
    }

    /**
     * One payment row: spacer, icon, spacer, label with badge, spacer, radio icon. A tap on the
     * row or on its radio reports payment and discount to its group.
     */
    private static class PaymentItemView extends LinearLayout implements OnClickListener {

        private RadioButton btnSelect;
        private PaymentGroup paymentGroup;
        private Context mContext;
        private LinearLayout paymentItemView;
        private String payment;
        private boolean discount;
        /**
         * Group key returned by the overriding getTag, which shadows View's tag with this String.
         */
        private String tag;

        /**
         * Leaves paymentItemView and btnSelect null, so check and unCheck would throw on a row
         * built this way.
         */
        public PaymentItemView(Context context) {
            super(context);
            mContext = context;
        }

        public PaymentItemView(Context context, LinearLayout bgView, String name, boolean recommend, boolean discount) {
            super(context);
            mContext = context;
            init(context, bgView, name, recommend, discount);
        }

        /**
         * Returns the String tag given in setPaymentGroup, or null before registration.
         */
        @Override
        public String getTag() {
            return tag;
        }

        /**
         * Records the tag and group and appends this row to the group's arrays; without it a tap
         * does nothing. Returns this so the row can be added to a layout in the same expression.
         */
        public PaymentItemView setPaymentGroup(String tag, PaymentGroup paymentGroup) {
            this.tag = tag;
            this.paymentGroup = paymentGroup;
            paymentGroup.addPaymentItemViews(this);
            return this;
        }

        /**
         * Selected look: black-stroke background and the selected radio drawable; unCheck restores
         * the gray stroke and the default radio.
         */
        public void check() {
            paymentItemView.setBackground(null);
            paymentItemView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(mContext, paymentItemView));
            btnSelect.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_radio_sel"));
        }

        public void unCheck() {
            paymentItemView.setBackground(null);
            paymentItemView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(mContext, paymentItemView));
            btnSelect.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_radio_default"));
        }

        /**
         * All sizes come from the dialog's layout params: the row is 85.8% of its width and 12.5%
         * of its height. Children are then sized from the row. For example, a 540x500 dialog gives
         * a 463x62 row, a 31-pixel icon and radio, and a 324-pixel info area. Those params must
         * hold pixel sizes; the negative MATCH_PARENT or WRAP_CONTENT constants would give zero or
         * negative sizes.
         */
        private void init(Context context, LinearLayout bgView, String name, boolean recommend, boolean discount) {
            paymentItemView = new LinearLayout(context);
            paymentItemView.setOrientation(HORIZONTAL);
            paymentItemView.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.858), (int) (bgView.getLayoutParams().height * 0.125));
            paymentItemView.setLayoutParams(layoutParams);
            paymentItemView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, paymentItemView));

            ImageView imgAlipayHead = new ImageView(context);
            imgAlipayHead.setLayoutParams(new RelativeLayout.LayoutParams((int) (paymentItemView.getLayoutParams().width * 0.058), ViewGroup.LayoutParams.MATCH_PARENT));
            imgAlipayHead.setBackgroundColor(0x00000000);
            paymentItemView.addView(imgAlipayHead);

            ImageView imgAlipayIcon = new ImageView(context);
            // Square icon at half the row height; it is added to the row after the switch assigns
            // its drawable.
            RelativeLayout.LayoutParams layoutAlipayParam = new RelativeLayout.LayoutParams((int) (paymentItemView.getLayoutParams().height * 0.5), (int) (paymentItemView.getLayoutParams().height * 0.5));
            imgAlipayIcon.setLayoutParams(layoutAlipayParam);

            ImageView imgAlipayTail = new ImageView(context);
            imgAlipayTail.setLayoutParams(new RelativeLayout.LayoutParams((int) (paymentItemView.getLayoutParams().width * 0.029), ViewGroup.LayoutParams.MATCH_PARENT));
            imgAlipayTail.setBackgroundColor(0x00000000);

            TextView txtAlipayInfo = new TextView(context);
            txtAlipayInfo.setId(R.id.hg_pay_view_payment_text);
            LayoutParams layoutAlipayInfo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutAlipayInfo.gravity = Gravity.CENTER;
            txtAlipayInfo.setLayoutParams(layoutAlipayInfo);
            txtAlipayInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            txtAlipayInfo.setTextColor(HGResource.getColor(context, "color_4D4D4D"));

            ImageView imgTailInfo = new ImageView(context);
            imgTailInfo.setLayoutParams(new RelativeLayout.LayoutParams((int) (paymentItemView.getLayoutParams().width * 0.029), ViewGroup.LayoutParams.MATCH_PARENT));
            imgTailInfo.setBackgroundColor(0x00000000);

            // Badge text: when both flags are true, the discount text is set last and wins. With
            // neither flag the badge is INVISIBLE, so it still takes space and the labels stay
            // aligned across rows.
            TextView imgRecommend = new TextView(context);
            imgRecommend.setId(R.id.hg_pay_view_recommend_img);
            imgRecommend.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_text_discount_bg"));
            imgRecommend.setPadding((int) (paymentItemView.getLayoutParams().height * 0.2), 0, (int) (paymentItemView.getLayoutParams().height * 0.2), 0);
            LayoutParams layoutDiscount = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (paymentItemView.getLayoutParams().height * 0.35));
            layoutDiscount.gravity = Gravity.CENTER;
            layoutDiscount.setMargins(0,0,0,5);
            imgRecommend.setLayoutParams(layoutDiscount);
            if(recommend) {
                imgRecommend.setText(HGResource.getString(context, "hg_platform_recommend"));
            }
            if(discount) {
                imgRecommend.setText(HGResource.getString(context, "hg_platform_discount"));
            }
            imgRecommend.setGravity(Gravity.CENTER);
            imgRecommend.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
            imgRecommend.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);

            btnSelect = new RadioButton(context);
            LayoutParams layoutRadioButton = new LinearLayout.LayoutParams((int) (paymentItemView.getLayoutParams().height * 0.5), (int) (paymentItemView.getLayoutParams().height * 0.5));
            btnSelect.setLayoutParams(layoutRadioButton);
            btnSelect.setButtonDrawable(null);
            btnSelect.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
            // Only the three keys accepted by isSupportedPayment get an icon and label; any other
            // name leaves both empty.
            switch (name) {
                case "alipay":
                    imgAlipayIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_alipay_default"));
                    txtAlipayInfo.setText(HGResource.getString(context, "hg_platform_payment_ali_pay"));
                    break;
                case "wechat":
                    imgAlipayIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_wechat_default"));
                    txtAlipayInfo.setText(HGResource.getString(context, "hg_platform_payment_we_chat"));
                    break;
                case "pcredit":
                    imgAlipayIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_creditpay_default"));
                    txtAlipayInfo.setText(HGResource.getString(context, "hg_platform_payment_p_credit"));
                    break;
                default:
                    break;
            }
            // Children are added in display order, with the transparent spacers creating the gaps
            // between icon, text and radio.
            paymentItemView.addView(imgAlipayIcon);
            paymentItemView.addView(imgTailInfo);
            LinearLayout infoLinear = new LinearLayout(context);
            infoLinear.setOrientation(HORIZONTAL);
            LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) (paymentItemView.getLayoutParams().width * 0.7), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams1.gravity = Gravity.CENTER_VERTICAL;
            infoLinear.setLayoutParams(layoutParams1);
            infoLinear.addView(txtAlipayInfo);

            ImageView imgInVisible = new ImageView(context);
            imgInVisible.setLayoutParams(new RelativeLayout.LayoutParams((int) (paymentItemView.getLayoutParams().width * 0.014), ViewGroup.LayoutParams.MATCH_PARENT));
            imgInVisible.setBackgroundColor(0x00000000);
            infoLinear.addView(imgInVisible);

            infoLinear.addView(imgRecommend);

            paymentItemView.addView(infoLinear);
            paymentItemView.addView(imgAlipayTail);
            paymentItemView.addView(btnSelect);
            if (recommend) {
                imgRecommend.setVisibility(VISIBLE);
            } else if (discount){
                imgRecommend.setVisibility(VISIBLE);
            } else {
                imgRecommend.setVisibility(INVISIBLE);
            }
            // Kept so onClick can report the key and discount flag to the group.
            this.payment = name;
            this.discount = discount;
            addView(paymentItemView);
            // Both the radio and the whole row use this listener, so a tap anywhere on the row
            // selects it.
            btnSelect.setOnClickListener(this);
            setOnClickListener(this);
        }

        /**
         * Selection goes through the group so the previously checked row is cleared; an
         * unregistered row ignores taps.
         */
        @Override
        public void onClick(View view) {
            if (paymentGroup != null) {
                paymentGroup.onCheck(this, payment, discount);
            }

        }
    }

    /**
     * Steps run in order: set up the group, size the dialog, set the static text sizes, add the
     * top bar and the body (which computes mHeightDelta), shrink the dialog by that delta, then
     * add the dialog and the item-info bubble.
     */
    private void _init(Context context, PaymentGroup paymentGroup) {
        this.paymentGroup = paymentGroup == null ? new PaymentGroup() : paymentGroup;
        LinearLayout rlHGSDKDialogView = new LinearLayout(context);
        rlHGSDKDialogView.setOrientation(LinearLayout.VERTICAL);
        rlHGSDKDialogView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        // The base is 41% of the screen height in portrait or of its width in landscape, as
        // computed by ViewHelper. The dialog's height is that value divided by 1.08: a base of 540
        // gives a 540-pixel width and a 500-pixel height.
        int dpHeight = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ViewHelper.getHeight(context, 0.41f) : ViewHelper.getWidth(context, 0.41f);
        int dpWidth = (int) (dpHeight / 1.08);
        LayoutParams layoutDialogView = new LayoutParams(dpHeight, dpWidth);
        layoutDialogView.addRule(CENTER_IN_PARENT);
        rlHGSDKDialogView.setLayoutParams(layoutDialogView);
        // Must run before getTopView and getBodyView, because rows and labels read these statics
        // when they are created.
        textSizeL = Utils.sp2Pixel(context, 16.0f);
        textSizeM = Utils.sp2Pixel(context, 12.0f);
        textSizeS = Utils.sp2Pixel(context, 10.0f);
        rlHGSDKDialogView.addView(getTopView(context, rlHGSDKDialogView));
        rlHGSDKDialogView.addView(getBodyView(context, rlHGSDKDialogView));
        // The top bar keeps its 19% share of the original height while the body was already
        // resized, so adding the negative delta makes the dialog match top plus body. For example,
        // 500 + (-81) = 419 = 95 + 324.
        if (mHeightDelta != 0) {
            layoutDialogView.height += mHeightDelta;
            rlHGSDKDialogView.setLayoutParams(layoutDialogView);
        }
        addView(rlHGSDKDialogView);
        // The bubble layer is centred and as tall as the dialog's original height; mHeightDelta
        // does not change it.
        LayoutParams itemInfoViewlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dpWidth);
        itemInfoViewlayoutParams.addRule(CENTER_IN_PARENT);
        addView(getItemInfoView(context), itemInfoViewlayoutParams);
    }

    /**
     * Title bar 19% of the dialog height tall. A close tap area as wide as the bar's height sits
     * at the right. A back button is added at the left only in the app-payment flows. Neither gets
     * a click listener here; they carry ids.
     */
    private RelativeLayout getTopView(Context context, LinearLayout rlHGSDKDialogView) {
        RelativeLayout rlTop = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(rlHGSDKDialogView.getLayoutParams().width, (int) (rlHGSDKDialogView.getLayoutParams().height * 0.19));
        rlTop.setLayoutParams(layoutParams);
        rlTop.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));
        log("clickPayApp++++++++++"+ SDKConst.PaidApp.clickPayApp);
        /** top title text **/
        TextView txtTopInfo = new TextView(context);
        LayoutParams layoutParamsTopInfo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsTopInfo.addRule(CENTER_IN_PARENT);
        txtTopInfo.setLayoutParams(layoutParamsTopInfo);
        txtTopInfo.setText(HGResource.getString(context, "hg_platform_please_select_payment"));
        txtTopInfo.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        txtTopInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        txtTopInfo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rlTop.addView(txtTopInfo);

        /** close button **/
        RelativeLayout rlClose = new RelativeLayout(context);
        LayoutParams layoutRlClose = new LayoutParams((int) (rlHGSDKDialogView.getLayoutParams().height * 0.19), LayoutParams.MATCH_PARENT);
        layoutRlClose.addRule(ALIGN_PARENT_RIGHT);
        rlTop.addView(rlClose, layoutRlClose);
        ImageView imgClose = new ImageView(context);
        // The close icon is a square 8% of the bar width, inset 3.4% of that width from the right
        // edge.
        LayoutParams layoutImgClose = new LayoutParams((int) (rlTop.getLayoutParams().width * 0.08), (int) (rlTop.getLayoutParams().width * 0.08));
        layoutImgClose.addRule(CENTER_VERTICAL);
        layoutImgClose.addRule(ALIGN_PARENT_RIGHT);
        layoutImgClose.setMargins(0, 0, (int) (rlTop.getLayoutParams().width * 0.034), 0);
        imgClose.setLayoutParams(layoutImgClose);
        imgClose.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));
        rlClose.setId(R.id.hg_pay_view_button_cancel);
        rlClose.addView(imgClose);

        // Same flag test that getBodyView uses to read the app payment list, so the back button
        // appears together with that list.
        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
            RelativeLayout rlReturnWrap = new RelativeLayout(context);
            ImageView imgReturn = new ImageView(context);
            imgReturn.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_back_default"));
            LayoutParams layoutImgReturn = new LayoutParams((int) (rlTop.getLayoutParams().width * 0.08), (int) (rlTop.getLayoutParams().width * 0.08));
            layoutImgReturn.addRule(CENTER_IN_PARENT);
            imgReturn.setLayoutParams(layoutImgReturn);
            LayoutParams layoutRlReturn = new LayoutParams((int) (rlTop.getLayoutParams().width * 0.2), rlTop.getLayoutParams().height);
            layoutRlReturn.addRule(CENTER_VERTICAL);
            layoutRlReturn.addRule(ALIGN_PARENT_LEFT);
            layoutRlReturn.setMargins(0, 0, 0, 0);
            rlReturnWrap.setLayoutParams(layoutRlReturn);
            rlReturnWrap.setId(R.id.hg_dialog_view_button_return);
            rlReturnWrap.addView(imgReturn);
            rlTop.addView(rlReturnWrap);
        }

        return rlTop;
    }

    /**
     * Body: a vertical list pinned to the top and a confirm button pinned to the bottom. The list
     * is kept above the button through its id; RelativeLayout resolves that rule at layout time,
     * so the button can be added later. The body height is then clamped by row count.
     */
    private RelativeLayout getBodyView(Context context, LinearLayout rlHGSDKDialogView) {
        RelativeLayout rlBody = new RelativeLayout(context);
        rlBody.setLayoutParams(new LayoutParams(rlHGSDKDialogView.getLayoutParams().width, (int) (rlHGSDKDialogView.getLayoutParams().height * 0.81)));
        rlBody.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        LayoutParams layoutParams = new LayoutParams((int) (rlHGSDKDialogView.getLayoutParams().width * 0.858), LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) (rlHGSDKDialogView.getLayoutParams().height * 0.047), 0, 0);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.addRule(ABOVE, R.id.hg_pay_view_button_confirm_pay);
        layout.setLayoutParams(layoutParams);

        // Transparent divider whose height is 3.75% of the dialog height; SHOW_DIVIDER_MIDDLE puts
        // it only between children, spacing the rows evenly.
        GradientDrawable gradientDrawableView22 = new GradientDrawable();
        gradientDrawableView22.setColor(0x00000000);

        int amplitude = (int) (rlHGSDKDialogView.getLayoutParams().height * 0.0375);
        gradientDrawableView22.setSize(0, amplitude);
        layout.setDividerDrawable(gradientDrawableView22);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Kept so expandWechat can insert a row into this list and size it from the dialog.
        mListView = layout;
        mBgView = rlHGSDKDialogView;

        // Header row with an item-name text (80% of list width, one line, ellipsized) and a price
        // text (20%, right-aligned). Both are left empty here and carry ids. It counts as one list
        // child in the height calculation.
        LinearLayout hgSDKPayViewItemTemp = new LinearLayout(context);
        hgSDKPayViewItemTemp.setOrientation(LinearLayout.HORIZONTAL);
        hgSDKPayViewItemTemp.setId(R.id.hg_pay_view_layout_item_view);
        LayoutParams layoutParamsTemp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hgSDKPayViewItemTemp.setLayoutParams(layoutParamsTemp);
        TextView txtItemNameWrap = new TextView(context);
        txtItemNameWrap.setLayoutParams(new LayoutParams((int) (layout.getLayoutParams().width * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));
        txtItemNameWrap.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        txtItemNameWrap.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        txtItemNameWrap.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txtItemNameWrap.setMaxWidth((int) (layout.getLayoutParams().width * 0.8));
        txtItemNameWrap.setMaxLines(1);
        txtItemNameWrap.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        txtItemNameWrap.setId(R.id.hg_pay_view_text_view_item_name);
        hgSDKPayViewItemTemp.addView(txtItemNameWrap);

        TextView txtItemPriceWrap = new TextView(context);
        txtItemPriceWrap.setLayoutParams(new LayoutParams((int) (layout.getLayoutParams().width * 0.2), LinearLayout.LayoutParams.WRAP_CONTENT));
        txtItemPriceWrap.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        txtItemPriceWrap.setTextColor(HGResource.getColor(context, "color_F96F68"));
        txtItemPriceWrap.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        txtItemPriceWrap.setId(R.id.hg_pay_view_text_view_item_price);
        hgSDKPayViewItemTemp.addView(txtItemPriceWrap);
        layout.addView(hgSDKPayViewItemTemp);

        // App-payment flow: reads getAppPayment and never folds wechat; minors still get no
        // pcredit row.
        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
            log("getPayment++++"+ SDKConfig.getInstance().getAppPayment().toString());
            Set<String> sdkPayments = new HashSet<>();
            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                try {
                    // getString throws JSONException when "key" is missing, so that entry is
                    // skipped by the catch. Missing or non-boolean flags read as false.
                    JSONObject jsonObject = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                    String name = jsonObject.getString("key");
                    boolean recommend = jsonObject.optBoolean("recommend");
                    boolean discount = jsonObject.optBoolean("discount");
                    // Unsupported keys are dropped before entering the set, and HashSet.add
                    // returns false for a repeat, so only the first entry of each key produces a
                    // row.
                    if (!isSupportedPayment(name) || !sdkPayments.add(name)) {
                        continue;
                    }
                    if (name.equals("pcredit") && UserConfig.getInstance().getUserInfo().isMinor()) continue;
                    layout.addView(new PaymentItemView(context, rlHGSDKDialogView, name, recommend, discount).setPaymentGroup("single", paymentGroup));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // General flow: the fold decision is made once before the loop. A folded wechat entry
            // is skipped and a "more" entry is appended after all rows in its place.
            final JSONArray jsonArray = SDKConfig.getInstance().getPayment();
            boolean isMinor = UserConfig.getInstance().getUserInfo().isMinor();
            mWechatInitiallyFolded = WechatFoldPolicy.shouldFoldWechat(jsonArray,
                    isMinor, mFoldWechatServer);
            log("getPayment++++"+jsonArray.toString());
            Set<String> sdkPayments = new HashSet<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                    String name = jsonObject.getString("key");
                    boolean recommend = jsonObject.optBoolean("recommend");
                    boolean discount = jsonObject.optBoolean("discount");
                    if (!isSupportedPayment(name) || !sdkPayments.add(name)) {
                        continue;
                    }
                    if (name.equals("pcredit") && isMinor) continue;
                    if (mWechatInitiallyFolded && "wechat".equals(name)) {
                        continue;
                    }
                    layout.addView(new PaymentItemView(context, rlHGSDKDialogView, name, recommend, discount).setPaymentGroup("single", paymentGroup));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (mWechatInitiallyFolded) {
                mMoreEntryView = buildMoreEntryView(context, rlHGSDKDialogView);
                layout.addView(mMoreEntryView);
            }
        }

        // Marks the first row registered to the group as checked, for either flow.
        paymentGroup.refreshView();

        // Confirm button, as wide as the list and 12.5% of the dialog height tall, with a bottom
        // margin of 4.7%; no click listener is attached here.
        Button btnOk = new Button(context);
        btnOk.setStateListAnimator(null);
        LayoutParams layoutParamsBtnOk = new LayoutParams(layout.getLayoutParams().width, (int) (rlHGSDKDialogView.getLayoutParams().height * 0.125));
        layoutParamsBtnOk.addRule(CENTER_HORIZONTAL);
        layoutParamsBtnOk.addRule(ALIGN_PARENT_BOTTOM);
        layoutParamsBtnOk.setMargins(0, 0, 0, (int) (rlHGSDKDialogView.getLayoutParams().height * 0.047));
        btnOk.setLayoutParams(layoutParamsBtnOk);
        btnOk.setText(HGResource.getString(context, "hg_platform_confirm_pay"));
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        btnOk.setId(R.id.hg_pay_view_button_confirm_pay);
        btnOk.setGravity(Gravity.CENTER);
        btnOk.setPadding(0, 0, 0, 0);
        btnOk.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        btnOk.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));

        rlBody.addView(layout);
        rlBody.addView(btnOk);

        // calculate rlBody height
        int height = rlHGSDKDialogView.getLayoutParams().height;
        int childCount = layout.getChildCount();
        int singleDeltaHeight = (int) (0.1625f * height);
        int baseHeight = (int) (height * 0.81);
        // Each row step is 16.25% of the dialog height, and four list children give the full base
        // height. Each missing child removes one step, down to a floor of two steps less. For
        // example, with height 500 (step 81, base 405): five children give 405 and a delta of 0,
        // three give 324 and a delta of -81, and one gives max(243, 162) = 243 and a delta of
        // -162.
        int bodyHeight = Math.max(baseHeight - 2 * singleDeltaHeight,
                Math.min(baseHeight, baseHeight + singleDeltaHeight * (childCount - 4)));
        mHeightDelta = bodyHeight - baseHeight;
        ViewGroup.LayoutParams params = rlBody.getLayoutParams();
        params.height = bodyHeight;
        rlBody.setLayoutParams(params);
        return rlBody;
    }

    /**
     * Dark rounded bubble with a fixed item label and an empty, scrollable two-line name text (max
     * width 43% of SDKConst.mWidth), with a small triangle centred below. Its sizes come from
     * SDKConst.mWidth, not from the dialog.
     */
    private LinearLayout getItemInfoView(Context context) {

        LinearLayout hgSDKPayView = new LinearLayout(context);
        hgSDKPayView.setOrientation(LinearLayout.VERTICAL);
        hgSDKPayView.setId(R.id.hg_pay_view_layout_item_info_view);

        LinearLayout rlItemInfoView = new LinearLayout(context);
        rlItemInfoView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutItemInfoViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutItemInfoViewParams.setMargins(0, (int) (SDKConst.mWidth * 0.03), 0, 0);
        hgSDKPayView.addView(rlItemInfoView, layoutItemInfoViewParams);

        RelativeLayout rlItemInfo = new RelativeLayout(context);
        rlItemInfo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Corner radius and inner margins scale with 41% of SDKConst.mWidth, the same factor used
        // to size the dialog base.
        rlItemInfo.setBackground(ViewHelper.getRoundDrawable((int) (SDKConst.mWidth * 0.41 * 0.01), HGResource.getColor(context, "color_FF575757")));

        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) (SDKConst.mWidth * 0.41 * 0.03), (int) (SDKConst.mWidth * 0.41 * 0.03), (int) (SDKConst.mWidth * 0.41 * 0.03), (int) (SDKConst.mWidth * 0.41 * 0.03));
        linear.setLayoutParams(layoutParams);

        TextView txtItemTitle = new TextView(context);
        txtItemTitle.setGravity(Gravity.TOP);
        txtItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        txtItemTitle.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        txtItemTitle.setText(HGResource.getString(context, "hg_platform_item_name"));
        linear.addView(txtItemTitle);

        TextView txtItemInfo = new TextView(context);
        txtItemInfo.setGravity(Gravity.START);
        txtItemInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        txtItemInfo.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        txtItemInfo.setMaxWidth((int) (SDKConst.mWidth * 0.43));
        txtItemInfo.setMaxLines(2);
        txtItemInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        txtItemInfo.setId(R.id.hg_pay_view_text_view_item_info_name);
        linear.addView(txtItemInfo);
        rlItemInfo.addView(linear);
        rlItemInfoView.addView(rlItemInfo);

        ImageView mImgArrows = new ImageView(context);
        LinearLayout.LayoutParams layoutArrow = new LinearLayout.LayoutParams((int) (SDKConst.mWidth * 0.41 * 0.02), (int) (SDKConst.mWidth * 0.41 * 0.01));
        // 使用 gravity 方式居中
        layoutArrow.gravity = Gravity.CENTER;
        mImgArrows.setLayoutParams(layoutArrow);
        mImgArrows.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_triangle"));
        rlItemInfoView.addView(mImgArrows);

        return hgSDKPayView;
    }

    /**
     * "More payment" entry with a gray label and a down arrow, sized like a payment row so the
     * list spacing and the row-count height rule stay consistent. It carries an id and gets no
     * click listener here.
     */
    private View buildMoreEntryView(Context context, LinearLayout dialogView) {
        LinearLayout moreEntry = new LinearLayout(context);
        moreEntry.setOrientation(LinearLayout.HORIZONTAL);
        moreEntry.setGravity(Gravity.CENTER);
        moreEntry.setId(R.id.hg_pay_view_button_more_payment);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (dialogView.getLayoutParams().width * 0.858),
                (int) (dialogView.getLayoutParams().height * 0.125));
        moreEntry.setLayoutParams(lp);

        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        title.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
        title.setText(HGResource.getString(context, "hg_platform_more_payment"));
        moreEntry.addView(title);

        ImageView arrow = new ImageView(context);
        // Arrow size comes from HGResource.getDisplaySize for 56.0f; its scaling depends on that
        // helper.
        int arrowSize = HGResource.getDisplaySize(context, 56.0f);
        LinearLayout.LayoutParams arrowLP = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        arrowLP.gravity = Gravity.CENTER;
        arrow.setLayoutParams(arrowLP);
        arrow.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_arrow_down"));
        moreEntry.addView(arrow);
        return moreEntry;
    }

    /**
     * Same three keys that PaymentItemView.init handles; both body loops use this check to filter
     * entries.
     */
    private static boolean isSupportedPayment(String key) {
        return "alipay".equals(key)
                || "wechat".equals(key)
                || "pcredit".equals(key);
    }

    /**
     * True only when the general list was shown and WechatFoldPolicy chose to fold wechat.
     */
    public boolean isWechatInitiallyFolded() {
        return mWechatInitiallyFolded;
    }

    /**
     * Inserts the wechat row where the "more" entry sits and hides that entry. It rereads the
     * general payment list and uses opt and instanceof checks, so malformed entries are skipped
     * rather than thrown. Only the first wechat entry is used. If there is none, nothing changes
     * and a later call can try again.
     */
    public void expandWechat() {
        if (!mWechatInitiallyFolded || mWechatExpanded ||
                mMoreEntryView == null || mListView == null || mBgView == null) {
            return;
        }
        final JSONArray jsonArray = SDKConfig.getInstance().getPayment();
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            Object item = jsonArray.opt(i);
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject data = (JSONObject) item;
            Object keyObj = data.opt("key");
            if (!(keyObj instanceof String)) {
                continue;
            }
            String key = (String) keyObj;
            if (!"wechat".equals(key)) {
                continue;
            }
            // add back to list
            boolean recommend = data.optBoolean("recommend");
            boolean discount = data.optBoolean("discount");
            // Fails quietly if the "more" entry has been removed from the list, leaving the
            // expanded flag unset.
            int indexInList = mListView.indexOfChild(mMoreEntryView);
            if (indexInList < 0) {
                return;
            }
            // item sizes are derived from the dialog height without the extra body height
            ViewGroup.LayoutParams backupParams = mBgView.getLayoutParams();
            int backupHeight = backupParams.height;
            backupParams.height = backupHeight - mHeightDelta;
            PaymentItemView view = null;
            try {
                view = new PaymentItemView(getContext(), mBgView, key, recommend, discount);
                // The row is attached before it joins the group, so the catch removes it when the
                // failure comes after it was added; in that case the flag stays false and the
                // entry stays visible.
                mListView.addView(view, indexInList);
                view.setPaymentGroup("single", paymentGroup);
            } catch (final RuntimeException wow) {
                if (view != null && view.getParent() == mListView) {
                    mListView.removeView(view);
                }
                error("expandWechat failed", wow);
                return;
            } finally {
                backupParams.height = backupHeight;
            }
            // GONE also removes the entry's space, so the wechat row takes its slot; the dialog
            // height is not recalculated here.
            mWechatExpanded = true;
            mMoreEntryView.setVisibility(View.GONE);
            return;
        }
    }
}
