/*
 * A single shared entry point that passes each call a game makes (init, login, payment, profile,
 * OAuth code, DLC list, reviews) on to ModuleManagement and usually returns that call's integer
 * result unchanged. Around several of these calls it records analytics through EventLogManager or
 * EventProperty, and it reads SDKState.State for event fields and to decide whether to rebind. The
 * two payment methods wrap the caller's callback so that a c_pay_end event is recorded before the
 * result is handed back. The application and activity lifecycle hooks go to an optional
 * third-party plugin, and the teardown and configuration hooks go to GT4VerifyManager.
 */
package com.quadavio.platform.hgsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.quadavio.platform.hgsdk.base.IHGThirdPlugin;
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory;
import com.quadavio.platform.hgsdk.callback.HGPurchaseDLCListCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKOauth2CodeCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGUserCenterCallback;
import com.quadavio.platform.hgsdk.callback.kt.HGSDKPayResultCallbackV2;
import com.quadavio.platform.hgsdk.config.HGSDKSetupConfigV2;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HGSDK {


    /**
     * The constructor is private, so getInstance is the only place an instance is created.
     */
    private HGSDK() {
    }

    private static HGSDK sInstance = null;

    /**
     * The whole method is synchronized, so the inner check runs under the same lock as the outer
     * one. The first call creates the instance, and every later call returns that same object.
     */
    public static synchronized HGSDK getInstance() {
        if (sInstance == null) {
            synchronized (HGSDK.class) {
                if (sInstance == null) {
                    sInstance = new HGSDK();
                }
            }
        }
        return sInstance;
    }

    public void onApplicationCreate(Context context) {
        // The factory can return null, and in that case the lifecycle hook does nothing.
        IHGThirdPlugin plugin = ThirdPluginFactory.getThirdPlugin(context);
        if(plugin!=null){
            plugin.onApplicationCreate(context);
        }
    }

    public void onActivityCreate(Activity activity){
        IHGThirdPlugin plugin = ThirdPluginFactory.getThirdPlugin(activity);
        if(plugin!=null){
            plugin.onActivityCreate(activity);
        }

    }
    /**
     * SDK初始化
     *
     * @param context         上下文
     * @param appCode         渠道参数：ChannelProperties-获取appCode
     * @param sdkInitCallback 回调函数
     * @return 接口调用结果
     */
    public int init(Context context, final String appCode, HGSDKInitCallback sdkInitCallback) {
        // All three events below are recorded after ModuleManagement.init has returned, whatever
        // code it gave. The same code is returned to the caller.
        int ret = ModuleManagement.getInstance().init(context, appCode, sdkInitCallback);

        //埋点
        HashMap<String, Object> map = new HashMap<>();
        map.put("hg_c_code", String.valueOf(ret));
        EventLogManager.getInstance().track("hg_c_init_start", map,
                "client");

        JSONObject jsonObject = new JSONObject();
        try {
            // When appCode is null, org.json removes the key rather than storing it, so the
            // c_init_start payload becomes "{}".
            jsonObject.put("appCode", appCode);
        } catch (JSONException ignored) {
        }
        EventProperty.obtain("c_init_start")
                .payRequestData(jsonObject.toString())
                .track();
        EventProperty.obtain("c_init_end")
                .clientCode(ret)
                .track();

        return ret;
    }

    @SuppressWarnings("unused")
    public void setupGlobalConfig(JSONObject config) {
        HGSDKSetupConfigV2.INSTANCE.setGlobalConfig(config);
    }

    /**
     * 本地配置
     */
    @SuppressWarnings("unused")
    public void setupSDKConfig(String sdkName, JSONObject config, JSONObject extra) {
        HGSDKSetupConfigV2.INSTANCE.setSDKConfig(sdkName, config, extra);
    }

    /**
     * 游戏扫码登录，输出的二维码字符串用来展示并提供系统扫码能力;有了二维码之后, 用户扫描后, 会在对应的oauth2code回调中回传扫码登录结果 code码给游戏方
     *
     * @param context
     * @param callback
     * @return 接口调用结果
     */
    public int scanLogin(Context context, HGSDKScanLoginResultCallback callback) {
        return ModuleManagement.getInstance().scanLogin(context, callback);
    }

    /**
     * 登录接口 登录结果回调
     *
     * @param context
     * @param loginCallback
     */
    public int login(Context context, HGSDKLoginResultCallback loginCallback) {
        // An event is recorded only when res is non-zero, meaning the call failed before any login
        // began. A zero result records nothing here.
        int res = ModuleManagement.getInstance().login(context, loginCallback);
        //埋点
        if (res != 0) {
            EventProperty.obtain("hg_c_login_start")
                    .clientCode(res)
                    .sdkState(SDKState.State)
                    .track();
        }
        return res;
    }

    /**
     * 自动登录接口
     *
     * @param context 上下文
     * @param loginCallback 登录监听
     * @return 接口调用结果
     */
    @SuppressWarnings("unused")
    public int autoLogin(Context context, HGSDKLoginResultCallback loginCallback) {
        int res = ModuleManagement.getInstance().autoLogin(context, loginCallback);
        //埋点
        if (res != 0) {
            EventProperty.obtain("hg_c_login_start")
                    .clientCode(res)
                    .sdkState(SDKState.State).track();
        }
        return res;
    }

    /**
     * 打开用户中心，可以进行切换账号操作
     */
    public int openProfile(Context context) {
        // The SDK state and the return code are recorded on every call, whether it succeeds or
        // fails.
        int ret = ModuleManagement.getInstance().openUserCenter(context);
        //埋点
        HashMap<String, Object> map = new HashMap<>();
        map.put("hg_sdk_state", String.valueOf(SDKState.State));
        map.put("hg_c_code", String.valueOf(ret));
        EventLogManager.getInstance().track("hg_c_accountCenter_start", map,
                "client");
        return ret;
    }

    @SuppressWarnings("unused")
    public int openProfile(Context context, HGUserCenterCallback userCenterCallback) {
        int ret = ModuleManagement.getInstance().openUserCenter(context,userCenterCallback);
        //埋点
        HashMap<String, Object> map = new HashMap<>();
        map.put("hg_sdk_state", String.valueOf(SDKState.State));
        map.put("hg_c_code", String.valueOf(ret));
        EventLogManager.getInstance().track("hg_c_accountCenter_start", map,
                "client");
        return ret;
    }

    /**
     * 接口调用 支付结果回调
     *
     * @param context
     * @param productId 商品ID
     * @param orderData 订单数据
     */
    public int payByPayment(Context context,
                            final String productId,
                            final String orderData,
                            HGSDKPayResultCallback payResultCallback) {


        // This wrapper runs when the payment result arrives. It reads the static SDKConfig order
        // id and price at that moment, not when the purchase started, records c_pay_end with pay
        // source 0, and only then forwards the code to the caller.
        int res = ModuleManagement.getInstance().payByPayment(context, productId, orderData, clientCode -> {
            EventProperty.obtain("c_pay_end")
                    .payOrderId(SDKConfig.sHgOrderId)
                    .productId(productId)
                    .productPrice(SDKConfig.productPrice)
                    .payClientCode(clientCode)
                    .paySource(0)
                    .track();

            payResultCallback.onHGSDKPayResult(clientCode);
        });

        // A non-zero res means the purchase did not start, so the raw orderData is recorded
        // together with the failure code.
        if (res != 0) {
            EventProperty.obtain("c_pay_start")
                    .payClientCode(res)
                    .productId(productId)
                    .payRequestData(orderData)
                    .paySource(0)
                    .track();
        }

        // This event is recorded on every call, with the code as a string; a result of 0 is stored
        // as "0".
        EventProperty.obtain("hg_c_pay_start")
                .add("product_id", productId)
                .add("order_data", orderData)
                .add("hg_sdk_state", String.valueOf(SDKState.State))
                .add("hg_c_code", String.valueOf(res))
                .add("data_source", "client")
                .track();

        return res;
    }



    /**
     * Follows the same flow as payByPayment, but also passes channelData and the caller's
     * paySource. The caller's paySource goes into both payment events, and the result message is
     * forwarded along with the code.
     */
    public int payByPaymentV2(Context context,
                            final String productId,
                            final String orderData,
                            final String channelData,
                            final int paySource,
                            HGSDKPayResultCallbackV2 payResultCallback) {


        int res = ModuleManagement.getInstance().payByPaymentV2(context, productId, orderData, channelData, paySource, (clientCode, message) -> {
            EventProperty.obtain("c_pay_end")
                    .payOrderId(SDKConfig.sHgOrderId)
                    .productId(productId)
                    .productPrice(SDKConfig.productPrice)
                    .payClientCode(clientCode)
                    .paySource(paySource)
                    .track();

         payResultCallback.onPayResult(clientCode,message);
        });

        if (res != 0) {
            EventProperty.obtain("c_pay_start")
                    .payClientCode(res)
                    .productId(productId)
                    .payRequestData(orderData)
                    .paySource(paySource)
                    .track();
        }

        EventProperty.obtain("hg_c_pay_start")
                .add("product_id", productId)
                .add("order_data", orderData)
                .add("hg_sdk_state", String.valueOf(SDKState.State))
                .add("hg_c_code", String.valueOf(res))
                .add("data_source", "client")
                .track();

        return res;
    }


    /**
     * 登出接口
     */
    public int logout(Context context) {
        return ModuleManagement.getInstance().logout(context);
    }

    /**
     * SDK普通授权接口
     *
     * @param context       上下文
     * @param targetGrantAppCode 用于授权的渠道代码
     * @param nonce           客户端生成的nonce随机数，会在签名后的code中回传
     * @param callback        回调函数
     * @return 接口调用结果
     */
    public int getOauth2Code(Context context, String targetGrantAppCode, int nonce,
                             HGSDKOauth2CodeCallback callback) {
        return ModuleManagement.getInstance().getOauth2Code(context, targetGrantAppCode, nonce,
                callback);
    }

    public void startCollect() {
        ModuleManagement.getInstance().startCollect();
    }

    public void stopCollect() {
        ModuleManagement.getInstance().stopCollect();
    }
    /**
     * SDK 退出
     */
    public void onDestroy() {
        // Only the GT4 verification manager is torn down here; ModuleManagement is not touched.
        GT4VerifyManager.getInstance().onDestroy();
    }

    @SuppressWarnings("unused")
    public void onConfigurationChanged(Configuration configuration) {
        GT4VerifyManager.getInstance().onConfigurationChanged(configuration);
    }

    public void rebindGT4Context(Context context){
        // Nothing is rebound while SDKState.State is 0.
        if(SDKState.State== 0){
            return;
        }
        GT4VerifyManager.getInstance().rebindGT4Context(context);
    }

    /**
     * 获取用户可见的 DLC 列表
     *
     * @return 接口调用结果
     */
    public int queryPurchaseDLCList(Context context, HGPurchaseDLCListCallback callback) {
        return ModuleManagement.getInstance().queryPurchaseDLCList(context, callback);
    }

    /**
     * 设置取在sdk中的缓存账号
     *
     * @param key 外部数据库的唯一主键
     * @param cacheData 键对应的缓存内容
     * @return 接口调用结果
     */
    @SuppressWarnings("unused")
    public int setCacheAccount(Context context, String key, String cacheData) {
        return ModuleManagement.getInstance().setCacheAccount(context, key, cacheData);
    }

    /**
     * 获取自动登录需要的信息(json格式), 供老项目自动登录时使用
     *
     * @return 序列化的自动登录信息
     */
    @SuppressWarnings("unused")
    public String getAutoLoginInfo() {
        return ModuleManagement.getInstance().getAutoLoginInfo();
    }

    /**
     * 打开客服中心
     *
     * @param context 上下文
     * @return 接口调用结果
     */
    public int openCustomerService(Context context) {
        return ModuleManagement.getInstance().openCustomerService(context);
    }

    public String getToken() {
        return ModuleManagement.getInstance().getToken();
    }

    public int openReviews(Context context) {
        // The start event is recorded before the call and the end event after it, so the end event
        // carries the returned code under c_code.
        EventProperty.obtain("c_storeReview_start").add("store_type","Tap").track();
        int ret = ModuleManagement.getInstance().openReviews(context);
        EventProperty.obtain("c_storeReview_end").add("store_type","Tap").add("c_code",ret).track();
        return ret;
    }

    public int isReviewsSupport(Context context) {
        return ModuleManagement.getInstance().isReviewsSupport(context);
    }
}
