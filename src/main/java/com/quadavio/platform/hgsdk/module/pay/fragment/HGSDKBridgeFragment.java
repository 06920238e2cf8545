/*
 * Hands a game purchase off to an external payment channel, then checks the order before telling
 * the game the outcome. onCreateView reads the order from the fragment arguments and either hides
 * itself and launches Alipay or WeChat, or, for a box order, starts order checking at once.
 * Channel outcomes reach PayResultHandler, from the channel managers or from a WeChat broadcast
 * receiver. A success there, or the player confirming on the judge-pay panel, calls
 * PayAction.checkOrder, whose answer arrives in payResultCallBack. The ending paths report a code
 * through PayManager's pay result callback and dismiss the dialog, while static flags in SDKConst
 * tie the flow to this fragment's lifecycle.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.pay.AlipayManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.pay.PayManager;
import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.CountDownTimerTool;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment with two overlays in one inflated view. One is a judge-pay panel
 * (rlBridgeContent) with confirm and cancel buttons. The other is a confirm-order background
 * (bgView) whose return button stays disabled for a countdown while the order is checked. The
 * fragment is also the click listener for those three buttons, all wired up in onCreateView.
 */
public class HGSDKBridgeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Judge-pay panel holding the confirm and cancel buttons. It is shown after the player comes
     * back from WeChat, or on handler message 2, and checkOrder hides it again before each order
     * check starts.
     */
    private LinearLayout rlBridgeContent;
    /**
     * Root container built in code and returned from onCreateView; the inflated bridge view is
     * added as its only child.
     */
    private RelativeLayout rlRoot;
    /**
     * Read by handler message 1, which ends the flow as a cancel only while this is false.
     * payResultCallBack resets it to false whenever a check answer arrives.
     */
    private boolean isChecking = false;
    /**
     * Result codes carried in the "wei_pay_result" extra of the WeChat broadcast. onReceive maps
     * failure -1 to message -1, cancel -2 to message 1 and success 0 to message 0. Any other
     * value, including the -3 unknown error, goes to message 80.
     */
    private final static int WEI_PAY_RESULT_SUCCESS = 0;
    private final static int WEI_PAY_RESULT_CANCEL = -2;
    public final static int WEI_PAY_RESULT_FAILED = -1;
    public final static int WEI_PAY_RESULT_UNKNOWN_ERROR = -3;

    /**
     * Broadcast action the WeChat receiver filters on. A sender must use this action string and
     * put its result code as an int under WEI_PAY_RESULT_CODE_KEY, or the receiver treats the
     * missing value as 0.
     */
    private final static String WEI_PAY_RESULT_ACTION = "wei_pay";
    private final static String WEI_PAY_RESULT_CODE_KEY = "wei_pay_result";

    /**
     * Order fields copied from the arguments in onCreateView and repeated in nearly every
     * analytics event. Most event maps store productCode as "" when it is null or empty, so the
     * "product_id" key is present either way.
     */
    private String productName;
    private double productPrice;
    /**
     * Raw order data passed through as "order_data" in the map-based events; it is never parsed
     * here.
     */
    private String paymentInfo;
    /**
     * Payment key used to pick the Alipay or WeChat order id and to find the "discount" flag in
     * the config payment lists. checkOrder and handler message 0 call equals on it, so it must be
     * non-null there.
     */
    private String payment;
    /**
     * For box orders this comes straight from the "orderId" argument; otherwise from the "orderId"
     * field of the msg JSON. checkOrder then replaces it with the order id held by the Alipay or
     * WeChat manager before the check runs.
     */
    private String sdkOrderId;
    /**
     * The "extension" object from the msg JSON, handed to PayResultHandler's constructor. It stays
     * null for box orders, or when msg cannot be parsed or lacks the object.
     */
    private JSONObject extension;
    private String productCode;
    /**
     * When true no channel is launched: onCreateView goes straight to checkOrder, and checkOrder
     * keeps the order id from the arguments instead of asking a channel manager for one.
     */
    private boolean isBox;
    /**
     * Confirm-order overlay. It becomes visible when a check starts and is hidden again before any
     * failure or timeout dialog is shown, so the dialog does not sit on top of it.
     */
    private RelativeLayout bgView;
    private Button btnOk;
    private Button btnCancel;
    /**
     * Return-to-game button on the confirm-order overlay. The countdown callback keeps it disabled
     * and shows the remaining seconds until the timer finishes. A click opens a confirmation
     * instead of leaving directly.
     */
    private Button btnReturn;
    /**
     * Set by the first check to start. checkOrder and handler message 0 only set startCountTime
     * while this is false, so the close_time sent with a return click counts from the first
     * exposure of the overlay, not from a retry.
     */
    private boolean isStartCount = false;
    /**
     * Wall-clock time in milliseconds of the first confirm-order exposure, subtracted from the
     * click time to give close_time.
     */
    private long startCountTime;
    /**
     * Receives channel outcomes from two sources: the payment managers it is passed to in
     * onCreateView, and the WeChat broadcast receiver, which calls handleMessage directly instead
     * of posting a message.
     */
    private PayResultHandler payResultHandler;
    /**
     * 99 means no channel result has arrived yet. PayResultHandler overwrites it with message code
     * 0, 1, -1 or 80, and the ending paths add "channel_code" to their pay-end event only once it
     * differs from 99.
     */
    private int channelCode = 99;
    /**
     * Kept so it can be unregistered; it is set to null after a successful unregister, so a later
     * unregister call finds nothing to do.
     */
    private BroadcastReceiver mWeiXinReceiver;
    /**
     * Set from the return value of WeChatPayManager.startPay. onResume reads it to reopen the
     * dialog with the judge-pay panel after the player comes back, then clears it.
     */
    private boolean isClickWx;
    /**
     * Built in onCreateView with 10050 ms in total and a tick every 1000 ms. Each order check
     * starts it, and onDestroy cancels it.
     */
    private CountDownTimerTool.CountDownTimerUtils enableCountDownTimer;
    private LoadingDialog loadingDialog;
    /**
     * When the "report_fold_wechat" argument is true, buildCheckOrderEventProperty adds the two
     * folded-WeChat flags below to the check event. All three read false when the arguments lack
     * them.
     */
    private boolean mReportFoldWechat;
    private boolean mFoldWechatServer;
    private boolean mFoldWechatClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created only while the field is still null, so a recreated view reuses the loading
        // dialog made the first time.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        // Static flags shared with the rest of the SDK. isDestroy is read by payResultCallBack to
        // drop answers after teardown. isUserCancel is set true only when the player confirms
        // returning to the game.
        SDKConst.isDestroy = false;
        SDKConst.isUserCancel = false;

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                final WindowManager.LayoutParams attributes = window.getAttributes();
                // A dimAmount of 0 stops the window from darkening what is behind the dialog; the
                // root layout paints its own background colour from resources instead.
                attributes.dimAmount = 0f;
                window.setAttributes(attributes);
            }
        }

        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams paramsRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(paramsRoot);

        GT4VerifyManager.getInstance().init(getActivity());

        HGSDKBridgeView view = new HGSDKBridgeView(getActivity());

        rlRoot.addView(view);

        // Bundle returns null for a missing string and false or 0.0 for missing primitives. The
        // three fold flags state false as their default explicitly.
        Bundle args = getArguments();
        productName = args.getString("productName");
        productPrice = args.getDouble("productPrice");
        paymentInfo = args.getString("paymentInfo");
        productCode = args.getString("ProductCode");
        isBox = args.getBoolean("isBox");
        mReportFoldWechat = args.getBoolean("report_fold_wechat", false);
        mFoldWechatServer = args.getBoolean("is_folded_wechat", false);
        mFoldWechatClient = args.getBoolean("is_folded_wechat_client", false);
        String msg = args.getString("msg");
        // Box orders carry the order id as a plain argument. Other orders need msg to be JSON with
        // an "orderId" string and an "extension" object. A JSONException is printed and the flow
        // goes on, leaving whichever field was not yet read as null.
        if (isBox) {
            sdkOrderId = args.getString("orderId");
        } else {
            try {
                JSONObject msgBody = new JSONObject(msg);
                sdkOrderId = msgBody.getString("orderId");
                extension = msgBody.getJSONObject("extension");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Created after extension is parsed, since the handler keeps whatever value it is given.
        // The no-argument Handler constructor binds it to the Looper of the thread running
        // onCreateView.
        payResultHandler = new PayResultHandler(this, extension);

        btnReturn = view.findViewById(R.id.hg_pay_bridge_view_button_return_game);
        btnReturn.setOnClickListener(this);
        // The background is cleared before the drawable is set, and setStateListAnimator(null)
        // removes the button's press animation. The countdown callbacks repeat these same steps
        // each time they change the drawable.
        btnReturn.setBackground(null);
        btnReturn.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
        btnReturn.setStateListAnimator(null);

        this.bgView = view.findViewById(R.id.hg_pay_bridge_view_background_view);
        // Both overlays start invisible, so nothing shows while a channel app is in front; later
        // steps decide which overlay appears.
        bgView.setVisibility(View.INVISIBLE);
        this.rlBridgeContent = view.findViewById(R.id.hg_pay_bridge_view_content_view);
        rlBridgeContent.setVisibility(View.INVISIBLE);
        this.btnOk = rlBridgeContent.findViewById(R.id.hg_dialog_view_button_confirm);
        this.btnCancel = rlBridgeContent.findViewById(R.id.hg_dialog_view_button_cancel);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Registered before any channel starts, so a WeChat result broadcast sent during the
        // launch can already be received.
        registerWeiXinReceiver();

        // With 10050 ms in total, integer division of millisUntilFinished by 1000 gives 10 for a
        // tick with 10049 ms left and 9 for one with 9050 ms left. The timer finishes a little
        // over ten seconds after it starts.
        enableCountDownTimer = new CountDownTimerTool.CountDownTimerUtils(10050L, 1000L, enableCountDownCallBack);

        Bundle bundle = getArguments();
        payment = bundle.getString("payment");
        // Same Bundle as args. isPagePay defaults to false and is passed only to the Alipay
        // starts, and paymentLocal chooses which channel launches.
        boolean isPagePay = bundle.getBoolean("isPagePay", false);
        String paymentLocal = bundle.getString("paymentLocal");

        // Start event for the channel pay, carrying the order id as read from the arguments or
        // msg, before checkOrder may replace it.
        HashMap<String, Object> eventPropertyMap = new HashMap<>();
        if (!TextUtils.isEmpty(productCode)) {
            eventPropertyMap.put("product_id", productCode);
        } else {
            eventPropertyMap.put("product_id", "");
        }
        eventPropertyMap.put("order_data", paymentInfo);
        eventPropertyMap.put("product_price", productPrice);
        eventPropertyMap.put("hg_order_id", sdkOrderId);
        eventPropertyMap.put("pay_type", payment);

        // Discount lookup repeated throughout this class. When either app-payment flag is set, the
        // app payment list is searched; otherwise the general list is. Each entry is reparsed from
        // its string form, and the first entry whose "key" equals payment supplies "discount" and
        // stops the loop. A malformed entry, or a matching one without a boolean "discount",
        // throws JSONException, which is printed before the loop moves to the next entry. With no
        // match the map has no "discount" key.
        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                try {
                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                    String key = obj.getString("key");
                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                        break;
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
                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Here minor_order_id is added only when the static id is non-empty. Several later events
        // add it whenever clickSlitAppOrder is set, whatever the id holds.
        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
            eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
        }
        // The same start goes to two trackers: the map-based EventLogManager event and the
        // builder-based EventProperty event, which also records the raw request msg.
        EventLogManager.getInstance().track("hg_c_channelPay_start", eventPropertyMap, "client");
        EventProperty.obtain("c_channel_pay_start")
                .payOrderId(sdkOrderId)
                .productId(productCode)
                .productPrice(productPrice)
                .payType(payment)
                .payRequestData(msg)
                .track();
        // Non-box orders hide the dialog and hand msg to a channel manager, with payResultHandler
        // as the route back. paymentLocal must be non-null here, since a switch on a null String
        // throws NullPointerException. An unknown value starts nothing and leaves the dialog
        // hidden.
        if (!isBox) {
            hide();
            switch (paymentLocal) {
                // Alipay is started with mode 2 for "pcredit" and mode 1 for "alipay"; both share
                // the same msg, isPagePay flag and handler.
                case "pcredit":
                    AlipayManager.getInstance().startPay(getActivity(), 2, msg, isPagePay, payResultHandler);
                    break;
                case "wechat":
                    // Only the WeChat start records whether it launched, so only a WeChat launch
                    // brings the judge-pay panel back in onResume.
                    isClickWx = WeChatPayManager.getInstance().startPay(getActivity(), msg, payResultHandler);
                    break;
                case "alipay":
                    AlipayManager.getInstance().startPay(getActivity(), 1, msg, isPagePay, payResultHandler);
                    break;
                default:
                    break;
            }
        } else {
            // Box orders skip the channel and begin order checking at once, recording
            // "choose_pay_type" as the page they came from.
            checkOrder("choose_pay_type");
        }

        return rlRoot;
    }

    /**
     * Drops any earlier receiver first, so calling this again does not leave two receivers
     * handling the same result. On API 33 and later the receiver is registered as not exported,
     * which limits it to broadcasts from within the same app; older versions use the two-argument
     * form.
     */
    private void registerWeiXinReceiver() {
        unregisterWeiXinReceiver();
        mWeiXinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getExtras() must be non-null or this line throws. A missing extra reads as 0,
                // which is then handled as success.
                int payResult = intent.getExtras().getInt(WEI_PAY_RESULT_CODE_KEY);
                Message msg = new Message();
                // Maps WeChat codes onto the handler's message codes: -1 stays -1, cancel -2
                // becomes 1, success 0 stays 0, and anything else becomes 80. For example, a -3
                // unknown error arrives as 80 and shows the same failure dialog as -1.
                switch (payResult) {
                    case WEI_PAY_RESULT_FAILED:
                        msg.what = -1;
                        break;
                    case WEI_PAY_RESULT_CANCEL:
                        msg.what = 1;
                        break;
                    case WEI_PAY_RESULT_SUCCESS:
                        msg.what = 0;
                        break;
                    default:
                        msg.what = 80;
                        break;
                }

                // handleMessage is called directly on the receiver's thread rather than queued, so
                // the outcome is fully processed before onReceive returns.
                if (payResultHandler != null) {
                    payResultHandler.handleMessage(msg);
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WEI_PAY_RESULT_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mWeiXinReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mWeiXinReceiver, mFilter);
        }
    }

    /**
     * Catches any Throwable, such as the IllegalArgumentException Android raises for a receiver
     * that is not registered, and logs it through error(). The field is cleared only after a
     * successful unregister.
     */
    private void unregisterWeiXinReceiver() {
        try {
            if (getActivity() != null && mWeiXinReceiver != null) {
                getActivity().unregisterReceiver(mWeiXinReceiver);
                mWeiXinReceiver = null;
            }
        } catch (Throwable t) {
            error("unregisterWeiXinReceiver", t);
        }
    }

    @Override
    public String onDialogPageName() {
        return "judgePay";
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        EventProperty.obtain("ui_judge_pay_exposure")
                .page("judge_pay")
                .fromPage(EventPageTracker.getLastPage())
                .payOrderId(sdkOrderId)
                .productId(productCode)
                .productPrice(productPrice)
                .payType(payment)
                .track();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isClickWx) {
            show();

            rlBridgeContent.setVisibility(View.VISIBLE);
            HashMap<String, Object> eventPropertyMap = new HashMap<>();
            eventPropertyMap.put("page", "judgePay");
            if (!TextUtils.isEmpty(productCode)) {
                eventPropertyMap.put("product_id", productCode);
            } else {
                eventPropertyMap.put("product_id", "");
            }
            eventPropertyMap.put("product_price", productPrice);
            eventPropertyMap.put("pay_type", payment);
            eventPropertyMap.put("order_data", paymentInfo);

            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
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
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Unlike the start event, this adds minor_order_id whenever clickSlitAppOrder is set,
            // even when the static id is empty.
            if (SDKConst.PaidApp.clickSlitAppOrder) {
                eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            EventLogManager.getInstance().track("hg_ui_judgePay_exposure", eventPropertyMap, "ui");
            isClickWx = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKConst.isDestroy = true;
        // These two flags choose between result codes 103 and 1 and between the two payment lists.
        // Clearing them keeps the next purchase from inheriting this one's choice.
        SDKConst.PaidApp.clickPayApp = false;
        SDKConst.PaidApp.clickSlitAppOrder = false;

        unregisterWeiXinReceiver();

        if (rlBridgeContent != null) {
            rlBridgeContent.setVisibility(View.INVISIBLE);
        }

        PayAction.getInstance().cancelCheck();
        if (enableCountDownTimer != null) {
            enableCountDownTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterWeiXinReceiver();
        SDKConst.PaidApp.clickPayApp = false;
        SDKConst.PaidApp.clickSlitAppOrder = false;
        SDKConst.isDestroy = true;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.hg_pay_bridge_view_button_return_game) {
            // close_time is the time since the confirm-order overlay first appeared. If
            // startCountTime was set 3500 ms before this click, close_time is 3500.
            long endTime = System.currentTimeMillis();

            HashMap<String, Object> eventPropertyMap = new HashMap<>();
            eventPropertyMap.put("page", "confirmOrder");
            if (!TextUtils.isEmpty(productCode)) {
                eventPropertyMap.put("product_id", productCode);
            } else {
                eventPropertyMap.put("product_id", "");
            }
            eventPropertyMap.put("product_price", productPrice);
            eventPropertyMap.put("hg_order_id", sdkOrderId);
            eventPropertyMap.put("pay_type", payment);
            eventPropertyMap.put("order_data", paymentInfo);
            eventPropertyMap.put("close_time", endTime - startCountTime);

            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (SDKConst.PaidApp.clickSlitAppOrder) {
                eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            EventLogManager.getInstance().track("hg_ui_confirmOrder_close_click", eventPropertyMap, "ui");
            EventProperty.obtain("ui_confirm_order_close_click")
                    .page("confirm_order")
                    .payOrderId(sdkOrderId)
                    .productId(productCode)
                    .productPrice(productPrice)
                    .payType(payment)
                    .add("close_time", endTime - startCountTime)
                    .track();

            // Return does not close the flow straight away: a confirmation dialog asks first, and
            // the reference is kept so a successful check can close it.
            confirmReturnTips = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, true);
            confirmReturnTips.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                    .setNoticeText(HGResource.getString(getActivity(), "hg_platform_pay_confirm_return_notice_b"))
                    .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_yes"))
                    .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_no"))
                    .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_confirm_return_notice_a"))
                    .setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onConfirmClick() {
                            EventProperty.obtain("ui_confirm_order_close_sure_click")
                                    .page("confirm_order_back_to_game")
                                    .payOrderId(sdkOrderId)
                                    .productId(productCode)
                                    .productPrice(productPrice)
                                    .payType(payment)
                                    .track();
                            SDKConst.isUserCancel = true;
                            HashMap<String, Object> eventPropertyMap = new HashMap<>();
                            eventPropertyMap.put("page", "confirmOrderClose");
                            if (!TextUtils.isEmpty(productCode)) {
                                eventPropertyMap.put("product_id", productCode);
                            } else {
                                eventPropertyMap.put("product_id", "");
                            }
                            eventPropertyMap.put("product_price", productPrice);
                            eventPropertyMap.put("hg_order_id", sdkOrderId);
                            eventPropertyMap.put("pay_type", payment);
                            eventPropertyMap.put("order_data", paymentInfo);

                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                            break;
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
                                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (SDKConst.PaidApp.clickSlitAppOrder) {
                                eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                            }
                            EventLogManager.getInstance().track("hg_ui_confirmOrderClose_sure_click", eventPropertyMap, "ui");

                            PayAction.getInstance().cancelCheck();

                            HashMap<String, Object> payEventPropertyMap = new HashMap<>();
                            payEventPropertyMap.put("product_price", productPrice);
                            if (!TextUtils.isEmpty(productCode)) {
                                payEventPropertyMap.put("product_id", productCode);
                            } else {
                                payEventPropertyMap.put("product_id", "");
                            }
                            payEventPropertyMap.put("hg_order_id", sdkOrderId);
                            payEventPropertyMap.put("pay_type", payment);
                            payEventPropertyMap.put("order_data", paymentInfo);

                            // channel_code is added only when a channel result has replaced the
                            // initial 99.
                            if (channelCode != 99) {
                                payEventPropertyMap.put("channel_code", String.valueOf(channelCode));
                            }
                            dismissAllowingStateLoss();

                            if (PayManager.getInstance().getPayResultCallback() != null) {
                                if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                    payEventPropertyMap.put("hg_c_code", String.valueOf(103));
                                } else {
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                    payEventPropertyMap.put("hg_c_code", String.valueOf(1));
                                }
                            }
                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                            payEventPropertyMap.put("discount", obj.getBoolean("discount"));
                                            break;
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
                                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                            payEventPropertyMap.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                payEventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                            }

                            EventLogManager.getInstance().track("hg_c_pay_end", payEventPropertyMap, "client");
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
            confirmReturnTips.show();
        } else if (i == R.id.hg_dialog_view_button_cancel) {
            EventProperty.obtain("ui_judge_pay_cancel_click")
                    .page("judge_pay")
                    .payOrderId(sdkOrderId)
                    .productId(productCode)
                    .productPrice(productPrice)
                    .payType(payment)
                    .track();
            rlBridgeContent.setVisibility(View.INVISIBLE);
            HashMap<String, Object> eventPropertyMap = new HashMap<>();
            eventPropertyMap.put("page", "judgePay");
            if (!TextUtils.isEmpty(productCode)) {
                eventPropertyMap.put("product_id", productCode);
            } else {
                eventPropertyMap.put("product_id", "");
            }
            eventPropertyMap.put("product_price", productPrice);
            eventPropertyMap.put("pay_type", payment);
            eventPropertyMap.put("order_data", paymentInfo);

            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (SDKConst.PaidApp.clickSlitAppOrder) {
                eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            EventLogManager.getInstance().track("hg_ui_judgePay_cancel_click", eventPropertyMap, "ui");

            dismissAllowingStateLoss();

            HashMap<String, Object> payEventPropertyMap = new HashMap<>();
            if (PayManager.getInstance().getPayResultCallback() != null) {
                if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                    payEventPropertyMap.put("hg_c_code", String.valueOf(103));
                } else {
                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                    payEventPropertyMap.put("hg_c_code", String.valueOf(1));
                }
            }
            if (!TextUtils.isEmpty(productCode)) {
                payEventPropertyMap.put("product_id", productCode);
            } else {
                payEventPropertyMap.put("product_id", "");
            }
            payEventPropertyMap.put("product_price", productPrice);
            payEventPropertyMap.put("hg_order_id", sdkOrderId);
            payEventPropertyMap.put("pay_type", payment);
            payEventPropertyMap.put("order_data", paymentInfo);
            payEventPropertyMap.put("order_data", paymentInfo);
            if (channelCode != 99) {
                payEventPropertyMap.put("channel_code", String.valueOf(channelCode));
            }
            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            payEventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                        String key = obj.getString("key");
                        if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                            payEventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                payEventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            EventLogManager.getInstance().track("hg_c_pay_end", payEventPropertyMap, "client");
        } else if (i == R.id.hg_dialog_view_button_confirm) {
            EventProperty.obtain("ui_judge_pay_sure_click")
                    .page("judge_pay")
                    .payOrderId(sdkOrderId)
                    .productId(productCode)
                    .productPrice(productPrice)
                    .payType(payment)
                    .track();
            checkOrder("judge_pay");
        }
    }

    /**
     * Base event passed to PayAction.checkOrder. Its name is left empty, and it carries order id,
     * price, product and payment type. When mReportFoldWechat is set it also carries the server
     * and client folded-WeChat flags.
     */
    private EventProperty buildCheckOrderEventProperty(String sdkOrderId) {
        EventProperty property = EventProperty.obtain("")
                .payOrderId(sdkOrderId)
                .productPrice(productPrice)
                .productId(productCode)
                .payType(payment);
        if (mReportFoldWechat) {
            property.add("is_folded_wechat", mFoldWechatServer)
                    .add("is_folded_wechat_client", mFoldWechatClient);
        }
        return property;
    }

    /**
     * Switches from the judge-pay panel to the confirm-order overlay, tracks the exposure events
     * and starts the return-button countdown. It then asks PayAction to check the order, with
     * payResultCallBack receiving the answer. Reached from onCreateView for box orders and from
     * the judge-pay confirm button; handler message 0 runs a similar sequence of its own.
     */
    private void checkOrder(final String fromPage) {
        log("checkOrder fromPage:" + fromPage);
        rlBridgeContent.setVisibility(View.INVISIBLE);
        HashMap<String, Object> eventPropertyMap = new HashMap<>();
        eventPropertyMap.put("page", "judgePay");
        if (!TextUtils.isEmpty(productCode)) {
            eventPropertyMap.put("product_id", productCode);
        } else {
            eventPropertyMap.put("product_id", "");
        }
        eventPropertyMap.put("product_price", productPrice);
        eventPropertyMap.put("pay_type", payment);
        eventPropertyMap.put("order_data", paymentInfo);
        HashMap<String, Object> payEventPropertyMap = new HashMap<>();
        // Unlike the other lookups, this one searches the general payment list whatever the
        // app-payment flags are, and writes the same discount value into both maps.
        for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
            try {
                JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                String key = obj.getString("key");
                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                    boolean isDiscount = obj.getBoolean("discount");
                    eventPropertyMap.put("discount", isDiscount);
                    payEventPropertyMap.put("discount", isDiscount);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (SDKConst.PaidApp.clickSlitAppOrder) {
            eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
        }
        EventLogManager.getInstance().track("hg_ui_judgePay_sure_click", eventPropertyMap, "ui");

        bgView.setVisibility(View.VISIBLE);

        EventProperty.obtain("ui_confirm_order_exposure")
                .page("confirm_order")
                .fromPage(fromPage)
                .payOrderId(sdkOrderId)
                .productId(productCode)
                .productPrice(productPrice)
                .payType(payment)
                .track();

        // Only the first check records its start time; a later check from the judge-pay panel
        // keeps it.
        if (!isStartCount) {
            startCountTime = System.currentTimeMillis();
            isStartCount = true;
        }
        payEventPropertyMap.put("page", "confirmOrder");
        if (!TextUtils.isEmpty(productCode)) {
            payEventPropertyMap.put("product_id", productCode);
        } else {
            payEventPropertyMap.put("product_id", "");
        }
        payEventPropertyMap.put("product_price", productPrice);
        payEventPropertyMap.put("hg_order_id", sdkOrderId);
        payEventPropertyMap.put("pay_type", payment);
        payEventPropertyMap.put("from_page", "judgePay");
        payEventPropertyMap.put("order_data", paymentInfo);

        if (SDKConst.PaidApp.clickSlitAppOrder) {
            payEventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
        }
        EventLogManager.getInstance().track("hg_ui_confirmOrder_exposure", payEventPropertyMap, "ui");

        // Each check restarts the countdown, so the return button is disabled again for about ten
        // seconds.
        enableCountDownTimer.start();
        String pay = "";
        // For channel orders the id to check comes from the launched channel's manager: "alipay"
        // reads AlipayManager's stored data and "wechat" reads WeChatPayManager's. Any other
        // payment leaves pay empty, and that empty value replaces sdkOrderId. Box orders keep the
        // id from the arguments.
        if (!isBox) {
            if (payment.equals("alipay")) {
                pay = AlipayManager.getInstance().getAliPayData().getOrderId();
            } else if (payment.equals("wechat")) {
                pay = WeChatPayManager.getInstance().getWeChatPayData().getOrderId();
            }
            sdkOrderId = pay;
        }
        EventProperty property = buildCheckOrderEventProperty(sdkOrderId);
        PayAction.getInstance().checkOrder(getActivity(), property, isBox, payment, sdkOrderId, payResultCallBack);
    }

    /**
     * Handles the order-check answer. Code 0 finishes as success after a one-second delay. Codes
     * 100, 300101, 300102, 300103, 300104 and 300105 hide the overlay and show a dialog whose
     * confirm ends the flow. Any other code shows a toast and ends at once. Answers arriving after
     * SDKConst.isDestroy is set are dropped before any state changes.
     */
    private HGSDKCallback payResultCallBack = new HGSDKCallback() {
        @Override
        public void result(final int code, final String msg) {
            if (SDKConst.isDestroy) {
                return;
            }
            isChecking = false;
            // The delay uses a Handler bound to the calling thread's Looper, so this callback must
            // run on a thread that has one. After 1000 ms the work moves onto the UI thread, and
            // it is skipped entirely if the fragment has lost its activity by then.
            if (code == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    HashMap<String, Object> eventPropertyMap = new HashMap<>();
                                    eventPropertyMap.put("page", "confirmOrder");
                                    eventPropertyMap.put("product_price", productPrice);
                                    if (!TextUtils.isEmpty(productCode)) {
                                        eventPropertyMap.put("product_id", productCode);
                                    } else {
                                        eventPropertyMap.put("product_id", "");
                                    }
                                    eventPropertyMap.put("hg_order_id", sdkOrderId);
                                    eventPropertyMap.put("pay_type", payment);
                                    eventPropertyMap.put("order_data", paymentInfo);

                                    if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                    break;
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
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    if (SDKConst.PaidApp.clickSlitAppOrder) {
                                        eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                    }
                                    // Success closes the confirm-order page with a "closeAuto"
                                    // event, followed by a pay-end event carrying hg_c_code 0.
                                    EventLogManager.getInstance().track("hg_ui_confirmOrder_closeAuto_click", eventPropertyMap, "ui");
                                    HashMap<String, Object> payEventPropertyMap = new HashMap<>();
                                    payEventPropertyMap.put("product_price", productPrice);
                                    if (!TextUtils.isEmpty(productCode)) {
                                        payEventPropertyMap.put("product_id", productCode);
                                    } else {
                                        payEventPropertyMap.put("product_id", "");
                                    }
                                    payEventPropertyMap.put("hg_order_id", sdkOrderId);
                                    payEventPropertyMap.put("pay_type", payment);
                                    payEventPropertyMap.put("hg_c_code", String.valueOf(code));
                                    payEventPropertyMap.put("order_data", paymentInfo);
                                    payEventPropertyMap.put("hg_c_code", String.valueOf(0));
                                    if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                        for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                                            try {
                                                JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                                                String key = obj.getString("key");
                                                if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                    payEventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                        payEventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                    }
                                    EventLogManager.getInstance().track("hg_c_pay_end", payEventPropertyMap, "client");

                                    // The game hears 0 before the fragment is dismissed. An open
                                    // return confirmation is dismissed too, so it does not stay on
                                    // screen after the order has finished.
                                    if (PayManager.getInstance().getPayResultCallback() != null) {
                                        PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(0);
                                    }
                                    dismissAllowingStateLoss();
                                    if (confirmReturnTips != null) {
                                        confirmReturnTips.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }, 1000);
            } else {
                switch (code) {
                    // Code 100 uses the "get pay result cancel" texts. Its confirm dismisses the
                    // fragment, tells the game 103 or 1 and records that code as hg_c_code,
                    // replacing the raw 100 written first.
                    case 100:
                        bgView.setVisibility(View.INVISIBLE);
                        final TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);

                        tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_cancel"))
                                .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_cancel_title"))
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        tipsDialog.dismiss();
                                        dismissAllowingStateLoss();
                                        HashMap<String, Object> eventPropertyMap = new HashMap<>();
                                        eventPropertyMap.put("product_price", productPrice);
                                        if (!TextUtils.isEmpty(productCode)) {
                                            eventPropertyMap.put("product_id", productCode);
                                        } else {
                                            eventPropertyMap.put("product_id", "");
                                        }
                                        eventPropertyMap.put("hg_order_id", sdkOrderId);
                                        eventPropertyMap.put("pay_type", payment);
                                        eventPropertyMap.put("hg_c_code", String.valueOf(code));
                                        eventPropertyMap.put("order_data", paymentInfo);

                                        if (channelCode != 99) {
                                            eventPropertyMap.put("channel_code", String.valueOf(channelCode));
                                        }

                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(103));
                                            } else {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(1));
                                            }
                                        }
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                            eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }
                                        EventLogManager.getInstance().track("hg_c_pay_end", eventPropertyMap, "client");
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });

                        tipsDialog.show();
                        break;
                    case 300103:
                        bgView.setVisibility(View.INVISIBLE);
                        String noticeText;
                        // For these failure codes msg replaces the "{code}" placeholder in the
                        // resource text, so msg must be non-null: String.replace throws
                        // NullPointerException on a null replacement.
                        noticeText = HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_failure").replace("{code}", msg);

                        final TipsDialog tipsDialog1 = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);
                        tipsDialog1.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(noticeText)
                                .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_network_error_title"))
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        tipsDialog1.dismiss();
                                        HashMap<String, Object> eventPropertyMap = new HashMap<>();
                                        eventPropertyMap.put("product_price", productPrice);
                                        if (!TextUtils.isEmpty(productCode)) {
                                            eventPropertyMap.put("product_id", productCode);
                                        } else {
                                            eventPropertyMap.put("product_id", "");
                                        }
                                        eventPropertyMap.put("hg_order_id", sdkOrderId);
                                        eventPropertyMap.put("pay_type", payment);
                                        eventPropertyMap.put("hg_c_code", String.valueOf(code));
                                        eventPropertyMap.put("order_data", paymentInfo);

                                        if (channelCode != 99) {
                                            eventPropertyMap.put("channel_code", String.valueOf(channelCode));
                                        }
                                        dismissAllowingStateLoss();

                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(103));
                                            } else {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(1));
                                            }
                                        }
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                            eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }

                                        EventLogManager.getInstance().track("hg_c_pay_end", eventPropertyMap, "client");
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });

                        tipsDialog1.show();
                        break;
                    case 300102:
                        bgView.setVisibility(View.INVISIBLE);
                        // For code 300102 the pay-end event carries hg_c_code 1, and the game is
                        // told 1 after the event is tracked, whatever the app-payment flags. The
                        // other dialogs choose between 103 and 1.
                        String postPayResultNetWorkError = HGResource.getString(getActivity(), "hg_platform_pay_post_pay_result_network_error").replace("{code}", msg);

                        final TipsDialog tipsDialog2 = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);
                        tipsDialog2.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(postPayResultNetWorkError)
                                .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_post_pay_result_network_error_title"))
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        tipsDialog2.dismiss();
                                        dismissAllowingStateLoss();
                                        HashMap<String, Object> eventPropertyMap = new HashMap<>();
                                        eventPropertyMap.put("product_price", productPrice);
                                        if (!TextUtils.isEmpty(productCode)) {
                                            eventPropertyMap.put("product_id", productCode);
                                        } else {
                                            eventPropertyMap.put("product_id", "");
                                        }
                                        eventPropertyMap.put("hg_order_id", sdkOrderId);
                                        eventPropertyMap.put("pay_type", payment);
                                        eventPropertyMap.put("hg_c_code", String.valueOf(code));
                                        eventPropertyMap.put("order_data", paymentInfo);

                                        if (channelCode != 99) {
                                            eventPropertyMap.put("channel_code", String.valueOf(channelCode));
                                        }
                                        eventPropertyMap.put("hg_c_code", String.valueOf(1));
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                            eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }

                                        EventLogManager.getInstance().track("hg_c_pay_end", eventPropertyMap, "client");

                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                        }
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });
                        tipsDialog2.show();
                        break;
                    case 300101:
                        bgView.setVisibility(View.INVISIBLE);
                        // Code 300101 shows the post-result failure text under the same network
                        // error title as 300102; its confirm reports 103 or 1 like the others.
                        String postPayResultFailure = HGResource.getString(getActivity(), "hg_platform_pay_post_pay_result_failure").replace("{code}", msg);

                        final TipsDialog tipsDialog3 = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);
                        tipsDialog3.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(postPayResultFailure)
                                .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_post_pay_result_network_error_title"))
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        tipsDialog3.dismiss();
                                        dismissAllowingStateLoss();
                                        HashMap<String, Object> eventPropertyMap = new HashMap<>();
                                        eventPropertyMap.put("product_price", productPrice);
                                        if (!TextUtils.isEmpty(productCode)) {
                                            eventPropertyMap.put("product_id", productCode);
                                        } else {
                                            eventPropertyMap.put("product_id", "");
                                        }
                                        eventPropertyMap.put("hg_order_id", sdkOrderId);
                                        eventPropertyMap.put("pay_type", payment);
                                        eventPropertyMap.put("hg_c_code", String.valueOf(code));
                                        eventPropertyMap.put("order_data", paymentInfo);

                                        if (channelCode != 99) {
                                            eventPropertyMap.put("channel_code", String.valueOf(channelCode));
                                        }

                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(103));
                                            } else {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(1));
                                            }
                                        }
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                            eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }
                                        EventLogManager.getInstance().track("hg_c_pay_end", eventPropertyMap, "client");
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });
                        tipsDialog3.show();
                        break;
                    case 300104:
                        bgView.setVisibility(View.INVISIBLE);
                        // Code 300104 shows the get-result network error text with msg in place of
                        // "{code}"; its confirm dismisses and reports 103 or 1.
                        String getPayResultNetworkError = HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_network_error").replace("{code}", msg);

                        final TipsDialog tipsDialog5 = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);
                        tipsDialog5.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(getPayResultNetworkError)
                                .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_network_error_title"))
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        tipsDialog5.dismiss();
                                        dismissAllowingStateLoss();
                                        HashMap<String, Object> eventPropertyMap = new HashMap<>();
                                        eventPropertyMap.put("product_price", productPrice);
                                        if (!TextUtils.isEmpty(productCode)) {
                                            eventPropertyMap.put("product_id", productCode);
                                        } else {
                                            eventPropertyMap.put("product_id", "");
                                        }
                                        eventPropertyMap.put("hg_order_id", sdkOrderId);
                                        eventPropertyMap.put("pay_type", payment);
                                        eventPropertyMap.put("hg_c_code", String.valueOf(code));
                                        eventPropertyMap.put("order_data", paymentInfo);

                                        if (channelCode != 99) {
                                            eventPropertyMap.put("channel_code", String.valueOf(channelCode));
                                        }

                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(103));
                                            } else {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(1));
                                            }
                                        }
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                            eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }
                                        EventLogManager.getInstance().track("hg_c_pay_end", eventPropertyMap, "client");
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });
                        tipsDialog5.show();
                        break;
                    // Code 300105 is the timeout case: it records an auto-close event for the
                    // confirm-order page before showing the timeout dialog, whose text takes no
                    // code.
                    case 300105:
                        EventProperty.obtain("ui_confirm_order_auto_close")
                                .page("confirm_order")
                                .payOrderId(sdkOrderId)
                                .productId(productCode)
                                .productPrice(productPrice)
                                .payType(payment)
                                .track();
                        bgView.setVisibility(View.INVISIBLE);
                        String noticeText1 = HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_time_out");
                        final TipsDialog tipsDialog4 = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);
                        tipsDialog4.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                                .setNoticeText(noticeText1)
                                .setMainTitle(HGResource.getString(getActivity(), "hg_platform_pay_get_pay_result_time_out_title"))
                                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        tipsDialog4.dismiss();
                                        dismissAllowingStateLoss();
                                        HashMap<String, Object> eventPropertyMap = new HashMap<>();
                                        eventPropertyMap.put("product_price", productPrice);
                                        if (!TextUtils.isEmpty(productCode)) {
                                            eventPropertyMap.put("product_id", productCode);
                                        } else {
                                            eventPropertyMap.put("product_id", "");
                                        }
                                        eventPropertyMap.put("hg_order_id", sdkOrderId);
                                        eventPropertyMap.put("pay_type", payment);
                                        eventPropertyMap.put("hg_c_code", String.valueOf(code));
                                        eventPropertyMap.put("order_data", paymentInfo);

                                        if (channelCode != 99) {
                                            eventPropertyMap.put("channel_code", String.valueOf(channelCode));
                                        }

                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(103));
                                            } else {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(1));
                                            }
                                        }
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                                                    String key = obj.getString("key");
                                                    if (!TextUtils.isEmpty(key) && key.equals(payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                            eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }
                                        EventLogManager.getInstance().track("hg_c_pay_end", eventPropertyMap, "client");
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });
                        tipsDialog4.show();
                        break;
                    // Other non-zero codes end without a dialog. The toast shows msg, or a generic
                    // failure string when msg is empty, and the game gets 103 or 1 before the
                    // dismiss. No pay-end event is tracked on this path.
                    default:
                        if (TextUtils.isEmpty(msg)) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_pay_result_failed"));
                        } else {
                            ToastManager.show(getActivity(), msg);
                        }
                        if (PayManager.getInstance().getPayResultCallback() != null) {
                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                            } else {
                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                            }
                        }
                        dismissAllowingStateLoss();
                        break;
                }
            }
        }
    };

    /**
     * Drives the return button while an order is checked. Each tick disables the button and
     * appends the whole seconds left; for example, 7300 ms left shows "(7)". On finish the button
     * is enabled with a different drawable and plain text. Both callbacks do nothing once the
     * fragment has no activity or is no longer added, so a tick after detaching leaves the button
     * alone.
     */
    private CountDownTimerTool.CountDownTimerCallback enableCountDownCallBack = new CountDownTimerTool.CountDownTimerCallback() {
        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null && isAdded()) {
                if (btnReturn != null) {
                    btnReturn.setEnabled(false);
                    btnReturn.setBackground(null);
                    btnReturn.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    btnReturn.setStateListAnimator(null);
                    btnReturn.setText(HGResource.getString(getActivity(), "hg_platform_pay_return_game") + "(" + (millisUntilFinished / 1000) + ")");
                }
            }
        }

        @Override
        public void onFinish() {
            if (getActivity() != null && isAdded()) {
                if (btnReturn != null) {
                    btnReturn.setEnabled(true);
                    btnReturn.setBackground(null);
                    btnReturn.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    btnReturn.setStateListAnimator(null);
                    btnReturn.setText(HGResource.getString(getActivity(), "hg_platform_pay_return_game"));
                }
            }
        }
    };

    /**
     * The return confirmation from onClick, or null until the return button is first pressed. A
     * successful check dismisses it if it is set.
     */
    private TipsDialog confirmReturnTips;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        if ((newOrientation ^ SDKConst.mOrientation) != SDKConst.mOrientation) {
            return;
        }

        if (PayManager.getInstance().getPayResultCallback() != null) {
            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
        }
        dismissAllowingStateLoss();
    }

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

    @Override
    protected void notifyGameCallBackIfUnexpectedFinish(String from) {
        super.notifyGameCallBackIfUnexpectedFinish(from);
        if (PayManager.getInstance().getPayResultCallback() != null) {
            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
        }
    }

    /**
     * Turns a channel outcome into the next step. Message 0 starts an order check, 1 ends as a
     * cancel, 2 shows the judge-pay panel, and -1 and 80 show a failure dialog; other values only
     * record the channel-end events. The fragment is held through a WeakReference, so a message
     * handled later does not keep a closed fragment alive.
     */
    private static class PayResultHandler extends Handler {

        private WeakReference<HGSDKBridgeFragment> mContext;
        private JSONObject extension;

        public PayResultHandler(HGSDKBridgeFragment fragment, JSONObject extension) {
            this.mContext = new WeakReference<>(fragment);
            this.extension = extension;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the fragment is gone or has no FragmentManager, only the message code is
            // logged; no event is recorded and nothing is shown.
            if (mContext == null || mContext.get() == null || mContext.get().getFragmentManager() == null) {
                ULog.e("PayResultHandler", "handleMessage stopped by FM null, message:" + msg.what);
                return;
            }
            HashMap<String, Object> eventPropertyMap = new HashMap<>();
            // Unlike the other event maps, an empty product code, payment, order id or order data
            // is left out of this map instead of being stored as "".
            if (mContext != null && mContext.get() != null) {
                if (!TextUtils.isEmpty(mContext.get().productCode)) {
                    eventPropertyMap.put("product_id", mContext.get().productCode);
                }

                eventPropertyMap.put("product_price", mContext.get().productPrice);

                if (!TextUtils.isEmpty(mContext.get().payment)) {
                    eventPropertyMap.put("pay_type", mContext.get().payment);
                }

                if (!TextUtils.isEmpty(mContext.get().sdkOrderId)) {
                    eventPropertyMap.put("hg_order_id", mContext.get().sdkOrderId);
                }

                if (!TextUtils.isEmpty(mContext.get().paymentInfo)) {
                    eventPropertyMap.put("order_data", mContext.get().paymentInfo);
                }
            } else {
                eventPropertyMap.put("product_id", "");
                eventPropertyMap.put("product_price", "");
                eventPropertyMap.put("pay_type", "");
                eventPropertyMap.put("hg_order_id", "");
                eventPropertyMap.put("order_data", "");
            }
            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                    try {
                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                        String key = obj.getString("key");
                        if (mContext != null && mContext.get() != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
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
                        if (mContext != null && mContext.get() != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                            eventPropertyMap.put("discount", obj.getBoolean("discount"));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
            }
            // Channel end is reported through channelPayTrack rather than track. A second
            // EventProperty event adds the channel message and channel code kept in
            // EventLogManager's temporary pay properties.
            EventLogManager.getInstance().channelPayTrack("hg_c_channelPay_end", eventPropertyMap, "client");

            if (mContext != null && mContext.get() != null) {
                HashMap<String, Object> channelMapValue = EventLogManager.getInstance().getPayTempProperty();
                EventProperty channelEvent = EventProperty.obtain("c_channel_pay_end")
                        .productId(mContext.get().productCode)
                        .payType(mContext.get().payment)
                        .payOrderId(mContext.get().sdkOrderId)
                        .productPrice(mContext.get().productPrice);

                if (channelMapValue != null && channelMapValue.containsKey("channel_msg")) {
                    Object object = channelMapValue.get("channel_msg");
                    if (object != null) {
                        channelEvent.channelMsg(object.toString());
                    }
                }
                if (channelMapValue != null && channelMapValue.containsKey("channel_code")) {
                    Object object = channelMapValue.get("channel_code");
                    if (object != null) {
                        // The stored channel_code is converted with Integer.parseInt, so its text
                        // must be a decimal int; otherwise NumberFormatException propagates out of
                        // handleMessage.
                        channelEvent.channelCode(Integer.parseInt(object.toString()));
                    }
                }
                channelEvent.track();
            }

            switch (msg.what) {
                // Success from the channel. The order id comes from the manager matching payment,
                // the judge-pay panel is hidden, and the dialog is shown with the confirm-order
                // overlay. An order check then starts with the same callback that checkOrder uses.
                // Unlike checkOrder, sdkOrderId is not overwritten: the manager's id goes to
                // PayAction, while the events carry sdkOrderId.
                case 0:
                    if (mContext != null && mContext.get() != null) {
                        mContext.get().channelCode = msg.what;
                        String orderId = "";
                        if (mContext.get().payment.equals("alipay")) {
                            orderId = AlipayManager.getInstance().getAliPayData().getOrderId();
                        } else if (mContext.get().payment.equals("wechat")) {
                            orderId = WeChatPayManager.getInstance().getWeChatPayData().getOrderId();
                        }

                        if (mContext.get().rlBridgeContent != null) {
                            mContext.get().rlBridgeContent.setVisibility(View.INVISIBLE);
                        }
                        mContext.get().show();
                        if (mContext.get().bgView != null) {
                            mContext.get().bgView.setVisibility(View.VISIBLE);
                        }
                        // Same first-exposure rule as checkOrder: a start time recorded earlier is
                        // kept.
                        if (!mContext.get().isStartCount) {
                            mContext.get().startCountTime = System.currentTimeMillis();
                            mContext.get().isStartCount = true;
                        }
                        HashMap<String, Object> eventPropertyMap1 = new HashMap<>();
                        eventPropertyMap1.put("page", "confirmOrder");

                        if (!TextUtils.isEmpty(mContext.get().productCode)) {
                            eventPropertyMap1.put("product_id", mContext.get().productCode);
                        } else {
                            eventPropertyMap1.put("product_id", "");
                        }
                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                try {
                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                    String key = obj.getString("key");
                                    if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                        eventPropertyMap1.put("discount", obj.getBoolean("discount"));
                                        break;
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
                                    if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                        eventPropertyMap1.put("discount", obj.getBoolean("discount"));
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        eventPropertyMap1.put("product_price", mContext.get().productPrice);
                        eventPropertyMap1.put("hg_order_id", mContext.get().sdkOrderId);
                        eventPropertyMap1.put("pay_type", mContext.get().payment);
                        eventPropertyMap1.put("order_data", mContext.get().paymentInfo);

                        if (SDKConst.PaidApp.clickSlitAppOrder) {
                            eventPropertyMap1.put("minor_order_id", SDKConfig.sMinorOrderId);
                        }
                        EventLogManager.getInstance().track("hg_ui_confirmOrder_exposure", eventPropertyMap1, "ui");

                        // The countdown starts before the check, so the return button is disabled
                        // while PayAction works.
                        mContext.get().enableCountDownTimer.start();
                        EventProperty property = mContext.get().buildCheckOrderEventProperty(mContext.get().sdkOrderId);
                        PayAction.getInstance().checkOrder(mContext.get().getActivity(),property, mContext.get().isBox, mContext.get().payment, orderId, mContext.get().payResultCallBack);
                    }
                    break;
                // Cancel from the channel records channelCode 1. While isChecking is false, the
                // fragment is dismissed, the game gets 103 or 1, and a pay-end event records that
                // code.
                case 1:
                    if (mContext != null && mContext.get() != null) {
                        mContext.get().channelCode = msg.what;
                        if (!mContext.get().isChecking) {
                            HashMap<String, Object> payEventPropertyMap = new HashMap<>();
                            payEventPropertyMap.put("product_price", mContext.get().productPrice);
                            if (!TextUtils.isEmpty(mContext.get().productCode)) {
                                payEventPropertyMap.put("product_id", mContext.get().productCode);
                            } else {
                                payEventPropertyMap.put("product_id", "");
                            }
                            payEventPropertyMap.put("hg_order_id", mContext.get().sdkOrderId);
                            payEventPropertyMap.put("pay_type", mContext.get().payment);
                            payEventPropertyMap.put("order_data", mContext.get().paymentInfo);
                            mContext.get().dismissAllowingStateLoss();
                            if (PayManager.getInstance().getPayResultCallback() != null) {
                                if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                    payEventPropertyMap.put("hg_c_code", String.valueOf(103));
                                } else {
                                    PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                    payEventPropertyMap.put("hg_c_code", String.valueOf(1));
                                }
                            }
                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                for (int j = 0; j < SDKConfig.getInstance().getAppPayment().length(); j++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(j).toString());
                                        String key = obj.getString("key");
                                        if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                            payEventPropertyMap.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                for (int j = 0; j < SDKConfig.getInstance().getPayment().length(); j++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getPayment().get(j).toString());
                                        String key = obj.getString("key");
                                        if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                            payEventPropertyMap.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                payEventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                            }
                            EventLogManager.getInstance().track("hg_c_pay_end", payEventPropertyMap, "client");
                        }
                    }
                    break;
                // Message 2 reopens the dialog with the judge-pay panel, the same screen onResume
                // shows after a WeChat launch; channelCode is left unchanged.
                case 2:
                    if (mContext != null && mContext.get() != null) {
                        mContext.get().show();
                        if (mContext.get().rlBridgeContent != null) {
                            HashMap<String, Object> eventPropertyMap1 = new HashMap<>();
                            eventPropertyMap1.put("page", "judgePay");
                            if (mContext != null && mContext.get() != null) {
                                if (!TextUtils.isEmpty(mContext.get().productCode)) {
                                    eventPropertyMap1.put("product_id", mContext.get().productCode);
                                } else {
                                    eventPropertyMap1.put("product_id", "");
                                }
                                eventPropertyMap1.put("product_price", mContext.get().productPrice);
                                eventPropertyMap1.put("pay_type", mContext.get().payment);
                                eventPropertyMap1.put("order_data", mContext.get().paymentInfo);
                            }
                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                    try {
                                        JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                        String key = obj.getString("key");
                                        if (mContext != null && mContext.get() != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                            eventPropertyMap1.put("discount", obj.getBoolean("discount"));
                                            break;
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
                                        if (mContext != null && mContext.get() != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                            eventPropertyMap1.put("discount", obj.getBoolean("discount"));
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (SDKConst.PaidApp.clickSlitAppOrder) {
                                eventPropertyMap1.put("minor_order_id", SDKConfig.sMinorOrderId);
                            }
                            EventLogManager.getInstance().track("hg_ui_judgePay_exposure", eventPropertyMap1, "ui");
                            if (mContext != null && mContext.get() != null) {
                                mContext.get().rlBridgeContent.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                // Failure (-1) or unknown WeChat result (80): the overlay is hidden and a dialog
                // shows the message code in "{code}", for example "80". Its confirm dismisses the
                // fragment and reports 103 or 1.
                case -1:
                case 80:
                    if (mContext != null && mContext.get() != null) {
                        mContext.get().channelCode = msg.what;
                        mContext.get().bgView.setVisibility(View.INVISIBLE);
                        String noticeText = HGResource.getString(mContext.get().getActivity(), "hg_platform_pay_get_pay_status_failure").replace("{code}", String.valueOf(msg.what));

                        final TipsDialog tipsDialog = new TipsDialog(mContext.get().getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);
                        tipsDialog.setTitle(HGResource.getString(mContext.get().getActivity(), "hg_platform_system_notice"))
                                .setMainTitle(HGResource.getString(mContext.get().getActivity(), "hg_platform_pay_get_pay_status_failure_title"))
                                .setConfirmButtonText(HGResource.getString(mContext.get().getActivity(), "hg_platform_confirm"))
                                .setNoticeText(noticeText)
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    // Event fields are read from the fragment when the button is
                                    // pressed, not when the dialog is built, so they reflect any
                                    // order id change made in between.
                                    @Override
                                    public void onConfirmClick() {
                                        HashMap<String, Object> eventPropertyMap = new HashMap<>();
                                        eventPropertyMap.put("product_price", mContext.get().productPrice);
                                        if (!TextUtils.isEmpty(mContext.get().productCode)) {
                                            eventPropertyMap.put("product_id", mContext.get().productCode);
                                        } else {
                                            eventPropertyMap.put("product_id", "");
                                        }
                                        eventPropertyMap.put("hg_order_id", mContext.get().sdkOrderId);
                                        eventPropertyMap.put("pay_type", mContext.get().payment);
                                        eventPropertyMap.put("order_data", mContext.get().paymentInfo);
                                        mContext.get().dismissAllowingStateLoss();
                                        if (PayManager.getInstance().getPayResultCallback() != null) {
                                            if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(103);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(103));
                                            } else {
                                                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
                                                eventPropertyMap.put("hg_c_code", String.valueOf(1));
                                            }
                                        }
                                        if (SDKConst.PaidApp.clickPayApp || SDKConst.PaidApp.clickSlitAppOrder) {
                                            for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                                try {
                                                    JSONObject obj = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                    String key = obj.getString("key");
                                                    if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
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
                                                    if (mContext != null && !TextUtils.isEmpty(key) && key.equals(mContext.get().payment)) {
                                                        eventPropertyMap.put("discount", obj.getBoolean("discount"));
                                                        break;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                                            eventPropertyMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        }
                                        EventLogManager.getInstance().track("hg_c_pay_end", eventPropertyMap, "client");
                                    }

                                    @Override
                                    public void onCancelClick() {
                                    }
                                });
                        tipsDialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
