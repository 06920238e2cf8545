/*
 * Gates the SDK's public entry points through the shared static SDKState.State: initialization,
 * password, automatic and scan login, OAuth2 code grants, user center and customer service, two
 * payment flows, DLC queries, store reviews and anti-addiction logout. A guarded call first checks
 * the current state and returns a nonzero code at once if the call is not allowed. Otherwise it
 * moves the state to a busy value and starts asynchronous work, whose callback restores the state
 * before the caller's callback runs. This enforces the order init, then login, then payment or
 * user center, because those later calls only proceed in the state that a successful login sets.
 * The single instance keeps the latest init callback and a weak reference to the init Activity, so
 * later logouts can notify the game and show dialogs.
 */
package com.quadavio.platform.hgsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGPurchaseDLCListCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKOauth2CodeCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGUserCenterCallback;
import com.quadavio.platform.hgsdk.callback.kt.HGSDKPayResultCallbackV2;
import com.quadavio.platform.hgsdk.callback.model.Oauth2Model;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.config.HGConfigManagerV2;
import com.quadavio.platform.hgsdk.config.HGSDKClientConfigV2;
import com.quadavio.platform.hgsdk.config.HGSDKSetupConfigV2;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.business.NewApi;
import com.quadavio.platform.hgsdk.http.business.NewApiListener;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.init.InitManager;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.login.UnderAgeManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.pay.PayManager;
import com.quadavio.platform.hgsdk.module.pay.ThirdPayManager;
import com.quadavio.platform.hgsdk.module.pay.WechatFoldPolicy;
import com.quadavio.platform.hgsdk.module.pay.bean.PaymentInfo;
import com.quadavio.platform.hgsdk.module.scan.ScanRouter;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.DialogUtils;
import com.quadavio.platform.hgsdk.utils.LoadingUtils;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;
import com.quadavio.tapreview.TapTapReviewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDKState.State values as this class uses them: 0 before init and after clear(), 1 while
 * InitManager.init runs, 2 initialized with no user, 3 while a login runs, 4 logged in, 6 user
 * center open, 7 while a V1 or V2 order is created, 8 while a DLC query runs, 9 while the scan
 * page is open.
 */
public class ModuleManagement {
    private static String TAG = "ModuleManagement";
    /**
     * Only the first successful init initializes UserConfig. It stays true after clear(), so a
     * re-init does not initialize it again.
     */
    private boolean initSuccess = false;
    /**
     * Info-level logging under TAG; error() below logs at error level and passes the throwable
     * through.
     */
    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    private void error(String msg, Throwable t) {
        ULog.e(TAG, msg, t);
    }

    /**
     * Init callback from the latest valid init call. _logout and antiAddictionLogout use it to
     * tell the game about logouts, and it stays null until init passes its parameter checks.
     */
    private HGSDKInitCallback mCallback;

    /**
     * Returns any nonzero code from isReviewsSupport unchanged, otherwise 0. The 0 is returned
     * before the user has seen or answered anything, so the outcome only shows up in the
     * c_storeReview_channel_end event that openTapReview tracks.
     */
    public int openReviews(final Context ctx) {
        int ret = isReviewsSupport(ctx);
        if (ret != 0) {
            return ret;
        }
        // Display mode 1 puts a guide dialog in front of the review page. Any other mode opens the
        // review page directly.
        if (HGConfig.INSTANCE.getAppConfig().getStoreRatingDisplayMode() == 1) {
            DialogUtils.INSTANCE.showStoreReviewGuideDialog(ctx, (type, dialogFragment) -> {
                // The dialog is dismissed for every answer, and only YES goes on to the review
                // page.
                dialogFragment.dismissAllowingStateLoss();
                if (type == SDKConst.DialogCallBackType.YES) {
                    openTapReview(ctx);
                }
            });
        } else {
            openTapReview(ctx);
        }
        return 0;
    }

    /**
     * Opens the review page and always tracks the result, whether or not it opened. channel_code
     * is "0" when TapTapReviewManager.open returns true and "4" when it returns false or throws.
     */
    private void openTapReview(final Context ctx) {
        int ret_code = 0;
        boolean setTap = false;
        try {
            // Any Throwable, errors included, is caught so that a failing review library cannot
            // crash the caller. setTap then keeps its initial false, which gives code 4.
            setTap = TapTapReviewManager.INSTANCE.open(ctx);
        } catch (Throwable t) {
            error("tap open review", t);
        }
        if (!setTap) {
            ret_code = 4;
        }
        EventProperty.obtain("c_storeReview_channel_end")
                .add("store_type", "Tap")
                .add("channel_code", String.valueOf(ret_code))
                .track();
    }


    /**
     * query reviews status
     * 0：Available，conversely unavailable
     * @return is reviews support
     */
    public int isReviewsSupport(final Context ctx) {
        // The checks run in order and the first failure decides the code. For example, state 0 on
        // a TapTap package gives 1, and an initialized non-TapTap package gives 2 even if TapTap
        // is not initialized.
        if (SDKState.State == 0) {
            return 1;
        } else if (!HGSDKClientConfigV2.INSTANCE.isTapTapPackage()) {
            return 2;
        } else if (!SDKConst.isTapTapInit) {
            return 3;
        } else {
            return 0;
        }
    }


    /**
     * Initialization-on-demand holder: the instance is built when Holder is first loaded, which is
     * on the first getInstance call. The JVM runs that class initialization once, so there is only
     * ever one instance.
     */
    private static class Holder {
        private final static ModuleManagement INSTANCE = new ModuleManagement();
    }

    public static ModuleManagement getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Weak, so the SDK does not keep a finished Activity alive. getCtx and antiAddictionLogout
     * must therefore handle a collected referent.
     */
    private WeakReference<Context> mContextRef;

    /**
     * Private constructor, so getInstance is the only way to get the object.
     */
    private ModuleManagement() {
    }

