/*
 * Runs the paid-app purchase dialog as one full-screen RelativeLayout whose content is swapped one
 * page at a time: each show method clears the root, builds a view, wires its click callback and
 * adds it. For minor accounts, initView queries the order state and routes to the tips, split,
 * unsplit, cannot-split or success page; other accounts go straight to the protocol page, whose OK
 * either creates a split main order (once the split page set type) or opens the plain pay page.
 * Payments go through queryPaymentConfig, which hides the dialog while PayManager.pay runs and
 * shows it again with a result page; sub-order progress is polled by minorOrderState. Most exits
 * re-run the stored login callback when one exists and then dismiss, and the countdown in
 * mAppSplitOrderView is cancelled before it is replaced and when the view or fragment is
 * destroyed. State is shared through the fields here and through static flags in SDKConfig and
 * SDKConst.PaidApp.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKMinorOrderTimeOut;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.pay.PayManager;
import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayCannotSplitView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayMinorView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayProtocolView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPaySplitView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPaySuccessView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayTipsView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayUnSplitView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppPayView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppSplitOrderView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKMinorOrderSuccessView;
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKMinorOrderTimeOutView;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.view.loading.LoadingLayoutView;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.HashMap;
import java.util.List;

/**
 * 支付页面
 */
public class HGSDKAppPayFragment extends BaseFragment {

