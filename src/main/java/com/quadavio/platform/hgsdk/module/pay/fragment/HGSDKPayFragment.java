/*
 * Shows the payment-method chooser as a dialog fragment over a shaded full-screen root, reads the
 * product and order from its arguments, and on confirm starts one of three order requests picked
 * by the static SDKConst.PaidApp flags: createGameOrder, createSplitAppOrder or createOrder. Each
 * request maps the selected payment key to a channel name and an extra JSON, shows a loading
 * dialog, logs start and end events, and on code 0 passes the returned order JSON to
 * HGSDKBridgeFragment, which replaces this page. Other result codes end in a toast, a notice
 * dialog, or a code sent to PayManager's pay-result callback. Cancelling, an orientation change
 * that passes its test, or entering multi-window mode also reports 1 to that callback and closes
 * the page. Static state in SDKConfig and SDKConst is read when the view is built and again at
 * click time, and is written by the order and cancel paths.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.pay.PayManager;
import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every control wired in initView; hide(), close() and
 * dismissAllowingStateLoss are inherited. Fields are filled in onAttach and onCreateView and then
 * read by the click, order and cancel paths.
 */
public class HGSDKPayFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Only true when mIsNormalCheckout holds and SDKConfig.sFoldWechat is set; passed to
     * HGSDKPayView and copied into events and the bridge arguments.
     */
    private boolean mFoldWechatServer; // 是否只通过开关折叠支付入口（微信）
    /**
     * Read back from HGSDKPayView after it is built, so it reflects the view's own initial state
     * rather than the switch alone.
     */
    private boolean mFoldWechatClient; // 支付入口（微信）是否初始折叠
    /**
     * True when neither SDKConst.PaidApp.clickPayApp nor clickSlitAppOrder was set when the view
     * was built; only then are the fold flags derived from the switch and added to the show event.
     */
    private boolean mIsNormalCheckout;
    /**
     * Set when the product name is longer than 15 characters; only then does tapping the item row
     * reveal the full-name panel.
     */
    private boolean isOverlong = false;
    private RelativeLayout rlRoot;
    private HGSDKPayView mPayView;
    /**
     * Shared with HGSDKPayView; the order methods read the current choice back through getPayment
     * and getDiscount.
     */
    private HGSDKPayView.PaymentGroup mPaymentGroup;
    /**
     * Raw payment parameters from the arguments, copied unchanged into every order_data log field
     * and into the bridge arguments as paymentInfo.
     */
    private String paymentParams;
    private String mProductName;
    /**
     * Price as passed in; the display truncates it and divides by 100, so 1299 shows as ¥12.99,
     * while logs and the bridge get the undivided value.
     */
    private double mProductPrice;
    private String mProductCode;
    /**
     * Used as the id of each order request and written over the orderId field of every successful
     * response.
     */
    private String mOrderId;
    private TextView itemNameTextView;
    private TextView itemPriceTextView;
    private LinearLayout itemInfoLinear;
    private TextView itemInfoNameTextView;
    /**
     * Non-null only while the cancel confirmation is open, which lets confirmCancel refuse to
     * stack a second one.
     */
    private TipsDialog tipsDialog;
    /**
     * Replaced on every order attempt; each callback dismisses the instance created for its own
     * attempt because the field is read when the callback runs, so overlapping attempts share the
     * latest one.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Payment entries from SDKConfig, sent whole as pay_type_list in the show and product-name
     * events.
     */
    private JSONArray paymentArray;
    /**
     * One boolean per object entry of paymentArray, false where the field is missing; non-object
     * entries are skipped, so positions only line up with paymentArray when every entry is an
     * object.
     */
    private JSONArray discountList;
    private JSONArray recommendList;
    /**
     * Limits the fold-click event to the first tap per fragment instance; the expand itself runs
     * on every tap.
     */
    private boolean mHasReportedFoldClick;

    /**
     * Builds discountList and recommendList before the view exists, so onResume and the item-row
     * click can send them alongside paymentArray.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        paymentArray = SDKConfig.getInstance().getPayment();
        // With no configured payments both lists stay null, and the later events are given null
        // for them.
        if (paymentArray == null) {
            return;
        }

        discountList = new JSONArray();
        recommendList = new JSONArray();
        for (int i = 0; i < paymentArray.length(); i++) {
            // The per-entry try keeps one bad entry from stopping the rest of the loop.
            try {
                JSONObject itemObject = paymentArray.optJSONObject(i);
                if (itemObject != null) {
                    discountList.put(itemObject.optBoolean("discount"));
                    recommendList.put(itemObject.optBoolean("recommend"));
                }
            } catch (Throwable throwable) {
                //ignore
            }
        }
    }

    /**
     * Builds the whole view in code: a full-screen RelativeLayout holding an HGSDKPayView, then
     * fills in the product name and formatted price.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        GT4VerifyManager.getInstance().init(getActivity());
        Dialog dialog = getDialog();
        // Window dim is set to zero; the shaded look comes from the root's color_66000000
        // background set below.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0.0F;
                window.setAttributes(params);
            }
        }

        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(layoutParams);
        // Must exist before HGSDKPayView is constructed, since the view receives it in its
        // constructor.
        mPaymentGroup = new HGSDKPayView.PaymentGroup();

        // Arguments must be present; productName must also be non-null because its length is read
        // below, while a missing paymentParams only becomes null in logs.
        Bundle arguments = getArguments();
        this.paymentParams = arguments.getString("paymentParams");
        this.mProductName = arguments.getString("productName");
        this.mProductPrice = arguments.getDouble("productPrice");
        this.mProductCode = arguments.getString("productCode");
        this.mOrderId = arguments.getString("orderId");

        // The mode flags are static and set outside this page; a plain checkout is one where
        // neither app-purchase flag is on.
        mIsNormalCheckout = !SDKConst.PaidApp.clickPayApp && !SDKConst.PaidApp.clickSlitAppOrder;
        mFoldWechatServer = mIsNormalCheckout && SDKConfig.sFoldWechat;
        mPayView = new HGSDKPayView(getActivity(), mPaymentGroup, mFoldWechatServer);
        // Asked after construction so the value reflects what HGSDKPayView decided from the fold
        // switch.
        mFoldWechatClient = mPayView.isWechatInitiallyFolded();
        rlRoot.addView(mPayView);
        // initView must run before the text view fields below are used, because it is what assigns
        // them.
        initView(mPayView);
        // The full-name panel starts hidden and is only shown briefly from the item-row click.
        itemInfoLinear.setVisibility(View.INVISIBLE);

        itemInfoNameTextView.setText(mProductName);
        // Names of 16 characters or more count as overlong; a name of exactly 15 does not.
        if (mProductName.length() > 15) {
            isOverlong = true;
        }
        // The label is the localized prefix followed directly by the name, with no separator
        // added.
        itemNameTextView.setText(HGResource.getString(getActivity(), "hg_platform_item_name")+mProductName);
        // The optional digits drop trailing zeros: 600 gives 6.0 and prints ¥6, 1250 prints ¥12.5,
        // 1299 prints ¥12.99.
        DecimalFormat df = new DecimalFormat("¥##.##");
        // The cast applies to mProductPrice before the division, so any fraction is dropped first:
        // 1299.7 becomes 1299 and then 12.99.
        String finalPrice = df.format((long)mProductPrice/100.0);
        itemPriceTextView.setText(finalPrice);


        return rlRoot;
    }

    /**
     * Fixed page name, the same payType value written into the product-name click log.
     */
    @Override
    public String onDialogPageName() {
        return "payType";
    }

    /**
     * Sends the checkout-show event on every resume, so returning from another screen logs it
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The show event carries the page the user came from and the three payment arrays built in
        // onAttach.
        EventProperty property = EventProperty.obtain("ui_checkout_show")
                .page("choose_pay_type")
                .fromPage(EventPageTracker.getLastPage())
                .payOrderId(mOrderId)
                .productPrice(mProductPrice)
                .add("pay_type_list", paymentArray)
                .add("recommend_list", recommendList)
                .add("discount_list", discountList)
                .productId(mProductCode);
        // Fold flags are only reported for a plain checkout, matching how mFoldWechatServer is
        // derived.
        if (mIsNormalCheckout) {
            property.add("is_folded_wechat", mFoldWechatServer)
                    .add("is_folded_wechat_client", mFoldWechatClient);
        }
        property.track();
    }

    /**
     * Hides the full-name panel on pause; the delayed hide posted from onClick may still run later
     * and only sets it invisible again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (itemInfoLinear != null) {
            itemInfoLinear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the controls inside the HGSDKPayView by id and routes their clicks to onClick.
     */
    private void initView(View view){
        RelativeLayout cancelPayButton = view.findViewById(R.id.hg_pay_view_button_cancel);
        cancelPayButton.setOnClickListener(this);

        Button confirmPayButton = view.findViewById(R.id.hg_pay_view_button_confirm_pay);
        confirmPayButton.setOnClickListener(this);

        itemNameTextView = view.findViewById(R.id.hg_pay_view_text_view_item_name);
        itemPriceTextView = view.findViewById(R.id.hg_pay_view_text_view_item_price);
        itemInfoLinear = view.findViewById(R.id.hg_pay_view_layout_item_info_view);
        LinearLayout itemLinear = view.findViewById(R.id.hg_pay_view_layout_item_view);
        itemLinear.setOnClickListener(this);
        itemInfoNameTextView = view.findViewById(R.id.hg_pay_view_text_view_item_info_name);

        // In either app-purchase mode the return button takes over cancelling, and the cancel
        // button is hidden while keeping its space in the layout.
        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
            RelativeLayout buttonReturn = view.findViewById(R.id.hg_dialog_view_button_return);
            buttonReturn.setOnClickListener(this);
            cancelPayButton.setVisibility(View.INVISIBLE);
        }

        // The more-payment button may be absent from the layout, so it is only wired when found.
        View morePaymentButton = view.findViewById(R.id.hg_pay_view_button_more_payment);
        if (null != morePaymentButton) {
            morePaymentButton.setOnClickListener(this);
        }
    }

    /**
     * Routes by view id; every branch reads the payment choice from mPaymentGroup at click time.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hg_pay_view_button_cancel) {
            // Only the cancel button logs this close event; the return button used in app-purchase
            // modes goes to confirmCancel without it.
            EventProperty.obtain("ui_checkout_close_click")
                    .page("choose_pay_type")
                    .productId(mProductCode)
                    .productPrice(mProductPrice)
                    .payOrderId(mOrderId)
                    .track();
            confirmCancel();
        } else if (id == R.id.hg_pay_view_button_confirm_pay) {
            if (SDKConst.PaidApp.clickPayApp) {
                createGameOrder();
            } else if (SDKConst.PaidApp.clickSlitAppOrder) {
                createSplitAppOrder();
            } else {
                createOrder();
            }
        } else if (id == R.id.hg_dialog_view_button_return) {
            confirmCancel();
        } else if (id == R.id.hg_pay_view_layout_item_view) {
            HashMap<String, Object> clickMap = new HashMap<>();
            clickMap.put("page", "payType");
            // Empty or null product codes are logged as an empty string, here and in the other log
            // maps below.
            if (!TextUtils.isEmpty(mProductCode)) {
                clickMap.put("product_id", mProductCode);
            } else {
                clickMap.put("product_id", "");
            }
            clickMap.put("product_price", mProductPrice);
            JSONArray payTypeArr = new JSONArray();
            // Null keys from the payment group are left out of the logged list.
            for (String key : mPaymentGroup.getPaymentList()) {
                if (key != null) {
                    payTypeArr.put(key);
                }
            }
            clickMap.put("pay_type_list", payTypeArr);
            // Stores the current choice in the static mPayType, which confirmCancel later matches
            // against payment keys to find a discount flag.
            SDKConfig.mPayType = mPaymentGroup.getPayment();
            clickMap.put("order_data", paymentParams);


            // Unlike the boolean lists from onAttach, these hold the keys of entries whose flag is
            // true, e.g. ["alipay"] when only the alipay entry is recommended.
            JSONArray recommend = new JSONArray();
            JSONArray discount = new JSONArray();

            // App-purchase modes read the app payment list; a plain checkout reads the normal
            // payment list.
            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        // Each entry is re-parsed from its string form; getString and getBoolean
                        // throw when a field is missing, and the catch then skips only that entry.
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (obj.getBoolean("recommend")){
                            recommend.put(key);
                        }
                        if (obj.getBoolean("discount")){
                            discount.put(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());

                        String key = obj.getString("key");
                        if (obj.getBoolean("recommend")){
                            recommend.put(key);
                        }
                        if (obj.getBoolean("discount")){
                            discount.put(key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            clickMap.put("recommend_list", recommend);
            clickMap.put("discount_list", discount);

            // Only the split-order mode adds the minor order id to this click log.
            if (SDKConst.PaidApp.clickSlitAppOrder) {
                clickMap.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            // The same click is logged twice: once as a map through EventLogManager and once
            // through EventProperty with the arrays from onAttach.
            EventLogManager.getInstance().track("hg_ui_payType_productName_click", clickMap, "ui");
            EventProperty.obtain("ui_pay_type_product_name_click")
                    .page("choose_pay_type")
                    .productId(mProductCode)
                    .productPrice(mProductPrice)
                    .payOrderId(mOrderId)
                    .add("pay_type_list", paymentArray)
                    .add("recommend_list", recommendList)
                    .add("discount_list", discountList)
                    .track();
            // Opens only when hidden, so taps within the two seconds do not post extra hides.
            if (itemInfoLinear != null && itemInfoLinear.getVisibility() == View.INVISIBLE && isOverlong) {
                itemInfoLinear.setVisibility(View.VISIBLE);
                // The Handler binds to the looper of the calling thread, here the UI thread
                // running the click, and hides the panel after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemInfoLinear != null) {
                            itemInfoLinear.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 2000);
            }
        } else if (id == R.id.hg_pay_view_button_more_payment) {
            // The flag is set before tracking, so a second tap skips the event even if the first
            // is still being sent.
            if (!mHasReportedFoldClick) {
                mHasReportedFoldClick = true;
                EventProperty.obtain("ui_pay_fold_click")
                    .page("choose_pay_type")
                    .productId(mProductCode)
                    .productPrice(mProductPrice)
                    .payOrderId(mOrderId)
                    .add("is_folded_wechat", mFoldWechatServer)
                    .add("is_folded_wechat_client", mFoldWechatClient)
                    .track();
            }
            if (mPayView != null) {
                mPayView.expandWechat();
            }
        }
    }

    /**
     * Order request for a plain checkout: maps the payment key to a channel name and extra JSON,
     * shows a loader, logs the start, calls PayAction.createOrder and handles its result code.
     */
    private void createOrder(){
        // Reset before any early return, so even an attempt stopped by a toast below leaves it
        // false.
        SDKConst.isUserCancel = false;
        JSONObject extra;
        final boolean isPagePay;
        final String name;
        try {
            extra = new JSONObject();
            // Only this order path puts useDiscount into extra; the split and game paths leave it
            // out.
            final boolean useDiscount = mPaymentGroup.getDiscount();
            switch (mPaymentGroup.getPayment()) {
                // alipay uses method 0 when the app is installed; otherwise the method is replaced
                // with 2 and isPagePay becomes true.
                case "alipay":
                    name = "alipay";
                    extra.put("alipayAppId", HGConfig.INSTANCE.getAppConfig().getAlipayAppId());
                    extra.put("alipayMethod", 0);
                    extra.put("useDiscount", useDiscount);
                    if (Utils.isAliPayInstalled(getActivity())) {
                        isPagePay = false;
                    } else {
                        extra.put("alipayMethod", 2);
                        isPagePay = true;
                    }
                    break;
                // wechat stops with a toast and no loader when the app is not installed or when
                // isSupportApi returns true; otherwise extra gets the app id and useDiscount.
                case "wechat":
                    name = "wechat";
                    isPagePay = false;
                    if (WeChatPayManager.getInstance().isInstalled(getActivity())) {
                        if (!WeChatPayManager.getInstance().isSupportApi(getActivity())) {
                            extra.put("wechatAppId", HGConfig.INSTANCE.getAppConfig().getWechatAppId());
                            extra.put("useDiscount", useDiscount);
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_supported"));
                            return;
                        }
                    } else {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_installed"));
                        return;
                    }
                    break;
                // pcredit is sent under the channel name alipay with method 1 and needs the app
                // installed; unlike alipay there is no page fallback.
                case "pcredit":
                    name = "alipay";
                    if (Utils.isAliPayInstalled(getActivity())) {
                        isPagePay = false;
                        extra.put("alipayAppId", HGConfig.INSTANCE.getAppConfig().getAlipayAppId());
                        extra.put("alipayMethod", 1);
                        extra.put("useDiscount", useDiscount);
                    } else {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_can_not_use_p_credit"));
                        return;
                    }
                    break;
                // Any other key goes on with an empty channel name and an empty extra, i.e.
                // extraData of {}.
                default:
                    name = "";
                    isPagePay = false;
                    break;
            }
            // extraData is the string sent with the request and later handed to the bridge as
            // extra.
            String extraData = extra.toString();
            // A new loader per attempt; it stays up until the request's callback dismisses it.
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.show();
            // 打点-支付-行为-生成订单开始
            HashMap<String, Object> orderStartMap = new HashMap<>();
            if (!TextUtils.isEmpty(mProductCode)) {
                orderStartMap.put("product_id", mProductCode);
            } else {
                orderStartMap.put("product_id", "");
            }
            orderStartMap.put("product_price", mProductPrice);
            orderStartMap.put("pay_type", name);
            // mPayType holds the channel name, so a pcredit choice is stored as alipay.
            SDKConfig.mPayType = name;
            orderStartMap.put("order_data", paymentParams);

            if (TextUtils.isEmpty(SDKConfig.sHgOrderId)){
                extra.put("hg_order_id", SDKConfig.sHgOrderId);
            }
            
            // Takes the discount flag of the first entry whose key equals the channel name; for
            // pcredit that is the alipay entry, and with no match the discount field is left out.
            if (SDKConst.PaidApp.clickPayApp) {
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key)){
                            if (key.equals(name)){
                                orderStartMap.put("discount",obj.getBoolean("discount"));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key)){
                            if (key.equals(name)){
                                orderStartMap.put("discount",obj.getBoolean("discount"));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            EventLogManager.getInstance().track("hg_c_order_start", orderStartMap, "client");
            // The event name is empty here; PayAction receives the property with pay type, ids,
            // price and fold flags already set.
            EventProperty property = EventProperty.obtain("")
                    .payType(name)
                    .payOrderId(mOrderId)
                    .productId(mProductCode)
                    .productPrice(mProductPrice)
                    .add("is_folded_wechat", mFoldWechatServer)
                    .add("is_folded_wechat_client", mFoldWechatClient);
            // Everything after this call runs in the callback; the page stays open with the loader
            // until a result arrives.
            PayAction.getInstance().createOrder(getActivity(), mOrderId, name, extraData, property, new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    // 打点-支付-反馈-生成订单结束
                    HashMap<String, Object> orderEndMap = new HashMap<>();
                    if (!TextUtils.isEmpty(mProductCode)) {
                        orderEndMap.put("product_id", mProductCode);
                    } else {
                        orderEndMap.put("product_id", "");
                    }
                    orderEndMap.put("product_price", mProductPrice);
                    // The end log uses the raw selection key, e.g. pcredit, while the start log
                    // used the channel name alipay.
                    orderEndMap.put("pay_type", mPaymentGroup.getPayment());
                    orderEndMap.put("order_data", paymentParams);
                    orderEndMap.put("hg_s_status", String.valueOf(code));
                    // Dismissed before any branch, so every result code closes the loader.
                    mLoadingDialog.dismiss();
                    if (code == 0) {
                        try {
                            // On success msg must parse as a JSON object; its orderId is
                            // overwritten with mOrderId, so hg_order_id equals the request id, and
                            // a null mOrderId removes the key so getString throws and the bridge
                            // is not started.
                            JSONObject orderObject = new JSONObject(msg);
                            orderObject.put("orderId", mOrderId);

                            orderEndMap.put("hg_order_id", orderObject.getString("orderId"));

                            // Same first-match discount lookup as for the start log, now added to
                            // the end log.
                            if (SDKConst.PaidApp.clickPayApp) {
                                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (!TextUtils.isEmpty(key)){
                                            if (key.equals(name)){
                                                orderEndMap.put("discount",obj.getBoolean("discount"));
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else {
                                for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (!TextUtils.isEmpty(key)){
                                            if (key.equals(name)){
                                                orderEndMap.put("discount",obj.getBoolean("discount"));
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            EventLogManager.getInstance().track("hg_c_order_end", orderEndMap, "client", true);
                            // Hands the order JSON, channel name, raw key and isPagePay to the
                            // bridge fragment, which then replaces this page.
                            _startBridgeActivity(orderObject.toString(), mProductCode,  name, mProductName, mProductPrice, paymentParams, extraData, mPaymentGroup.getPayment(), isPagePay);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (code == 116){
                        hide();
                        String errorContent = HGResource.getString(getActivity(), "hg_platform_has_paid_dlc_title");
                        TipsDialog SuccessTipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2, false, 0);
                        SuccessTipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice")).setNoticeText(errorContent)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn")).setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onConfirmClick() {
                                SuccessTipsDialog.dismiss();
                                // Clearing both static flags returns later checkouts to the plain
                                // path.
                                SDKConst.PaidApp.clickPayApp = false;
                                SDKConst.PaidApp.clickSlitAppOrder = false;
                                if (PayManager.getInstance().getPayResultCallback() != null){
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(0);
                                }
                                close();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                        SuccessTipsDialog.show();
                    }else if (code == 100000) {
                        // 100000 logs the end event and toasts only while the fragment is still
                        // added, since getActivity returns null once it is detached; the page
                        // stays open.
                        EventLogManager.getInstance().track("hg_c_order_end", orderEndMap, "client", true);
                        if (isAdded()) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                        }
                    } else if (code >= 100 && code <= 117) {
                        hide();
                        new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, false)
                                .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(msg)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        SDKConst.PaidApp.clickPayApp = false;
                                        SDKConst.PaidApp.clickSlitAppOrder = false;
                                        if (PayManager.getInstance().getPayResultCallback() != null){
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                        }
                                        close();
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                })
                                .show();
                    } else {
                        // Any other code toasts msg, or the prefixed code number when msg is
                        // empty, logs the end event and leaves the page open for another try.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastManager.show(getActivity(), msg);
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                        }
                        EventLogManager.getInstance().track("hg_c_order_end", orderEndMap, "client", true);
                    }
                }
            });

        } catch (JSONException e) {
            // A JSONException from extra.put is printed and the attempt ends without a request
            // being sent.
            e.printStackTrace();
        }
    }

    /**
     * Order request used when clickSlitAppOrder is set: the same channel mapping as createOrder
     * without useDiscount, with sub-order start and end events around
     * PayAction.createSplitAppOrder.
     */
    private void createSplitAppOrder(){
        SDKConst.isUserCancel = false;
        JSONObject extra;
        final boolean isPagePay;
        final String name;
        try {
            extra = new JSONObject();
            switch (mPaymentGroup.getPayment()) {
                case "alipay":
                    name = "alipay";
                    extra.put("alipayAppId", HGConfig.INSTANCE.getAppConfig().getAlipayAppId());
                    extra.put("alipayMethod", 0);
                    if (Utils.isAliPayInstalled(getActivity())) {
                        isPagePay = false;
                    } else {
                        extra.put("alipayMethod", 2);
                        isPagePay = true;
                    }
                    break;
                case "wechat":
                    name = "wechat";
                    isPagePay = false;
                    if (WeChatPayManager.getInstance().isInstalled(getActivity())) {
                        if (!WeChatPayManager.getInstance().isSupportApi(getActivity())) {
                            extra.put("wechatAppId", HGConfig.INSTANCE.getAppConfig().getWechatAppId());
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_supported"));
                            return;
                        }
                    } else {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_installed"));
                        return;
                    }
                    break;
                case "pcredit":
                    name = "alipay";
                    if (Utils.isAliPayInstalled(getActivity())) {
                        isPagePay = false;
                        extra.put("alipayAppId", HGConfig.INSTANCE.getAppConfig().getAlipayAppId());
                        extra.put("alipayMethod", 1);
                    } else {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_can_not_use_p_credit"));
                        return;
                    }
                    break;
                default:
                    isPagePay = false;
                    name = "";
                    break;
            }
            String extraData = extra.toString();
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.show();
            // 打点-支付-行为-生成订单开始
            HashMap<String, Object> orderStartMap = new HashMap<>();
            if (!TextUtils.isEmpty(mProductCode)) {
                orderStartMap.put("product_id", mProductCode);
            } else {
                orderStartMap.put("product_id", "");
            }
            orderStartMap.put("product_price", mProductPrice);
            orderStartMap.put("pay_type", name);
            orderStartMap.put("order_data", paymentParams);

            if (TextUtils.isEmpty(SDKConfig.sHgOrderId)){
                extra.put("hg_order_id", SDKConfig.sHgOrderId);
            }
            EventLogManager.getInstance().track("hg_c_order_start", orderStartMap, "client");

            // 打点-支付-行为-子订单请求开始
            HashMap<String, Object> associateGameOrderSMap = new HashMap<>();
            associateGameOrderSMap .put("product_price", mProductPrice);
            associateGameOrderSMap.put("order_data", "appPurchase");
            if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)){
                associateGameOrderSMap .put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            associateGameOrderSMap.put("order_id", mOrderId);
            associateGameOrderSMap .put("pay_type",name);
            // Set here so confirmCancel's discount lookup can match the chosen channel.
            SDKConfig.mPayType = name;
            EventLogManager.getInstance().trackClient("hg_c_subOrder_start", associateGameOrderSMap);

            // Argument order differs from createOrder: extraData comes before the channel name,
            // and no EventProperty is passed.
            PayAction.getInstance().createSplitAppOrder(getActivity(), mOrderId, extraData, name,new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    // 打点-支付-反馈-子订单请求结束
                    HashMap<String, Object> associateGameEndMap = new HashMap<>();
                    associateGameEndMap.put("product_price", mProductPrice);
                    associateGameEndMap.put("order_data", "appPurchase");
                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)){
                        associateGameEndMap .put("minor_order_id", SDKConfig.sMinorOrderId);
                    }
                    associateGameEndMap.put("order_id", mOrderId);
                    associateGameEndMap .put("pay_type",name);
                    associateGameEndMap.put("hg_s_code", String.valueOf(code));
                    associateGameEndMap.put("hg_s_msg", msg);
                    associateGameEndMap.put("hg_s_status", String.valueOf(code));
                    // The sub-order end is logged before any branch, with the code in both
                    // hg_s_code and hg_s_status.
                    EventLogManager.getInstance().trackClient("hg_c_subOrder_end", associateGameEndMap);

                    mLoadingDialog.dismiss();
                    HashMap<String, Object> orderEndMap = new HashMap<>();
                    if (!TextUtils.isEmpty(mProductCode)) {
                        orderEndMap.put("product_id", mProductCode);
                    } else {
                        orderEndMap.put("product_id", "");
                    }
                    orderEndMap.put("product_price", mProductPrice);
                    orderEndMap.put("pay_type", mPaymentGroup.getPayment());
                    orderEndMap.put("order_data", paymentParams);
                    if (code == 0) {
                        try {
                            JSONObject orderObject = new JSONObject(msg);
                            orderObject.put("orderId", mOrderId);

                            orderEndMap.put("hg_order_id", orderObject.getString("orderId"));

                            // This path does no discount lookup, so its end log has no discount
                            // field.
                            EventLogManager.getInstance().track("hg_c_order_end", orderEndMap, "client", true);
                            _startBridgeActivity(orderObject.toString(), mProductCode,  name, mProductName, mProductPrice, paymentParams, extraData, mPaymentGroup.getPayment(), isPagePay);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (code == 100000) {
                        EventLogManager.getInstance().track("hg_c_order_end", orderEndMap, "client", true);
                        if (isAdded()) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                        }
                    } else if (code >= 100 && code <= 101) {
                        hide();
                        new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, false)
                                .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(msg)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        if (PayManager.getInstance().getPayResultCallback() != null){
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(code);
                                        }
                                        SDKConst.PaidApp.clickPayApp = false;
                                        SDKConst.PaidApp.clickSlitAppOrder = false;
                                        dismissAllowingStateLoss();
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                })
                                .show();
                    }else if (code == 107){
                        hide();
                        String errorContent = HGResource.getString(getActivity(), "hg_platform_has_paid_dlc_title");
                        TipsDialog SuccessTipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2, false, 0);
                        SuccessTipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice")).setNoticeText(errorContent)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn")).setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onConfirmClick() {
                                SuccessTipsDialog.dismiss();
                                if (PayManager.getInstance().getPayResultCallback() != null){
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(0);
                                }
                                close();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                        SuccessTipsDialog.show();
                    }else if (code > 101 && code <= 111) {
                        if (PayManager.getInstance().getPayResultCallback() != null){
                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(code);
                        }
                        SDKConst.PaidApp.clickPayApp = false;
                        SDKConst.PaidApp.clickSlitAppOrder = false;
                        dismissAllowingStateLoss();
                    }else {
                        // Any other code toasts and logs the end event, leaving the page open.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastManager.show(getActivity(), msg);
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                        }
                        EventLogManager.getInstance().track("hg_c_order_end", orderEndMap, "client", true);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order request used when clickPayApp is set: the same channel mapping as createSplitAppOrder,
     * calling PayAction.createGameOrder with no sub-order events and no discount lookup.
     */
    private void createGameOrder() {
        SDKConst.isUserCancel = false;
        JSONObject extra;
        final boolean isPagePay;
        final String name;
        try {
            extra = new JSONObject();
            switch (mPaymentGroup.getPayment()) {
                case "alipay":
                    name = "alipay";
                    extra.put("alipayAppId", HGConfig.INSTANCE.getAppConfig().getAlipayAppId());
                    extra.put("alipayMethod", 0);
                    if (Utils.isAliPayInstalled(getActivity())) {
                        isPagePay = false;
                    } else {
                        extra.put("alipayMethod", 2);
                        isPagePay = true;
                    }
                    break;
                case "wechat":
                    name = "wechat";
                    isPagePay = false;
                    if (WeChatPayManager.getInstance().isInstalled(getActivity())) {
                        if (!WeChatPayManager.getInstance().isSupportApi(getActivity())) {
                            extra.put("wechatAppId", HGConfig.INSTANCE.getAppConfig().getWechatAppId());
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_supported"));
                            return;
                        }
                    } else {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_wechat_not_installed"));
                        return;
                    }
                    break;
                case "pcredit":
                    name = "alipay";
                    if (Utils.isAliPayInstalled(getActivity())) {
                        isPagePay = false;
                        extra.put("alipayAppId", HGConfig.INSTANCE.getAppConfig().getAlipayAppId());
                        extra.put("alipayMethod", 1);
                    } else {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_can_not_use_p_credit"));
                        return;
                    }
                    break;
                default:
                    isPagePay = false;
                    name = "";
                    break;
            }
            String extraData = extra.toString();
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.show();
            // 打点-支付-行为-生成订单开始
            HashMap<String, Object> orderStartMap = new HashMap<>();
            if (!TextUtils.isEmpty(mProductCode)) {
                orderStartMap.put("product_id", mProductCode);
            } else {
                orderStartMap.put("product_id", "");
            }
            orderStartMap.put("product_price", mProductPrice);
            orderStartMap.put("pay_type", name);
            SDKConfig.mPayType = name;
            orderStartMap.put("order_data", paymentParams);

            if (TextUtils.isEmpty(SDKConfig.sHgOrderId)){
                extra.put("hg_order_id", SDKConfig.sHgOrderId);
            }
            EventLogManager.getInstance().track("hg_c_order_start", orderStartMap, "client");
            // Same argument order as the split request: extraData before the channel name.
            PayAction.getInstance().createGameOrder(getActivity(), mOrderId, extraData, name, new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    // Dismissed before any branch, so every result code closes the loader.
                    mLoadingDialog.dismiss();
                    HashMap<String, Object> orderEndMap = new HashMap<>();
                    if (!TextUtils.isEmpty(mProductCode)) {
                        orderEndMap.put("product_id", mProductCode);
                    } else {
                        orderEndMap.put("product_id", "");
                    }
                    orderEndMap.put("product_price", mProductPrice);
                    orderEndMap.put("pay_type", mPaymentGroup.getPayment());
                    orderEndMap.put("order_data", paymentParams);
                    if (code == 0) {
                        try {
                            JSONObject orderObject = new JSONObject(msg);
                            orderObject.put("orderId", mOrderId);
                            // As in the other paths, hg_order_id is the request id written into
                            // the response just above.
                            orderEndMap.put("hg_order_id", orderObject.getString("orderId"));
                            EventLogManager.getInstance().track("hg_c_order_end", orderEndMap, "client", true);
                            _startBridgeActivity(orderObject.toString(), mProductCode,  name, mProductName, mProductPrice, paymentParams, extraData, mPaymentGroup.getPayment(), isPagePay);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (code == 100000) {
                        EventLogManager.getInstance().track("hg_c_order_end", orderEndMap, "client", true);
                        if (isAdded()) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                        }
                    } else if (code == 108){
                        String errorContent = HGResource.getString(getActivity(), "hg_platform_has_paid_dlc_title");
                        TipsDialog SuccessTipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2, false, 0);
                        SuccessTipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice")).setNoticeText(errorContent)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn")).setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onConfirmClick() {
                                if (PayManager.getInstance().getPayResultCallback() != null){
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(0);
                                }
                                SuccessTipsDialog.dismiss();
                                SDKConst.PaidApp.clickPayApp = false;
                                SDKConst.PaidApp.clickSlitAppOrder = false;
                                dismissAllowingStateLoss();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                        SuccessTipsDialog.show();
                    } else if (code >= 100 && code <= 117) {
                        hide();
                        new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, false)
                                .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(msg)
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        if (PayManager.getInstance().getPayResultCallback() != null){
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                        }
                                        SDKConst.PaidApp.clickPayApp = false;
                                        SDKConst.PaidApp.clickSlitAppOrder = false;
                                        dismissAllowingStateLoss();
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                })
                                .show();
                    } else {
                        // Any other code toasts msg or the code number and logs the end event; the
                        // page stays open.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastManager.show(getActivity(), msg);
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                        }
                        EventLogManager.getInstance().track("hg_c_order_end", orderEndMap, "client", true);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the order result and page state into the bridge fragment's arguments and shows it
     * under the tag pay_bridge_fragment; this page is dismissed even when no activity is attached
     * and the bridge is not shown.
     */
    private void _startBridgeActivity(String msg, String ProductCode, String currentPayment, String productName, double productPrice, String paymentInfo, String orderData, String payType, boolean isPagePay) {
        HGSDKBridgeFragment bridgeFragment = new HGSDKBridgeFragment();
        Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            // payment carries the channel name, e.g. alipay for pcredit, while paymentLocal below
            // carries the raw selection key.
            bundle.putString("payment", currentPayment);
            bundle.putString("paymentInfo", paymentInfo);
            bundle.putString("extra", orderData);
            bundle.putString("productName", productName);
            bundle.putDouble("productPrice", productPrice);
            bundle.putBoolean("isPagePay", isPagePay);
            bundle.putString("paymentLocal", payType);
            // The key is spelled ProductCode with a capital P; a reader must use the same
            // spelling.
            bundle.putString("ProductCode", ProductCode);
            // report_fold_wechat carries mIsNormalCheckout next to the two fold flags it belongs
            // with.
            bundle.putBoolean("report_fold_wechat", mIsNormalCheckout);
            bundle.putBoolean("is_folded_wechat", mFoldWechatServer);
            bundle.putBoolean("is_folded_wechat_client", mFoldWechatClient);
            bridgeFragment.setArguments(bundle);
            Utils.showAndroidPackageFragment(activity, bridgeFragment, "pay_bridge_fragment");
        }
        dismissAllowingStateLoss();
    }

    /**
     * Variant taking an int price, stored with putInt, plus an isBox flag; otherwise it fills the
     * same keys. A reader of productPrice must use the getter matching the overload that filled
     * it.
     */
    private void _startBridgeActivity(String msg, String ProductCode, String currentPayment, String productName, int productPrice, String paymentInfo, String orderData, String payType, boolean isPagePay, boolean isBox) {
        HGSDKBridgeFragment bridgeFragment = new HGSDKBridgeFragment();
        Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putString("payment", currentPayment);
            bundle.putString("paymentInfo", paymentInfo);
            bundle.putString("extra", orderData);
            bundle.putString("productName", productName);
            bundle.putInt("productPrice", productPrice);
            bundle.putBoolean("isPagePay", isPagePay);
            bundle.putString("paymentLocal", payType);
            bundle.putString("ProductCode", ProductCode);
            bundle.putBoolean("isBox", isBox);
            bundle.putBoolean("report_fold_wechat", mIsNormalCheckout);
            bundle.putBoolean("is_folded_wechat", mFoldWechatServer);
            bundle.putBoolean("is_folded_wechat_client", mFoldWechatClient);
            bridgeFragment.setArguments(bundle);
            Utils.showAndroidPackageFragment(activity, bridgeFragment, "pay_bridge_fragment");
        }
        dismissAllowingStateLoss();
    }

    /**
     * Opens the keep-paying confirmation unless one is already showing, then logs the popup event.
     * Its confirm button continues paying and only clears the reference; its cancel button gives
     * up, closes the page, clears the app-purchase flags, logs the end and reports 1.
     */
    private void confirmCancel() {
        // Repeated taps while the dialog is up return here and log nothing.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, false);
        tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice")).setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_cancel_pay"))
                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_pay_continue")).setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel_pay"))
                .setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onConfirmClick() {
                        // Clearing the reference lets the next cancel tap build a fresh dialog.
                        tipsDialog = null;
                    }

                    @Override
                    public void onCancelClick() {
                        // The give-up event includes the current selection key when the payment
                        // group exists.
                        EventProperty eventProperty = EventProperty.obtain("ui_retain_pay_giveup")
                                .page("retain_pay")
                                .productId(mProductCode)
                                .productPrice(mProductPrice)
                                .payOrderId(mOrderId);
                        if (mPaymentGroup != null) {
                            eventProperty.payType(mPaymentGroup.getPayment());
                        }
                        eventProperty.track();
                        tipsDialog.dismiss();
                        tipsDialog = null;
                        // Allowing state loss avoids the exception a plain dismiss throws after
                        // the activity's state has been saved.
                        dismissAllowingStateLoss();
                        SDKConst.PaidApp.clickPayApp = false;
                        SDKConst.PaidApp.clickSlitAppOrder = false;
                        HashMap<String, Object> payEndMap = new HashMap<>();
                        payEndMap.put("product_price", mProductPrice);
                        payEndMap.put("order_data", paymentParams);

                        if (!TextUtils.isEmpty(mProductCode)) {
                            payEndMap.put("product_id", mProductCode);
                        } else {
                            payEndMap.put("product_id", "");
                        }
                        // hg_c_code is 1, the same value then sent to the pay-result callback.
                        payEndMap.put("hg_c_code", String.valueOf(1));

                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                try {
                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                    String key = obj.getString("key");
                                    // The discount lookup matches on the static mPayType, set when
                                    // an order was attempted or the item row tapped; when it is
                                    // empty no discount field is added.
                                    if (!TextUtils.isEmpty(SDKConfig.mPayType)){
                                        if (!TextUtils.isEmpty(key)){
                                            if (key.equals(SDKConfig.mPayType)){
                                                payEndMap.put("discount",obj.getBoolean("discount"));
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            for (int i = 0; i < SDKConfig.getInstance().getPayment().length(); i++) {
                                try {
                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(i).toString());
                                    String key = obj.getString("key");
                                    if (!TextUtils.isEmpty(SDKConfig.mPayType)){
                                        if (!TextUtils.isEmpty(key)){
                                            if (key.equals(SDKConfig.mPayType)){
                                                payEndMap.put("discount",obj.getBoolean("discount"));
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The minor order id is added whenever it is non-empty, whatever mode the
                        // page was in.
                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)){
                            payEndMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                        }
                        EventLogManager.getInstance().track("hg_c_pay_end", payEndMap, "client");
                        if (PayManager.getInstance().getPayResultCallback() != null){
                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                        }
                    }
                });
        // The popup event is logged after show, once for each new dialog.
        tipsDialog.show();
        EventProperty eventProperty = EventProperty.obtain("ui_checkout_popup")
                .page("retain_pay")
                .productId(mProductCode)
                .productPrice(mProductPrice)
                .payOrderId(mOrderId);
        if (mPaymentGroup != null) {
            eventProperty.payType(mPaymentGroup.getPayment());
        }
        eventProperty.track();
    }

    /**
     * Closes the page and reports 1 when the orientation test below passes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // x ^ m equals m only when x is 0, so the method goes on only when newConfig.orientation
        // is 0; e.g. with mOrientation 2, a new value of 1 gives 3 and a new value of 2 gives 0,
        // and both return here.
        if ((newConfig.orientation ^ SDKConst.mOrientation) != SDKConst.mOrientation) {
            return;
        }
        if (PayManager.getInstance().getPayResultCallback() != null) {
            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
        }
        // Dismissed whether or not a callback is registered.
        dismissAllowingStateLoss();
    }

    /**
     * Entering multi-window mode reports 1 and closes the page; leaving it does nothing.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (PayManager.getInstance().getPayResultCallback() != null) {
                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
            }
            dismissAllowingStateLoss();
        }
    }
}