    /**
     * Initialization
     */
    public int init(Context ctx, String appCode, final HGSDKInitCallback initCallback) {
        // Verify param
        if (!(ctx instanceof Activity)) {
            // Parameter checks come first and in a fixed order. A non-Activity context with an
            // empty appCode gives 5, not 1, and none of these early returns touches state or
            // stored fields.
            return 5;
        }

        if (TextUtils.isEmpty(appCode)) {
            return 1;
        }

        if (initCallback == null) {
            return 4;
        }
        if (!initSuccess) {
            UserConfig.getInstance().init(ctx);
            initSuccess = true;
        }
        // The Activity of the latest valid call is kept, so the anti-addiction alert shows on it.
        this.mContextRef = new WeakReference<>(ctx);
        // The context and callback are replaced before the state check. So a call that returns 2
        // or 3 still sends later logout notifications to this new callback and shows later dialogs
        // on this Activity.
        mCallback = initCallback;

        if (SDKState.State == 0) {
            // State 1 only lasts while InitManager.init runs on this thread. As soon as that call
            // returns, the state becomes 2, whatever the init work reports later, and 0 is
            // returned.
            SDKState.State = 1;

            HGSDKSetupConfigV2.INSTANCE.markInitConfigStarted();

            InitManager.getInstance().init(ctx, appCode);

            SDKState.State = 2;

            return 0;

        } else if (SDKState.State == 1) {
            // Only reachable if init is called again while InitManager.init is still on the stack,
            // for example from code it calls back into.
            return 2;
        } else {
            // already initialized
            return 3;
        }
    }

    /**
     * Returns the token UserConfig holds for the current user. The scan-login check uses the same
     * value.
     */
    public String getToken(){
        return UserConfig.getInstance().getCurrentToken();
    }