    /**
     * Becomes SPLIT_ORDER_TYPE_SPLIT only when the split page's OK is pressed and is never set
     * back to 0, so from then on the protocol page's OK creates a split main order instead of
     * opening the plain pay page.
     */
    private int type = 0;
    private final int SPLIT_ORDER_TYPE_SPLIT = 1;
    /**
     * Single container for the current page plus the loading overlay; every show method clears it
     * with removeAllViews before adding its view.
     */
    private RelativeLayout rlRoot;
    /**
     * Set from the msg of advanceCreateGameOrder on every response, whatever the code; sent as
     * order_id in the main success event only outside the split-order flow.
     */
    private String mOrderId;
    /**
     * Read from the fragment arguments together with tips and passed unchanged into the plain pay
     * page.
     */
    private String title;
    private String tips;
    /**
     * Page views are reassigned each time their page is shown again; only mAppSplitOrderView is
     * used again after its page is built, to cancel its countdown.
     */
    private HGSDKAppPayMinorView mAppPayMinorView;
    private HGSDKAppPayTipsView mAppPayTipsView;
    private HGSDKAppPaySplitView mAppPaySplitView;
    private HGSDKAppPayUnSplitView mAppPayUnSplitView;
    private HGSDKAppPayCannotSplitView mAppPayCannotSplitView;
    private HGSDKAppPayView mAppPayView;
    private HGSDKAppPayProtocolView mAppPayProtocolView;
    //子订单支付成功页面
    private HGSDKMinorOrderSuccessView mMinorOrderSuccessView;
    //子订单超时页面
    private HGSDKMinorOrderTimeOutView mMinorOrderTimeOutView;
    //子订单倒计时
    private HGSDKAppSplitOrderView mAppSplitOrderView;
    //是否是需要刷新
    private boolean isRefresh = false;
    //主订单支付成功的页面
    private HGSDKAppPaySuccessView mAppPaySuccessView;
    //取消支付确认弹框
    private TipsDialog tipsDialog;
    /**
     * Created once and reused; because it is added after the current page, it is drawn on top of
     * it.
     */
    private LoadingLayoutView rlLoading;
    //来源页面( mainPay-子订单倒计时页面, subOrderPaySucc-子订单支付成功页面, subOrderPayType-子订单支付结果 )
    private String mFromPage;
    /**
     * Optional; receives code 0 when the user confirms a completed or already-paid purchase.
     */
    private HGSDKFragmentResultCallback mFragmentResultCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root must exist before initView runs, since every page and the loading overlay are
        // added to it.
        rlRoot = new RelativeLayout(getActivity());
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (null != window) {
                // 去掉背景变暗
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.dimAmount = 0.0F;
                window.setAttributes(attributes);
            }
        }

        // Arguments are optional; without them title, tips and mFromPage stay null, and a null
        // mFromPage just leaves from_page out of the events.
        Bundle bundle = getArguments();
        if (null != bundle) {
            title = bundle.getString("title");
            tips = bundle.getString("tips");
            mFromPage = bundle.getString("page");
        }
        // With the window dim turned off above, the root draws its own full-screen backdrop from a
        // colour resource instead.
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(layoutParams);
        // The page is chosen only after the arguments are read, because the pay page uses title
        // and tips and the events use mFromPage.
        initView();
        return rlRoot;
    }

    @Override
    public String onDialogPageName() {
        // The page name reported for this dialog is the same one the protocol page uses in its
        // events.
        return "appPurchaseProtocol";
    }

    /**
     * 刚初始化的时候
     * 查询当前订单
     */
    private void initView() {
        // Minors need the server-side order state first, so the loading overlay covers the root
        // until queryMinorAppOrder answers; the code picks the page: 0 unsplit, 103 split, 106
        // tips, 104 cannot split, 102 main success.
        if (UserConfig.getInstance().getUserInfo().isMinor()) { //是未成年人
            showLoading();
            PayAction.getInstance().queryMinorAppOrder(getActivity(), new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    log("code+++++++++" + code);
                    dismissLoading();
                    switch (code) {
                        case 0: //查询订单成功
                            showAppPayUnSplitView();
                            break;
                        case 103:
                            showAppPaySplitView();
                            break;
                        case 106:
                            showAppPayTipsView();
                            break;
                        case 104:
                            showAppPayCannotSplitView();
                            break;
                        case 102:
                            showAppPaySuccessView();
                            break;
                        default:
                            // Any other code abandons the purchase: login is re-run with the
                            // stored callback if there is one, the dialog is dismissed and closed,
                            // and a toast shows msg or, when msg is empty, the failure text
                            // followed by the code, e.g. code 500 gives that text plus 500.
                            if (LoginManager.INSTANCE.getLoginCallback() != null) {
                                LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                            }
                            dismissAllowingStateLoss();
                            close();
                            // Code 200100 closes without any toast.
                            if (code != 200100) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastManager.show(getActivity(), msg);
                                } else {
                                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                                }
                            }
                            break;
                    }
                }
            });
        } else { //不是未成年人
            // Adults skip the minor checks and see the protocol page directly; its OK leads to the
            // plain pay page unless type was set by the split page.
            showAppPayProtocolView();
        }
    }

    /**
     * 未提交申请或审核然后超时了
     */
    private void showAppPayTipsView() {
        // Only OK does anything on this page: login is re-run with the stored callback, if any,
        // and the dialog is dismissed.
        rlRoot.removeAllViews();
        mAppPayTipsView = new HGSDKAppPayTipsView(getActivity());
        mAppPayTipsView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                if (LoginManager.INSTANCE.getLoginCallback() != null) {
                    LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

            @Override
            public void onRefresh() {

            }
        });
        rlRoot.addView(mAppPayTipsView);
    }

    /**
     * 监护人审核失败，没有分账的弹框
     */
    private void showAppPaySplitView() {
        rlRoot.removeAllViews();
        mAppPaySplitView = new HGSDKAppPaySplitView(getActivity());
        mAppPaySplitView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onCancel() {
                // Cancel logs the click with this page's name and, when known, the entry page,
                // then abandons the purchase like the other exits.
                HashMap<String, Object> map = new HashMap<>();
                map.put("page", "appPurchaseMinorNotice1");
                if (!TextUtils.isEmpty(mFromPage)) {
                    map.put("from_page", mFromPage);
                }
                EventLogManager.getInstance().trackUI("hg_ui_appPurchaseMinorNotice1_cancel_click", map);
                if (LoginManager.INSTANCE.getLoginCallback() != null) {
                    LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onOk() {
                // The split choice is stored before the protocol page is shown, because that
                // page's OK reads type to decide whether to create the split main order.
                type = SPLIT_ORDER_TYPE_SPLIT;
                showAppPayProtocolView();
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

            @Override
            public void onRefresh() {

            }
        });
        rlRoot.addView(mAppPaySplitView);
    }

    /**
     * 监护人审核失败，没有分账的弹框--审核进行中
     */
    private void showAppPayUnSplitView() {
        rlRoot.removeAllViews();
        mAppPayUnSplitView = new HGSDKAppPayUnSplitView(getActivity());
        mAppPayUnSplitView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onCancel() {
                // Cancel logs the click for this notice page with the entry page when known, then
                // re-runs login if a callback is stored and dismisses.
                HashMap<String, Object> map = new HashMap<>();
                map.put("page", "appPurchaseMinorNotice2");
                if (!TextUtils.isEmpty(mFromPage)) {
                    map.put("from_page", mFromPage);
                }
                EventLogManager.getInstance().trackUI("hg_ui_appPurchaseMinorNotice2_cancel_click", map);
                if (LoginManager.INSTANCE.getLoginCallback() != null) {
                    LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onOk() {
                // OK opens the protocol page without touching type, so the purchase is split only
                // if the split page set type earlier.
                showAppPayProtocolView();
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

            @Override
            public void onRefresh() {

            }
        });
        rlRoot.addView(mAppPayUnSplitView);
    }

    /**
     * 监护人认证暂时不通过
     */
    private void showAppPayCannotSplitView() {
        rlRoot.removeAllViews();
        mAppPayCannotSplitView = new HGSDKAppPayCannotSplitView(getActivity());
        mAppPayCannotSplitView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                // OK is the only active button here and abandons the purchase the usual way.
                if (LoginManager.INSTANCE.getLoginCallback() != null) {
                    LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

            @Override
            public void onRefresh() {

            }
        });
        rlRoot.addView(mAppPayCannotSplitView);
    }

    /**
     * 从充值过来的
     * 显示支付页面
     */
    private void showAppPayView(String title, String tips) {
        // Clearing the root also drops a loading overlay that may still be attached.
        rlRoot.removeAllViews();
        mAppPayView = new HGSDKAppPayView(getActivity(), title, tips);
        mAppPayView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onClose() {
                // Closing the pay page abandons the purchase: login is re-run if a callback is
                // stored and the dialog is dismissed.
                if (LoginManager.INSTANCE.getLoginCallback() != null) {
                    LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onRefresh() { //我已支付刷新订单状态
                // Re-queries the full-price order so a payment already made can move straight to
                // the success page.
                refreshOrder();
            }

            @Override
            public void onOk() {
                // Passing null to queryPaymentConfig selects the full-price path that first
                // creates a game order; the overlay stays until that request answers.
                showLoading();
                queryPaymentConfig(null);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }
        });
        rlRoot.addView(mAppPayView);
    }

    /**
     * 可以拆分订单
     * 那么就显示倒计时
     */
    private void showAppPaySplitOrderView() {
        // Marks the entry page for later events, including the timeout event when the deadline has
        // already passed.
        mFromPage = "mainPay";
        // A value of SDKConfig.sEndTime of 1 or less, for example 0 or 1, is treated as already
        // timed out: the timeout page is shown and no countdown page is built.
        if (SDKConfig.sEndTime <= 1) { //如果已经是超时了就直接显示超时页面
            if (null != mAppSplitOrderView) {
                mAppSplitOrderView.cancel();
            }
            // showMinorOrderTimeView clears the root itself, so this branch does not.
            showMinorOrderTimeView();
        } else {//显示子订单支付页面
            rlRoot.removeAllViews();
            // The earlier countdown page is cancelled before a new one replaces it, so the
            // replaced instance is stopped before the field loses its reference to it.
            if (null != mAppSplitOrderView) {
                mAppSplitOrderView.cancel();
            }
            mAppSplitOrderView = new HGSDKAppSplitOrderView(getActivity());
            mAppSplitOrderView.setClickCallback(new HGSDKViewClickCallback() {
                @Override
                public void onOk() {

                }

                @Override
                public void onClose() {
                    // Close asks for confirmation first; a confirmation dialog already on screen
                    // is not opened a second time.
                    if (null != tipsDialog && tipsDialog.isShowing()) {
                        return;
                    }
                    tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                            SDKConst.DialogButtonType.CONFIRM, false, false, 1, false);
                    tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"));
                    tipsDialog.setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_cancel_pay"));
                    tipsDialog.setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_pay_continue"));
                    tipsDialog.setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel_pay"));
                    tipsDialog.setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onConfirmClick() {
                            // Continuing keeps the countdown running and drops the reference, so
                            // the next close builds a fresh dialog.
                            tipsDialog = null;
                        }

                        @Override
                        public void onCancelClick() {
                            // Cancelling the payment stops the countdown, closes the dialog,
                            // re-runs login if a callback is stored and dismisses the fragment.
                            if (null != mAppSplitOrderView) {
                                mAppSplitOrderView.cancel();
                            }
                            tipsDialog.dismiss();
                            tipsDialog = null;
                            if (LoginManager.INSTANCE.getLoginCallback() != null) {
                                LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                            }
                            dismissAllowingStateLoss();
                        }
                    });
                    tipsDialog.show();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onRefresh() {
                    // Setting isRefresh makes minorOrderState show a toast when the order is still
                    // processing (code 101), so a manual refresh gets feedback.
                    showLoading();
                    isRefresh = true;
                    minorOrderState();
                }

                @Override
                public void onPay(MinorAppOrder order) {
                    // A single sub-order is paid through queryPaymentConfig with that order, which
                    // takes the sub-order branch.
                    showLoading();
                    queryPaymentConfig(order);
                }
            });
            // When the countdown runs out, the timeout page takes over.
            mAppSplitOrderView.setTimeOutCallback(new HGSDKMinorOrderTimeOut() {
                @Override
                public void onTimeOut() {
                    showMinorOrderTimeView();
                }
            });
            rlRoot.addView(mAppSplitOrderView);
        }
    }

    private void showAppPayProtocolView() {
        // The exposure event is logged each time the page is shown, with the entry page when it is
        // known.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", "appPurchaseProtocol");
        if (!TextUtils.isEmpty(mFromPage)) {
            map.put("from_page", mFromPage);
        }
        EventLogManager.getInstance().trackUI("hg_ui_appPurchaseProtocol_exposure", map);
        rlRoot.removeAllViews();
        mAppPayProtocolView = new HGSDKAppPayProtocolView(getActivity());
        mAppPayProtocolView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onCancel() {//退出帐号
                HashMap<String, Object> map = new HashMap<>();
                map.put("page", "appPurchaseProtocol");
                if (!TextUtils.isEmpty(mFromPage)) {
                    map.put("from_page", mFromPage);
                }
                EventLogManager.getInstance().trackUI("hg_ui_appPurchaseProtocol_cancel_click", map);
                if (LoginManager.INSTANCE.getLoginCallback() != null) {
                    LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onOk() { //拆分订单
                // With type set by the split page, OK asks the server to create the split main
                // order: 0 opens the countdown page, 103 the main success page, 100 and 106 the
                // minor notice with msg; other codes toast msg or the failure text plus the code
                // and stay on this page.
                if (type == SPLIT_ORDER_TYPE_SPLIT) {
                    showLoading();
                    PayAction.getInstance().createMainOrder(getActivity(), new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            dismissLoading();
                            switch (code) {
                                case 0: //拆分主订单成功
                                    showAppPaySplitOrderView();
                                    break;
                                case 103:
                                    showAppPaySuccessView();
                                    break;
                                case 100:
                                case 106:
                                    showAppPayMinorView(msg);
                                    break;
                                default:
                                    if (TextUtils.isEmpty(msg)) {
                                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                                    } else {
                                        ToastManager.show(getActivity(), msg);
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    // Without the split choice, the full-price pay page opens with the title and
                    // tips from the arguments.
                    showAppPayView(title, tips);
                }
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

            @Override
            public void onRefresh() {

            }
        });
        rlRoot.addView(mAppPayProtocolView);
    }

    /**
     * 显示未成年人提醒
     */
    private void showAppPayMinorView(String msg) {
        rlRoot.removeAllViews();
        // msg from createMainOrder is handed to the view; its OK abandons the purchase like the
        // other exits.
        mAppPayMinorView = new HGSDKAppPayMinorView(getActivity(), msg);
        mAppPayMinorView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                if (LoginManager.INSTANCE.getLoginCallback() != null) {
                    LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

            @Override
            public void onRefresh() {

            }
        });
        rlRoot.addView(mAppPayMinorView);
    }

    /**
     * 主订单支付成功的页面显示
     */
    private void showAppPaySuccessView() {
        // The exposure event is sent before the page is built; order_id is added only when
        // SDKConst.PaidApp.clickSlitAppOrder is false and an order id was stored, and
        // queryPaymentConfig sets that flag whenever a sub-order is paid.
        HashMap<String, Object> map = new HashMap<>();
        if (!SDKConst.PaidApp.clickSlitAppOrder && !TextUtils.isEmpty(mOrderId)) {
            map.put("order_id", mOrderId);
        }
        map.put("product_price", SDKConfig.getInstance().getAppAmountDouble());
        // minor_order_id and pay_type are included only when SDKConfig holds non-empty values for
        // them.
        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
            map.put("minor_order_id", SDKConfig.sMinorOrderId);
        }
        map.put("order_data", "appPurchase");
        if (!TextUtils.isEmpty(SDKConfig.mPayType)) {
            map.put("pay_type", SDKConfig.mPayType);
        }
        EventLogManager.getInstance().trackUI("hg_ui_appPaySuc_exposure", map);

        rlRoot.removeAllViews();
        mAppPaySuccessView = new HGSDKAppPaySuccessView(getActivity());
        mAppPaySuccessView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                // OK ends a successful purchase: the countdown is stopped if one exists, the
                // result callback gets 0 and the dialog closes without re-running login.
                if (null != mAppSplitOrderView) {
                    mAppSplitOrderView.cancel();
                }
                if (null != mFragmentResultCallback) {
                    mFragmentResultCallback.onFragmentResult(0, null);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

            @Override
            public void onRefresh() {

            }
        });
        rlRoot.addView(mAppPaySuccessView);
    }

    /**
     * Re-queries the full-price order: with code 0 the success page appears only if
     * SDKConst.PaidApp.isPaidApp is set, otherwise a refresh notice is toasted; 100000 toasts the
     * network error text followed by msg; other codes toast msg or the failure text plus the code,
     * and the current page stays.
     */
    private void refreshOrder() {
        showLoading();
        PayAction.getInstance().queryAppOrder(getActivity(), new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                dismissLoading();
                switch (code) {
                    case 0:
                        if (SDKConst.PaidApp.isPaidApp) {
                            showAppPaySuccessView();
                        } else {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_app_pay_order_refresh"));
                        }
                        break;
                    case 100000:
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                        break;
                    default:
                        if (TextUtils.isEmpty(msg)) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                        } else {
                            ToastManager.show(getActivity(), msg);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 子订单支付成功后的页面显示
     */
    private void showMinorOrderSuccessView(MinorAppOrder order) {
        // The event is logged even when order is null; the root is then cleared, so a null order
        // leaves the root empty and mFromPage unchanged.
        HashMap<String, Object> map = new HashMap<>();
        if (null != order) {
            if (!TextUtils.isEmpty(order.getOrderId())) {
                map.put("order_id", order.getOrderId());
            }
            map.put("product_price", order.getAmount());
        }
        // Unlike the main success event, minor_order_id is put without an emptiness check, so it
        // may be null in the map.
        map.put("minor_order_id", SDKConfig.sMinorOrderId);
        map.put("order_data", "appPurchase");
        if (!TextUtils.isEmpty(SDKConfig.mPayType)) {
            map.put("pay_type", SDKConfig.mPayType);
        }
        EventLogManager.getInstance().trackUI("hg_ui_subOrderPaySuc_exposure", map);

        rlRoot.removeAllViews();
        if (null == order) {
            return;
        }
        // Later events name the sub-order success page as their source.
        mFromPage = "subOrderPaySucc";
        mMinorOrderSuccessView = new HGSDKMinorOrderSuccessView(getActivity(), order.getName());
        mMinorOrderSuccessView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                // OK polls the sub-order state without the refresh toast; a still-processing
                // answer returns to the countdown page.
                isRefresh = false;
                showLoading();
                minorOrderState();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

            @Override
            public void onRefresh() {

            }
        });
        rlRoot.addView(mMinorOrderSuccessView);

    }

    /**
     * 查询渠道
     */
    private void queryPaymentConfig(MinorAppOrder order) {
        if (order != null) {
            // The flag marks the split flow so the main success event leaves out order_id; the
            // dialog is then hidden while PayManager.pay runs.
            SDKConst.PaidApp.clickSlitAppOrder = true;

            hide();
            PayManager.getInstance().pay(getActivity(), order.getName(), order.getProductCode(), order.getAmount(),
                    order.getOrderId(), new HGSDKPayResultCallback() {
                        @Override
                        public void onHGSDKPayResult(int result) {
                            log("result+++++++++++" + result);
                            // Each result removes the loading overlay first; most branches call
                            // show() to bring the dialog back before picking a page.
                            dismissLoading();
                            //成功
                            if (result == 0) {
                                show();
                                showMinorOrderSuccessView(order);
                            } else if (result == 107) { //主订单已经支付过
                                show();
                                showAppPaySuccessView();
                            } else if (result == 108) { //订单过时
                                show();
                                mFromPage = "subOrderPayType";
                                showMinorOrderTimeView();
                            } else if (result == 109) {
                                show();
                                // 109 means this sub-order was already paid: entries in the shared
                                // SDKConfig.mMinorAppOrderList with the same product code get
                                // status 1, the countdown page is rebuilt and a toast tells the
                                // user it was already paid.
                                List<MinorAppOrder> orderList = SDKConfig.mMinorAppOrderList;
                                for (int i = 0; i < orderList.size(); i++) {
                                    MinorAppOrder subOrder = orderList.get(i);
                                    if (subOrder != null && order != null && !TextUtils.isEmpty(subOrder.getProductCode()) && !TextUtils.isEmpty(order.getProductCode())) {
                                        if (subOrder.getProductCode().equals(order.getProductCode())) {
                                            subOrder.setStatus(1);
                                            // Removing and re-adding at the same index keeps the
                                            // list size and order unchanged, so the loop index
                                            // stays valid.
                                            SDKConfig.mMinorAppOrderList.remove(i);
                                            SDKConfig.mMinorAppOrderList.add(i, subOrder);
                                        }
                                    }
                                }
                                showAppPaySplitOrderView();
                                ToastManager.show(getActivity(), HGResource.getString(getActivity(),
                                        "hg_platform_app_pay_minor_order_have_pay"));
                            } else if (result >= 100 && result <= 101) {
                                if (null != mAppSplitOrderView) {
                                    mAppSplitOrderView.cancel();
                                }
                                if (LoginManager.INSTANCE.getLoginCallback() != null) {
                                    LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                                }
                                dismissAllowingStateLoss();
                            } else if (SDKConfig.sEndTime <= 1) {
                                if (null != mAppSplitOrderView) {
                                    mAppSplitOrderView.cancel();
                                }
                                show();
                                mFromPage = "subOrderPayType";
                                showMinorOrderTimeView();
                            } else { //其他支付回调支付失败回到支付渠道页面
                                show();
                            }

                        }
                    });
        } else {
            // Full-price path: a game order is created first; msg is kept in mOrderId whatever the
            // code and, on success, passed on to PayManager.pay.
            PayAction.getInstance().advanceCreateGameOrder(getActivity(), new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    mOrderId = msg;
                    log("advanceCreateGameOrder+++++++++++++++" + code);
                    dismissLoading();
                    if (code == 0) {
                        // The clickPayApp flag is set before the amount is checked; an empty app
                        // amount stops here with the overlay already removed and the page
                        // unchanged.
                        SDKConst.PaidApp.clickPayApp = true;
                        if (TextUtils.isEmpty(SDKConfig.getInstance().getAppAmount())) {
                            return;
                        }
                        // The stored amount must be numeric text, for example "6.00" gives 6.0.
                        double amount = Double.parseDouble(SDKConfig.getInstance().getAppAmount());
                        hide();
                        PayManager.getInstance().pay(getActivity(), SDKConfig.getInstance().getAppName(),
                                amount, "appPurchase", msg, new HGSDKPayResultCallback() {
                                    @Override
                                    public void onHGSDKPayResult(int result) {
                                        // Only result 0 leads to the success page; any other
                                        // result just shows the dialog again on its current page.
                                        if (result == 0) {
                                            show();
                                            showAppPaySuccessView();
                                        } else {
                                            show();
                                        }
                                    }
                                });
                    } else if (code == 100000) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                    } else {
                        // 100 and 101 hide the dialog and open an error dialog with msg, or the
                        // failure text plus the code when msg is empty; confirming it stops the
                        // countdown, re-runs login if possible and dismisses.
                        if (code == 100 || code == 101) {
                            hide();
                            String errorText = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                            String notice = TextUtils.isEmpty(msg) ? errorText : msg;
                            TipsDialog errorDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                                    SDKConst.DialogButtonType.TIPS, false, false, 3, false);
                            errorDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"));
                            errorDialog.setNoticeText(notice);
                            errorDialog.setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"));
                            errorDialog.setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    if (null != mAppSplitOrderView) {
                                        mAppSplitOrderView.cancel();
                                    }
                                    if (LoginManager.INSTANCE.getLoginCallback() != null) {
                                        LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                                    }
                                    dismissAllowingStateLoss();
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                            errorDialog.show();
                        } else if (code == 108) {
                            // 108 hides the dialog and opens a notice whose confirm reports 0 to
                            // the result callback, clears both click flags and closes; the local
                            // title and tipsDialog shadow the fields, so the cancel-confirm dialog
                            // is left alone.
                            hide();
                            String title = HGResource.getString(getActivity(), "hg_platform_has_paid_dlc_title");
                            TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                                    SDKConst.DialogButtonType.TIPS, false, false, 2, false, 0);
                            tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"));
                            tipsDialog.setNoticeText(title);
                            tipsDialog.setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn"));
                            tipsDialog.setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    if (null != mAppSplitOrderView) {
                                        mAppSplitOrderView.cancel();
                                    }
                                    if (null != mFragmentResultCallback) {
                                        mFragmentResultCallback.onFragmentResult(0, null);
                                    }
                                    tipsDialog.dismiss();
                                    SDKConst.PaidApp.clickPayApp = false;
                                    SDKConst.PaidApp.clickSlitAppOrder = false;
                                    dismissAllowingStateLoss();
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                            tipsDialog.show();


                        } else if (code == 200200) {
                            // 200200 hands msg to PayManager.check and shows the dialog again
                            // whatever result comes back.
                            hide();
                            PayManager.getInstance().check(getActivity(), msg, new HGSDKPayResultCallback() {
                                @Override
                                public void onHGSDKPayResult(int result) {
                                    show();
                                }
                            });
                        } else {
                            // Remaining codes only toast msg, or the failure text plus the code,
                            // and leave the page as it is.
                            if (TextUtils.isEmpty(msg)) {
                                ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                            } else {
                                ToastManager.show(getActivity(), msg);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 子订单超时后的页面显示
     */
    private void showMinorOrderTimeView() {
        // Reached from pay callbacks and the countdown timeout, so it does nothing when the
        // activity is gone or finishing.
        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;
        // The overtime event carries the entry page when known, plus the minor order id and
        // order_data.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", "appPurchaseOvertime");
        if (!TextUtils.isEmpty(mFromPage)) {
            map.put("from_page", mFromPage);
        }
        map.put("minor_order_id", SDKConfig.sMinorOrderId);
        map.put("order_data", "appPurchase");
        EventLogManager.getInstance().trackUI("hg_ui_appPurchaseOvertime_exposure", map);
        rlRoot.removeAllViews();
        log("++++++showMinorOrderTimeView++++");
        mMinorOrderTimeOutView = new HGSDKMinorOrderTimeOutView(getActivity());
        mMinorOrderTimeOutView.setClickCallback(new HGSDKViewClickCallback() {
            @Override
            public void onOk() {
                // OK starts over with the initial order query, as when the dialog first opened.
                initView();
            }

            @Override
            public void onCancel() {
                if (LoginManager.INSTANCE.getLoginCallback() != null) {
                    LoginManager.INSTANCE.login(getActivity(), LoginManager.INSTANCE.getLoginCallback());
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPay(MinorAppOrder order) {

            }

            @Override
            public void onRefresh() {

            }
        });
        rlRoot.addView(mMinorOrderTimeOutView);
    }

    /**
     * Puts the shared overlay on top of whatever page the root holds.
     */
    private void showLoading() {
        if (null == rlLoading) {
            rlLoading = new LoadingLayoutView(getActivity());
        }
        // Detaching first keeps addView from throwing when the overlay is still attached from an
        // earlier call, and moves it above the current page.
        dismissLoading();
        rlRoot.addView(rlLoading, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismissLoading() {
        // The parent check makes this a no-op when the overlay was never added or was already
        // removed by a page switch's removeAllViews.
        if (null != rlLoading && null != rlLoading.getParent()) {
            rlRoot.removeView(rlLoading);
        }
    }

    /**
     * Must be set before a success or already-paid confirmation for code 0 to be reported; when
     * null, the report is skipped.
     */
    public void setFragmentCallback(HGSDKFragmentResultCallback fragmentResultCallback) {
        mFragmentResultCallback = fragmentResultCallback;
    }

    /**
     * Polls the sub-order state: 0 shows the main success page, 102 shows the timeout page and
     * stops the countdown, 101 toasts only when isRefresh is set and rebuilds the countdown page,
     * and other codes toast msg or the failure text plus the code.
     */
    private void minorOrderState() {
        PayAction.getInstance().minorOrderState(getActivity(), new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                log("minorOrderState++++++++++++" + code + "+++++++++++++" + msg);
                dismissLoading();
                switch (code) {
                    case 0: //主订单支付成功
                        showAppPaySuccessView();
                        break;
                    case 102: //子订单已经超时
                        showMinorOrderTimeView();
                        if (null != mAppSplitOrderView) {
                            mAppSplitOrderView.cancel();
                        }
                        break;
                    case 101: //处理中，继续往下走
                        if (isRefresh) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_app_pay_order_refresh"));
                        }
                        if (null != mAppSplitOrderView) {
                            mAppSplitOrderView.cancel();
                        }
                        showAppPaySplitOrderView();
                        break;
                    default:
                        if (TextUtils.isEmpty(msg)) {
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                        } else {
                            ToastManager.show(getActivity(), msg);
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled here and in onDestroyView, whichever runs first.
        if (null != mAppSplitOrderView) {
            mAppSplitOrderView.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mAppSplitOrderView) {
            mAppSplitOrderView.cancel();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((newConfig.orientation ^ SDKConst.mOrientation) != SDKConst.mOrientation) {
            return;
        }
        // Closing this way reports 1 to the stored login and pay callbacks before dismissing,
        // instead of re-running login.
        if (LoginManager.INSTANCE.getLoginCallback() != null) {
            LoginManager.INSTANCE.getLoginCallback().onHGSDKLoginResult(1, "", "");
        }
        if (PayManager.getInstance().getPayResultCallback() != null) {
            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) { //是多窗口模式就关闭
            // Entering multi-window mode ends the flow with result 1 to both stored callbacks;
            // leaving it does nothing.
            if (LoginManager.INSTANCE.getLoginCallback() != null) {
                LoginManager.INSTANCE.getLoginCallback().onHGSDKLoginResult(1, "", "");
            }
            if (PayManager.getInstance().getPayResultCallback() != null) {
                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While isHide() is true, resuming applies hide() again, so the dialog stays out of view
        // until a pay callback calls show().
        if (isHide()) {
            hide();
        }
    }

}