    /**
     *  Scan to log in
     */
    public int scanLogin(Context ctx, final HGSDKScanLoginResultCallback hgLoginResultCallback) {
        // Verify param
        if (!(ctx instanceof Activity)) {
            return 4;
        }

        if (hgLoginResultCallback == null) {
            return 4;
        }

        // Scan login needs an init-complete SDK with a stored token, or a logged-in user. A token
        // left over while the state is 2 is enough.
        boolean isInitSuccess = SDKState.State == 2;
        boolean isEmptyToken = TextUtils.isEmpty(UserConfig.getInstance().getCurrentToken());

        // && binds tighter than ||, so this reads (state 2 with a token) or (state 4).
        if (isInitSuccess && !isEmptyToken || SDKState.State == 4) {
            // The state before the scan is handed to ScanRouter, and state 9 blocks the other
            // guarded calls while the scan page is open.
            int lastState = SDKState.State;
            SDKState.State = 9;
            ScanRouter.INSTANCE.showScanPage(ctx, "api", lastState, (resultCode, msg, scanSource) -> {
                // The result callback sets the state to 4 only when scanSource is 4, and to 2 for
                // every other source. This happens before the caller's onResult.
                if (scanSource == 4) {
                    SDKState.State = 4;
                } else {
                    SDKState.State = 2;
                }
                hgLoginResultCallback.onResult(resultCode);
            });
            return 0;
        } else {
            // Rejection codes: state 0 gives 1, state 2 gives 2 (which here means no token), and
            // any other state gives 3 (for example 3, 6, 7 or 9).
            if (SDKState.State == 0) {
                return 1;
            } else if (SDKState.State == 2) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    /**
     * log in
     */
    public int login(Context ctx, final HGSDKLoginResultCallback hgLoginResultCallback) {
        // The flag is written before any check, so even a rejected login call sets it. After that,
        // setCacheAccount always returns 3.
        Utils.PreferencesTools.addBool(ctx, "cache_account_times", true);
        // Verify param
        if (!(ctx instanceof Activity)) {
            return 5;
        }

        if (hgLoginResultCallback == null) {
            return 4;
        }

        // Login is allowed both from state 2 and from state 4, so a logged-in user can log in
        // again. State 3 makes a second concurrent login return 2.
        if (SDKState.State == 2 || SDKState.State == 4) {
            SDKState.State = 3;


            // Drops the previous user's identity properties from analytics before a new login can
            // set them.
            String[] events = new String[]{"quadavio_id","open_id","remember_login"};
            EventLogManager.getInstance().UnsetGlobalProperty(events);

            EventProperty.obtain("hg_c_login_start")
                    .clientCode(0)
                    .sdkState(SDKState.State)
                    .track();

            // The "login" config must load before LoginManager starts. The state stays 3 until one
            // of the branches below ends it.
            HGConfigManagerV2.INSTANCE.loadConfig(ctx, "login", (code, msg) -> {
                if (code == 0) {
                    LoginManager.INSTANCE.login(ctx, new HGSDKLoginResultCallback() {
                        @Override
                        public void onHGSDKLoginResult(int code, String oauth2Code, String oauth2Token) {
                            log("login onHGSDKLoginResult status:" + code);

                            EventProperty.obtain("hg_c_login_end")
                                    .clientCode(code)
                                    .loginModelAndLoginType()
                                    .track();

                            // On success the state becomes 4. On failure resetLoginState sets it
                            // to 2 and also clears the user info and stops the under-age timer.
                            if (code == 0) {
                                SDKState.State = 4;
                            } else {
                                resetLoginState();
                            }
                            hgLoginResultCallback.onHGSDKLoginResult(code, oauth2Code, oauth2Token);
                        }

                        // Left empty: only the three-argument result is passed on to the caller.
                        @Override
                        public void onHGSDKLoginResult(int status, String msg) {

                        }
                    });
                } else {
                    // A config failure only resets the state to 2 and does not clear user info.
                    // The caller gets DevicesUtils.canPlay's code as the login result, with an
                    // empty code and token.
                    SDKState.State = 2;
                    log("loadConfig failed code:"+code+" msg:"+msg);
                    int canPlayCode = DevicesUtils.getInstance().canPlay(ctx);
                    EventProperty.obtain("hg_c_login_end")
                            .clientCode(canPlayCode)
                            .loginModelAndLoginType()
                            .track();
                    hgLoginResultCallback.onHGSDKLoginResult(canPlayCode, "", "");
                }
            });
            return 0;
        } else {
            // Rejection codes: state 0 gives 1, a login in progress (3) gives 2, and any other
            // state, such as 1, 6, 7, 8 or 9, gives 3.
            if (SDKState.State == 0) {
                return 1;
            } else if (SDKState.State == 3) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    /**
     * 自动登录
     */
    public int autoLogin(Context ctx, final HGSDKLoginResultCallback hgLoginResultCallback) {
        // Sets the same flag as login, with the same effect on setCacheAccount.
        Utils.PreferencesTools.addBool(ctx, "cache_account_times", true);
        // Verify param
        if (!(ctx instanceof Activity)) {
            return 5;
        }
        if (hgLoginResultCallback == null) {
            return 4;
        }
        // Same state rules and events as login. The only differences are
        // LoginManager.forceAutoLogin and the log text.
        if (SDKState.State == 2 || SDKState.State == 4) {
            SDKState.State = 3;

            String[] events = new String[]{"quadavio_id","open_id","remember_login"};
            EventLogManager.getInstance().UnsetGlobalProperty(events);

            EventProperty.obtain("hg_c_login_start")
                    .clientCode(0)
                    .sdkState(SDKState.State)
                    .track();
            HGConfigManagerV2.INSTANCE.loadConfig(ctx, "login", (code, msg) -> {
                if (code == 0) {
                    LoginManager.INSTANCE.forceAutoLogin(ctx, new HGSDKLoginResultCallback() {
                        @Override
                        public void onHGSDKLoginResult(int code, String oauth2Code, String oauth2Token) {
                            log("forceAutoLogin onHGSDKLoginResult status:" + code);

                            EventProperty.obtain("hg_c_login_end")
                                    .clientCode(code)
                                    .loginModelAndLoginType()
                                    .track();

                            if (code == 0) {
                                SDKState.State = 4;
                            } else {
                                resetLoginState();
                            }
                            // The caller always gets the result after the state has been set to 4
                            // or reset to 2.
                            hgLoginResultCallback.onHGSDKLoginResult(code, oauth2Code, oauth2Token);
                        }

                        @Override
                        public void onHGSDKLoginResult(int status, String msg) {

                        }
                    });

                } else {
                    SDKState.State = 2;
                    log("loadConfig failed code:"+code+" msg:"+msg);
                    int canPlayCode = DevicesUtils.getInstance().canPlay(ctx);
                    EventProperty.obtain("hg_c_login_end")
                            .clientCode(canPlayCode)
                            .loginModelAndLoginType()
                            .track();
                    hgLoginResultCallback.onHGSDKLoginResult(canPlayCode, "", "");
                }
            });

            return 0;
        } else {
            if (SDKState.State == 0) {
                return 1;
            } else if (SDKState.State == 3) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    /**
     * Unlike most entry points, this one accepts any non-null Context and changes no state. It
     * returns 1 in states 0, 1 and 2, and otherwise 0 right away, with the grant result delivered
     * later.
     */
    public int getOauth2Code(Context ctx, String appCode, int sign, HGSDKOauth2CodeCallback hgsdkOauth2CodeCallback) {
        if (ctx == null) {
            return 5;
        }

        if (needLogin()) {
            return 1;
        }

        log("getOauth2Code appCode:" + appCode + " type:" + sign);
        // sign and appCode go to NewApi.grant unchanged. A null callback makes every result below
        // be dropped.
        NewApi.grant(ctx, sign, appCode, new NewApiListener() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data == null) {
                    // A success with no body is reported like a network failure with HTTP 200 and
                    // an empty message.
                    onNetworkError(200, "");
                    return;
                }
                if (hgsdkOauth2CodeCallback != null) {
                    // The first Oauth2Model argument encodes the outcome: 0 success (code and
                    // token from the response), 1 network error, 2 business code 3, and 3 any
                    // other business code.
                    hgsdkOauth2CodeCallback.onResult(new Oauth2Model(0, "", 0, data.optString("code"), data.optString("token")));
                }
            }

            @Override
            public void onNetworkError(int httpCode, String msg) {
                if (hgsdkOauth2CodeCallback != null) {
                    // -1 stands in the server-code slot, since a network error has no business
                    // code.
                    hgsdkOauth2CodeCallback.onResult(new Oauth2Model(1, msg, -1, "", ""));
                }
            }

            @Override
            public void onBizError(int bizCode, JSONObject data, String msg) {
                if (hgsdkOauth2CodeCallback != null) {
                    if (bizCode == 3) {
                        hgsdkOauth2CodeCallback.onResult(new Oauth2Model(2, msg, bizCode, "", ""));
                    } else {
                        hgsdkOauth2CodeCallback.onResult(new Oauth2Model(3, msg, bizCode, "", ""));
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Accepts only a live Activity: null, a non-Activity context, or an Activity that is finishing
     * or destroyed all give false.
     */
    private boolean isActivityOK(Context ctx) {
        if (ctx == null) {
            return false;
        }
        if (!(ctx instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) ctx;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 打开用户中心
     */
    public int openUserCenter(Context ctx) {
        // Stricter than init's check: a finishing or destroyed Activity is also refused with 5.
        if (!isActivityOK(ctx)) {
            return 5;
        }

        if (SDKState.State == 4) {
            // State 6 blocks payment, logout and other guarded calls until the user center closes.
            SDKState.State = 6;

            UserCenterManager.getInstance().openUserCenter(ctx, () -> {
                        // Runs when the user center closes and returns the SDK to the logged-in
                        // state.
                        SDKState.State = 4;
                    }
            );
            return 0;
        } else {
            if (SDKState.State == 6) {
                return 2;
            } else if (SDKState.State == 0 || SDKState.State == 1 || SDKState.State == 2) {
                return 1;
            } else {
                return 3;
            }
        }
    }

    /**
     * need to login
     */
    public boolean needLogin() {
        // True before init, during init and after init without a login. A login in progress, the
        // user center, payment and scan states all count as logged in here.
        return SDKState.State == 0 || SDKState.State == 1 || SDKState.State == 2;
    }

    public int openUserCenter(Context ctx, final HGUserCenterCallback callback) {
        if (!isActivityOK(ctx)) {
            return 5;
        }

        if (SDKState.State == 4) {
            SDKState.State = 6;
            // The caller's callback runs while the state is still 6, so a reopen attempted from
            // inside it returns 2. The state becomes 4 only after the callback returns.
            UserCenterManager.getInstance().openUserCenter(ctx, () -> {
                if (callback != null) {
                    callback.onResult(6, "");
                }
                SDKState.State = 4;
            });
            return 0;
        } else {
            if (SDKState.State == 6) {
                return 2;
            } else if (SDKState.State == 0 || SDKState.State == 1 || SDKState.State == 2) {
                return 1;
            } else {
                return 3;
            }
        }
    }

    /**
     * 打开客服
     */
    public int openCustomerService(Context ctx) {
        // The null check and the Activity check both give 5, so a null context and a plain Context
        // cannot be told apart by the code.
        if (ctx == null) {
            return 5;
        }

        if (!(ctx instanceof Activity)) {
            return 5;
        }

        if (SDKState.State == 0) {
            return 1;
        } else if (SDKState.State == 2 || SDKState.State == 4) {
            UserCenterManager.getInstance().openCustomerService(ctx);
            return 0;
        } else {
            //登录中，用户中心也状态
            return 3;
        }
    }


    /**
     * 1表示未登录或已登出，登录后才可以进行查询和PAY
     * 2表示请求中，等待返回
     * 3表示其他状态
     */
    public int payByPayment(final Context ctx, final String productCode, final String signString,
                            final HGSDKPayResultCallback payResultCallback) {
        // Verify intent param
        if (!(ctx instanceof Activity)) {
            // Checks run in this order: non-Activity 5, payments disabled by app config 4, null
            // callback 6, then 7 only when both productCode and signString are empty. Either one
            // alone is enough.
            return 5;
        }

        if (!HGConfig.INSTANCE.getAppConfig().getEnablePayment()) {
            return 4;
        }

        // Verify intent param
        if (payResultCallback == null) {
            return 6;
        }

        if (TextUtils.isEmpty(productCode) && TextUtils.isEmpty(signString)) {
            return 7;
        }
        if (SDKState.State == 4) {
            // State 7 makes another pay call return 2 until advanceCreateOrder answers.
            SDKState.State = 7;

            // The loading indicator is keyed by the tag "payByPayment", and each dismiss below
            // uses the same tag.
            LoadingUtils.Companion.getInstance().show(ctx, "payByPayment");
            // c_pay_start
            EventProperty.obtain("c_pay_start")
                    .payClientCode(0)
                    .productId(productCode)
                    .payRequestData(signString)
                    .paySource(0)
                    .track();
            PayAction.getInstance().advanceCreateOrder(ctx, productCode, signString, (code, msg) -> {
                // The state is restored first, whatever the result code, so the SDK is usable
                // again while any dialog is up. The pay callbacks set 4 again when payment
                // finishes.
                SDKState.State = 4;
                log("advanceCreateOrder code+++++" + code + "+++++++++++" + msg);
                if (code == 0) {
                    try {
                        // On code 0, msg is a JSON object with amount, productName and orderId.
                        // getDouble and getString throw if any of them is missing, which leads to
                        // the catch below and result 1.
                        JSONObject jb = new JSONObject(msg);
                        double amount = jb.getDouble("amount");
                        String productName = jb.getString("productName");
                        String orderId = jb.getString("orderId");
                        log("amount:" + amount + " productName:" + productName + " orderId:" + orderId);
                        HGSDKPayResultCallback callback = new HGSDKPayResultCallback() {
                            @Override
                            public void onHGSDKPayResult(int code) {
                                // 300100 shows a toast first and is then passed on unchanged;
                                // every other code is passed on unchanged too.
                                SDKState.State = 4;
                                if (code == 300100) {
                                    ToastManager.show(ctx, HGResource.getString(ctx, "hg_platform_payment_illegal"));
                                }
                                payResultCallback.onHGSDKPayResult(code);
                            }
                        };
                        // The third-party path gets the amount cast to int, which drops any
                        // fraction. PayManager gets the double as is.
                        if (ThirdPayManager.thirdPayEnable(ctx)) {
                            ThirdPayManager.startPay(
                                    ctx,
                                    new PaymentInfo(orderId, (int) amount, productCode, productName, false),
                                    callback
                            );
                        } else {
                            // The loading indicator is closed before PayManager.pay, which brings
                            // up its own UI.
                            LoadingUtils.Companion.getInstance().dismiss("payByPayment");
                            PayManager.getInstance().pay(ctx, productName, productCode, amount, signString, orderId, callback);
                        }
                    } catch (JSONException e) {
                        LoadingUtils.Companion.getInstance().dismiss("payByPayment");
                        e.printStackTrace();
                        payResultCallback.onHGSDKPayResult(1);
                    }
                } else {
                    LoadingUtils.Companion.getInstance().dismiss("payByPayment");
                    // Error codes are checked in this order: 100000 network, 100 to 115 request
                    // errors, 116 already paid, 200200/200201 order to query, and everything else
                    // a generic dialog.
                    if (code == 100000) {
                        // 网络错误
                        TipsDialog tipsDialog = new TipsDialog(ctx, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);
                        tipsDialog
                                .setTitle(HGResource.getString(ctx, "hg_platform_system_notice"))
                                .setMainTitle(HGResource.getString(ctx, "hg_platform_pay_create_order_failed"))
                                .setNoticeText(HGResource.getString(ctx, "hg_platform_network_error") + msg)
                                .setConfirmButtonText(HGResource.getString(ctx, "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        // Only confirm reports the failure (1). onCancelClick is
                                        // empty, so the callback is called only through confirm.
                                        payResultCallback.onHGSDKPayResult(1);
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                })
                                .show();
                    } else if ((code >= 100) & (code < 116)) {
                        // 请求返回错误
                        String msgOfRequestFail = HGResource.getString(ctx, "hg_platform_request_failed_error_code") + code;
                        // A non-empty server message replaces the fallback text. For example, code
                        // 105 with an empty msg shows the request-failed string followed by "105".
                        if (!TextUtils.isEmpty(msg)) {
                            msgOfRequestFail = msg;
                        }
                        TipsDialog tipsDialog = new TipsDialog(ctx, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, false);
                        tipsDialog
                                .setTitle(HGResource.getString(ctx, "hg_platform_system_notice"))
                                .setNoticeText(msgOfRequestFail)
                                .setConfirmButtonText(HGResource.getString(ctx, "hg_platform_confirm"))
                                .setClickListener(
                                        new TipsDialog.OnClickListener() {
                                            @Override
                                            public void onConfirmClick() {
                                                payResultCallback.onHGSDKPayResult(1);
                                            }

                                            @Override
                                            public void onCancelClick() {

                                            }
                                        }
                                ).show();
                    } else if (code == 116) {
                        // Already paid is reported to the caller as success (0), but only after
                        // the user confirms the dialog.
                        String hasPaidNoticeText = HGResource.getString(ctx, "hg_platform_has_paid_dlc_title");
                        final TipsDialog hasPaidTipsDialog = new TipsDialog(ctx, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2, false, 0);
                        hasPaidTipsDialog
                                .setTitle(HGResource.getString(ctx, "hg_platform_system_notice"))
                                .setNoticeText(hasPaidNoticeText)
                                .setConfirmButtonText(HGResource.getString(ctx, "hg_platform_app_has_paid_game_btn"))
                                .setClickListener(
                                        new TipsDialog.OnClickListener() {
                                            @Override
                                            public void onConfirmClick() {
                                                hasPaidTipsDialog.dismiss();
                                                payResultCallback.onHGSDKPayResult(0);
                                            }

                                            @Override
                                            public void onCancelClick() {

                                            }
                                        }
                                );
                        hasPaidTipsDialog.show();
                    } else if (code == 200200 || code == 200201) {
                        // 按返回的订单号查询支付结果
                        if (!TextUtils.isEmpty(msg)) {
                            // For these two codes msg carries an existing orderId, and that
                            // order's result is queried instead of starting a new payment. A parse
                            // failure reports 1.
                            try {
                                JSONObject obj = new JSONObject(msg);
                                String orderId = obj.getString("orderId");
                                final HGSDKPayResultCallback callback = new HGSDKPayResultCallback() {
                                    @Override
                                    public void onHGSDKPayResult(int code) {
                                        SDKState.State = 4;
                                        payResultCallback.onHGSDKPayResult(code);
                                    }
                                };
                                if (ThirdPayManager.thirdPayEnable(ctx)) {
                                    // The box query passes an amount of 0 and an empty product
                                    // name, with the last flag set to true, unlike the pay calls.
                                    ThirdPayManager.startBoxPay(
                                            ctx,
                                            new PaymentInfo(orderId, 0, productCode, "", true),
                                            callback
                                    );
                                } else {
                                    PayManager.getInstance().check(ctx, orderId, callback);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                payResultCallback.onHGSDKPayResult(1);
                            }
                        } else {
                            // An empty msg gives failure right away, with no dialog.
                            payResultCallback.onHGSDKPayResult(1);
                        }

                    } else {
                        // 其他错误
                        String msgOfRequestFail = HGResource.getString(ctx, "hg_platform_request_failed_error_code") + code;
                        // Same fallback rule as the request-error branch, for any code not matched
                        // above.
                        if (!TextUtils.isEmpty(msg)) {
                            msgOfRequestFail = msg;
                        }
                        TipsDialog tipsDialog = new TipsDialog(ctx, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, false);
                        tipsDialog
                                .setTitle(HGResource.getString(ctx, "hg_platform_system_notice"))
                                .setNoticeText(msgOfRequestFail)
                                .setConfirmButtonText(HGResource.getString(ctx, "hg_platform_confirm"))
                                .setClickListener(
                                        new TipsDialog.OnClickListener() {
                                            @Override
                                            public void onConfirmClick() {
                                                payResultCallback.onHGSDKPayResult(1);
                                            }

                                            @Override
                                            public void onCancelClick() {

                                            }
                                        }
                                ).show();
                    }
                }
            });
            return 0;
        } else {
            // Rejection codes: not logged in (2) gives 1 and a payment in progress (7) gives 2.
            // Every other state gives 3, including 0, which has no check of its own here.
            if (SDKState.State == 2) {
                return 1;
            } else if (SDKState.State == 7) {
                return 2;
            } else {
                //未知错误
                return 3;
            }
        }
    }

    /**
     * Same checks, state 7 guard and return codes as payByPayment. It calls
     * NewApi.advanceCreateOrder directly with payExtra and source, stores the payment methods from
     * the response, and reports through notifyPayResultV2 as 0 (success) or 1 (failure) with a
     * JSON detail.
     */
    public int payByPaymentV2(final Context ctx,
                              final String productCode,
                              final String signString,
                              final String payExtra,
                              final int source,
                              final HGSDKPayResultCallbackV2 payResultCallback) {
        log("payByPaymentV2 start \nproductCode:" + productCode + " \nsignParams:" + signString + " \nsource:" + source);
        if (!(ctx instanceof Activity)) {
            log("payByPaymentV2 end NOT_ACTIVITY");
            return 5;
        }

        if (!HGConfig.INSTANCE.getAppConfig().getEnablePayment()) {
            log("payByPaymentV2 end NOT_ALLOW_PAY");
            return 4;
        }

        if (payResultCallback == null) {
            log("payByPaymentV2 end CALLBACK_IS_NULL");
            return 6;
        }

        if (TextUtils.isEmpty(productCode) && TextUtils.isEmpty(signString)) {
            log("payByPaymentV2 end PAY_PAYMENT_ILLEGAL");
            return 7;
        }

        // The return value only covers the synchronous checks. 0 means the order request was sent.
        if (SDKState.State == 4) {
            SDKState.State = 7;

            LoadingUtils.Companion.getInstance().show(ctx, "payByPaymentV2");
            // c_pay_start
            EventProperty.obtain("c_pay_start")
                    .payClientCode(0)
                    .productId(productCode)
                    .payRequestData(signString)
                    .paySource(source)
                    .track();

            log("payByPaymentV2 advanceCreateOrder start");
            // c_pre_order_start
            EventProperty.obtain("c_pre_order_start")
                    .productId(productCode)
                    .payRequestData(signString)
                    .paySource(source)
                    .track();
            // Each listener method sets the state back to 4 and closes the loading indicator
            // before it branches.
            NewApi.advanceCreateOrder(ctx, productCode, signString, payExtra, source, new NewApiListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    SDKState.State = 4;
                    log("payByPaymentV2 advanceCreateOrder onSuccess");
                    if (data == null) {
                        LoadingUtils.Companion.getInstance().dismiss("payByPaymentV2 advanceCreateOrder onSuccess");
                        log("payByPaymentV2 advanceCreateOrder onSuccess but data is null");
                        // A missing body, like an empty payment list below, is handed to
                        // onNetworkError with HTTP 200 and an empty message. That method restores
                        // the state again, tracks c_pre_order_end and shows the failure dialog.
                        onNetworkError(200, "");
                        return;
                    }
                    // The opt getters do not throw: a missing amount gives NaN and a missing
                    // string gives "". Only an empty or absent payment array stops the flow.
                    double amount = data.optDouble("amount");
                    String productName = data.optString("productName");
                    String orderId = data.optString("orderId");
                    JSONArray payment = data.optJSONArray("payment");
                    if (payment == null || payment.length() <= 0) {
                        LoadingUtils.Companion.getInstance().dismiss("payByPaymentV2 advanceCreateOrder onSuccess");
                        onNetworkError(200, "");
                        return;
                    }

                    // The payment methods and the WeChat fold flag from this response are stored
                    // globally before either payment path starts.
                    SDKConfig.getInstance().setPayment(payment);
                    SDKConfig.getInstance().setAppPayment(payment);
                    SDKConfig.sFoldWechat = WechatFoldPolicy.readFoldWechat(data);
                    // c_pre_order_end 请求商品支付方式成功
                    EventProperty.obtain("c_pre_order_end")
                            .productId(productCode)
                            .productPrice(amount)
                            .payOrderId(orderId)
                            .payServerStatus(0)
                            .payHttpCode(0)
                            .paySource(source)
                            .track();

                    log("payByPaymentV2 PayManager.pay start amount:" + amount + " productName:" + productName + " orderId:" + orderId);
                    // Any nonzero pay result, 300100 included, becomes payStatus 1 with server
                    // status -1 and an empty message. The server detail is only kept for
                    // order-creation failures.
                    HGSDKPayResultCallback callback = new HGSDKPayResultCallback() {
                        @Override
                        public void onHGSDKPayResult(int result) {
                            SDKState.State = 4;
                            log("payByPaymentV2 PayManager.pay end code:" + result);
                            if (result == 300100) {
                                ToastManager.show(ctx, HGResource.getString(ctx, "hg_platform_payment_illegal"));
                            }

                            if (result == 0) {
                                notifyPayResultV2(payResultCallback, 0, -1, "");
                            } else {
                                notifyPayResultV2(payResultCallback, 1, -1, "");
                            }
                        }
                    };
                    if (ThirdPayManager.thirdPayEnable(ctx)) {
                        ThirdPayManager.startPay(
                                ctx,
                                new PaymentInfo(orderId, (int) amount, productCode, productName, false),
                                callback
                        );
                    } else {
                        // On the PayManager path the loading indicator is dismissed here before
                        // pay. The third-party path does not dismiss it at this point.
                        LoadingUtils.Companion.getInstance().dismiss("payByPaymentV2 advanceCreateOrder onSuccess");
                        PayManager.getInstance().pay(ctx, productName, productCode, amount, signString, orderId, callback);
                    }
                }

                @Override
                public void onNetworkError(int httpCode, String msg) {
                    SDKState.State = 4;
                    LoadingUtils.Companion.getInstance().dismiss("payByPaymentV2 advanceCreateOrder onNetworkError");
                    log("payByPaymentV2 advanceCreateOrder onNetworkError code:" + httpCode + " msg:" + msg);
                    // c_pre_order_end
                    EventProperty.obtain("c_pre_order_end")
                            .productId(productCode)
                            .payHttpCode(httpCode)
                            .paySource(source)
                            .track();
                    // The dialog text is the server message if there is one, otherwise the
                    // request-failed string plus the HTTP code, such as "...500".
                    String result = HGResource.getString(ctx, "hg_platform_request_failed_error_code") + httpCode;
                    if (!TextUtils.isEmpty(msg)) {
                        result = msg;
                    }
                    TipsDialog tipsDialog = new TipsDialog(ctx, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);
                    tipsDialog
                            .setTitle(HGResource.getString(ctx, "hg_platform_system_notice"))
                            .setMainTitle(HGResource.getString(ctx, "hg_platform_pay_create_order_failed"))
                            .setNoticeText(result)
                            .setConfirmButtonText(HGResource.getString(ctx, "hg_platform_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    log("payByPaymentV2 onNetworkError confirm");
                                    // The raw network message goes to the caller with server
                                    // status -1.
                                    notifyPayResultV2(payResultCallback, 1, -1, msg);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            })
                            .show();
                }

                @Override
                public void onBizError(int bizCode, JSONObject data, String msg) {
                    SDKState.State = 4;
                    LoadingUtils.Companion.getInstance().dismiss("payByPaymentV2 advanceCreateOrder onBizError");
                    log("payByPaymentV2 advanceCreateOrder onBizError status:" + bizCode + " msg:" + msg);
                    // c_pre_order_end
                    EventProperty.obtain("c_pre_order_end")
                            .productId(productCode)
                            .payServerStatus(bizCode)
                            .payHttpCode(0)
                            .paySource(source)
                            .track();

                    // As in V1, already paid counts as success (payStatus 0), reported once the
                    // user confirms.
                    if (bizCode == 116) { // 已付费，弹出提示框
                        log("payByPaymentV2 onBizError branch PAY_HAS_PAID");
                        String hasPaidNoticeText = HGResource.getString(ctx, "hg_platform_has_paid_dlc_title");
                        new TipsDialog(ctx, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 2, false, 0)
                                .setTitle(HGResource.getString(ctx, "hg_platform_system_notice"))
                                .setNoticeText(hasPaidNoticeText)
                                .setConfirmButtonText(HGResource.getString(ctx, "hg_platform_app_has_paid_game_btn"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        log("payByPaymentV2 onBizError PAY_HAS_PAID confirm");
                                        notifyPayResultV2(payResultCallback, 0, -1, "");
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                })
                                .show();
                    } else if (bizCode == 200 || bizCode == 201) { // 按返回的订单号查询支付结果
                        // A null data object gives an empty orderId, which goes to the
                        // immediate-failure branch.
                        String orderId = data != null ? data.optString("orderId") : "";
                        log("payByPaymentV2 onBizError branch status:" + bizCode + " orderId:" + orderId);
                        if (TextUtils.isEmpty(orderId)) {
                            log("payByPaymentV2 onBizError status " + bizCode + " but orderId is empty");
                            // With no order to query, failure is reported at once without a
                            // dialog, and the biz code and message are kept.
                            notifyPayResultV2(payResultCallback, 1, bizCode, msg);
                        } else {
                            log("payByPaymentV2 PayManager.check start orderId:" + orderId);
                            HGSDKPayResultCallback callback = new HGSDKPayResultCallback() {
                                @Override
                                public void onHGSDKPayResult(int code) {
                                    SDKState.State = 4;
                                    log("payByPaymentV2 PayManager.check end code:" + code);
                                    // The query result is reduced to 0 or 1, so the caller cannot
                                    // see the exact check code.
                                    notifyPayResultV2(payResultCallback, (code == 0) ? 0 : 1, -1, "");
                                }
                            };
                            if (ThirdPayManager.thirdPayEnable(ctx)) {
                                ThirdPayManager.startBoxPay(
                                        ctx,
                                        new PaymentInfo(orderId, 0, productCode, "", true),
                                        callback
                                );
                            } else {
                                PayManager.getInstance().check(ctx, orderId, callback);
                            }
                        }
                    } else { // 其它错误
                        log("payByPaymentV2 onBizError branch other status:" + bizCode);
                        // For example, bizCode 300 with an empty msg shows the request-failed
                        // string followed by "300". The caller then gets payStatus 1 with status
                        // 300.
                        String result = HGResource.getString(ctx, "hg_platform_request_failed_error_code") + bizCode;
                        if (!TextUtils.isEmpty(msg)) {
                            result = msg;
                        }
                        TipsDialog tipsDialog = new TipsDialog(ctx, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false, 3, true);
                        tipsDialog
                                .setTitle(HGResource.getString(ctx, "hg_platform_system_notice"))
                                .setMainTitle(HGResource.getString(ctx, "hg_platform_pay_create_order_failed"))
                                .setNoticeText(result)
                                .setConfirmButtonText(HGResource.getString(ctx, "hg_platform_confirm"))
                                .setClickListener(new TipsDialog.OnClickListener() {
                                    @Override
                                    public void onConfirmClick() {
                                        log("payByPaymentV2 onBizError other confirm status:" + bizCode);
                                        notifyPayResultV2(payResultCallback, 1, bizCode, msg);
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                })
                                .show();
                    }
                }
            });
            log("payByPaymentV2 end SUCCESS (async)");
            return 0;
        } else {
            // Same rejection mapping as payByPayment, with each case logged.
            if (SDKState.State == 2) {
                log("payByPaymentV2 end NEED_LOGIN");
                return 1;
            } else if (SDKState.State == 7) {
                log("payByPaymentV2 end IS_PAY_ING");
                return 2;
            } else {
                log("payByPaymentV2 end OTHER_STATUS state:" + SDKState.State);
                return 3;
            }
        }
    }

    /**
     * Builds the result JSON for HGSDKPayResultCallbackV2. On success the object stays empty.
     */
    private void notifyPayResultV2(HGSDKPayResultCallbackV2 payResultCallback, int payStatus, int status, String msg) {
        log("payByPaymentV2 notifyPayResultV2 status:" + payStatus + " serverStatus:" + status + " serverMsg:" + msg);
        JSONObject data = new JSONObject();
        // Example: payStatus 1, status 201, msg "x" gives {"status":201,"msg":"x"}; a null msg
        // becomes "". payStatus 0 gives {}.
        if (payStatus != 0) {
            try {
                data.put("status", status);
                data.put("msg", msg == null ? "" : msg);
            } catch (JSONException e) {
                error("notifyPayResultV2 exception", e);
            }
        }
        payResultCallback.onPayResult(payStatus, data);
    }

    /**
     * 登出
     */
    public int logout(Context ctx) {
        // Only a logged-in user can log out here. Busy states such as 6 or 7 return 3, so a logout
        // cannot interrupt the user center or a payment.
        if (SDKState.State == 4) {

            String[] events = new String[]{"quadavio_id","open_id","remember_login"};
            EventLogManager.getInstance().UnsetGlobalProperty(events);

            // Turns auto-login off so the next autoLogin does not sign the same user back in.
            // Unlike _logout, the init callback is not notified.
            UserConfig.getInstance().setIsAutoLogin(ctx, false);
            resetLoginState();
            return 0;
        } else {
            // Rejection codes: 0 and 2 both give 1, a login in progress gives 2, and other states
            // give 3.
            if (SDKState.State == 0) {
                return 1;
            } else if (SDKState.State == 3) {
                return 2;
            } else if (SDKState.State == 2) {
                // 已是登出状态
                return 1;
            } else {
                return 3;
            }
        }
    }

    /**
     * Logs out unconditionally, whatever the state, and then calls the init callback's
     * onHGSDKLogout(false). force is stored as the auto-login flag, so true keeps auto-login on.
     */
    public void _logout(Context ctx, boolean force) {

        String[] events = new String[]{"quadavio_id","open_id","remember_login"};
        EventLogManager.getInstance().UnsetGlobalProperty(events);

        UserConfig.getInstance().setIsAutoLogin(ctx, force);
        resetLoginState();
        if (mCallback != null) {
            mCallback.onHGSDKLogout(false);
        }
    }

    /**
     * Returns to the init-complete state and drops the user: the state becomes 2, user info is
     * cleared and the under-age timer stops. Login failures, logout and _logout all share it.
     */
    private void resetLoginState() {
        SDKState.State = 2;
        UserConfig.getInstance().getUserInfo().clear();
        UnderAgeManager.getInstance().stopTime();
    }

    /**
     * The anti-addiction dialog currently shown, kept so that a second alert is not stacked on it.
     * The local variables named tipsDialog in the pay methods hide this field and do not change
     * it.
     */
    private TipsDialog tipsDialog;

    /**
     * Only acts when the stored context is still alive and a user is logged in (4). Any other
     * state, including the busy states 6 to 9, just logs a failure.
     */
    public void showAntiAddictionAlert() {
        if (getCtx() != null && SDKState.State == 4) {
            if (!HGConfig.INSTANCE.getAppConfig().getNeedAntiAddictionAlert()) {
                // When the app config turns the alert off, the user is logged out at once with
                // isAutoHidden true, and no dialog is shown.
                antiAddictionLogout(true);
                ULog.i("Anti-addiction", "show sdk self dialog failed by config needAntiAddictionAlert = false");
                return;
            }
            // Only one alert at a time: the field is cleared in both button handlers, so a new
            // alert can show after the user answers.
            if (tipsDialog != null && tipsDialog.isShowing()) {
                ULog.i("Anti-addiction", "show sdk self dialog failed by isShowing");
                return;
            }
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("page", "antiAddiction");
            EventLogManager.getInstance().track("hg_ui_antiAddiction_exposure", properties, "ui");

            // getCtx() is read again for each use. It is non-null here because of the check above
            // on this same thread.
            tipsDialog = new TipsDialog(getCtx(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS);
            tipsDialog.setTitle(HGResource.getString(getCtx(), "hg_platform_anti_addiction_notice_title"))
                    .setNoticeOnLeft()
                    .setNoticeText(HGResource.getString(getCtx(), "hg_platform_anti_addiction_notice_text"))
                    .setConfirmButtonText(HGResource.getString(getCtx(), "hg_platform_confirm"))
                    .setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onConfirmClick() {
                            // Confirm logs the user out with isAutoHidden false. Cancel only
                            // clears the field and keeps the session.
                            antiAddictionLogout(false);
                            tipsDialog = null;
                        }

                        @Override
                        public void onCancelClick() {
                            tipsDialog = null;
                        }
                    });
            tipsDialog.show();
            ULog.i("Anti-addiction", "show sdk self dialog success");
        } else {
            ULog.i("Anti-addiction", "show sdk self dialog failed");
        }
    }

    /**
     * Ends the session after an anti-addiction alert. It tells the game through the init callback
     * with isAutoHidden, tracks a logout event with logout_model 1, clears identity properties,
     * the under-age timer and user info, and then broadcasts an exit action.
     */
    private void antiAddictionLogout(boolean isAutoHidden) {
        // The state is set to 2 before the callback runs, so calls the game makes from
        // onHGSDKLogout already see a logged-out SDK.
        SDKState.State = 2;
        if (mCallback != null) {
            mCallback.onHGSDKLogout(isAutoHidden);
        }

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("logout_model",1);
        EventLogManager.getInstance().track("hg_c_logout_notify", properties, "client");

        String[] events = new String[]{"quadavio_id","open_id","remember_login"};
        EventLogManager.getInstance().UnsetGlobalProperty(events);

        UnderAgeManager.getInstance().stopTime();
        UserConfig.getInstance().getUserInfo().clear();

        // The broadcast is limited to this app's own package, and its action includes the package
        // name ("ExitFragment_" plus the package). Only receivers in this app get it.
        Intent intent = new Intent();
        // mContextRef is non-null here, because the only caller first checked getCtx(). The
        // referent itself can still have been collected, so it is checked.
        Context ctx = mContextRef.get();
        if (ctx != null) {
            intent.setPackage(ctx.getPackageName());
            intent.setAction("ExitFragment_" + ctx.getPackageName());
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * Delegates to UnderAgeManager; no state check is done here.
     */
    public void startCollect() {
        UnderAgeManager.getInstance().startCollect();
    }

    public void stopCollect() {
        UnderAgeManager.getInstance().stopCollect();
    }

    /**
     * Returns the state to 0 so that init can run fully again, and cleans UnderAgeManager. The
     * callback, context and initSuccess are kept.
     */
    public void clear() {
        SDKState.State = 0;
        UnderAgeManager.getInstance().clean();
    }

    /**
     * Returns null both before the first valid init and after the Activity has been collected.
     */
    public Context getCtx() {
        if (null == mContextRef || null == mContextRef.get()) {
            return null;
        }
        return mContextRef.get();
    }

    /**
     * No context check is done. In state 4 the state moves to 8 for the query; state 2 gives 1 and
     * any other state gives 3.
     */
    public int queryPurchaseDLCList(final Context ctx, final HGPurchaseDLCListCallback hgPurchaseDLCListCallback) {
        if (SDKState.State == 4) {
            SDKState.State = 8;
            PayAction.getInstance().queryDLCProduct(ctx, new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    // The state is restored before parsing, so a JSON error cannot leave it at 8.
                    SDKState.State = 4;
                    log("queryShowAppProduct callback+++++++++++" + code + "++++++++++" + msg);
                    if (code == 0) {
                        try {
                            // On code 0, msg is a JSON object whose productList strings are copied
                            // in order. For example, {"productList":["a","b"]} gives ["a","b"].
                            JSONObject obj = new JSONObject(msg);
                            JSONArray array = obj.optJSONArray("productList");
                            List<String> resultList = new ArrayList<>();
                            // A missing productList gives an empty list with code 0, not an error.
                            // A non-string element is converted with getString and does not throw.
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    resultList.add(array.getString(i));
                                }
                            }
                            hgPurchaseDLCListCallback.onHGSDKQueryResult(0, resultList, "success");
                        } catch (JSONException e) {
                            hgPurchaseDLCListCallback.onHGSDKQueryResult(1, null, "error json:" + msg);
                            e.printStackTrace();
                        }
                    } else if (code == 100000) {
                        // A network failure shows a toast and reports 1 with a null list.
                        ToastManager.show(ctx, HGResource.getString(ctx, "hg_platform_network_error") + msg);
                        hgPurchaseDLCListCallback.onHGSDKQueryResult(1, null, msg);
                    } else {
                        // Any other failure shows and reports the server message, or the
                        // request-failed string plus the code if the message is empty.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastManager.show(ctx, msg);
                            hgPurchaseDLCListCallback.onHGSDKQueryResult(1, null, msg);
                        } else {
                            ToastManager.show(ctx, HGResource.getString(ctx, "hg_platform_request_failed_error_code") + code);
                            hgPurchaseDLCListCallback.onHGSDKQueryResult(1, null, HGResource.getString(ctx, "hg_platform_request_failed_error_code") + code);
                        }
                    }
                }
            });

            return 0;
        } else {
            if (SDKState.State == 2) {
                return 1;
            } else {
                return 3;
            }
        }
    }

    /**
     * 设置缓存手机号（用于自动登录，如果有缓存手机号，手机号登录入口免登陆）
     */
    public int setCacheAccount(final Context ctx, final String cacheAccount, final String cacheCaptcha) {
        log("setCacheAccount:" + cacheAccount);
        // Verify intent param
        if (!(ctx instanceof Activity)) {
            // A non-Activity context gives 2, the same code as invalid input.
            return 2;
        }

        if (SDKState.State == 0) {
            return 1;
        }
        if (TextUtils.isEmpty(cacheAccount) || TextUtils.isEmpty(cacheCaptcha) || !Utils.isPhone(cacheAccount)) {//验证手机号码
            return 2;
        }
        // The cached account is only accepted in state 2, that is, initialized with no user. State
        // 0 gives 1 above, and other states give 3.
        if (SDKState.State == 2) {
            // cache_account_times is set by any login or autoLogin call and by a successful call
            // here. Once it is true, every later call returns 3.
            boolean cached = Utils.PreferencesTools.getBool(ctx, "cache_account_times");
            log("setCacheAccount:" + cached);
            if (cached) {
                return 3;
            }
            if (TextUtils.isEmpty(cacheAccount) || TextUtils.isEmpty(cacheCaptcha) || !Utils.isPhone(cacheAccount)) {//验证手机号码
                return 2;
            }
            // The flag is set before the account is stored, so a second call returns 3 even though
            // this one succeeds.
            Utils.PreferencesTools.addBool(ctx, "cache_account_times", true);
            // Keeps the first three and the eighth to eleventh characters. For example,
            // "12345678901" is stored as "123****8901" together with cacheCaptcha.
            String account = cacheAccount.substring(0, 3) + "****" + cacheAccount.substring(7, 11);
            UserConfig.getInstance().addUserCacheAccount(ctx, cacheCaptcha, account);
            return 0;
        }
        return 3;

    }

    /**
     * 获取当前登录手机号
     */
    public String getAutoLoginInfo() {
        // Returns the phone number UserConfig holds for the current user.
        return UserConfig.getInstance().getCurrentPhone();
    }
}
