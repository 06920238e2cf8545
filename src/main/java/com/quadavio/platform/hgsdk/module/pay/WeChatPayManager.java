/*
 * Wraps the WeChat open SDK: it keeps one lazily created IWXAPI, turns a JSON order into a PayReq
 * and sends it to the WeChat app. It also stores the parsed order and the caller's Handler for
 * readers of getWeChatPayData and getHandler. init creates the API with the configured app id,
 * while startPay, isInstalled and isSupportApi create it with a null app id when init has not run.
 * Either way registerApp is called with the configured id, and whichever method runs first decides
 * which object is kept.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.content.Context;
import android.os.Handler;

import com.quadavio.platform.hgsdk.config.HGConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：微信接口
 */

public class WeChatPayManager {
    private static WeChatPayManager s_Instance = new WeChatPayManager();
    private IWXAPI mWxApi;
    private WeChatPayData weChatPayData;
    private Handler mHandler;

    public static synchronized WeChatPayManager getInstance() {
        return s_Instance;
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    public static class WeChatPayData {
        private PayReq payReq;
        public String orderId;

        /**
         * Expects "orderId" and a JSON-text "extension" holding appid, partnerid, prepayid,
         * package, noncestr, timestamp and sign. Any missing key or malformed text makes it return
         * null.
         */
        WeChatPayData fromJson(String jsonData) {
            try {
                payReq = new PayReq();
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject jsonExtension = new JSONObject(jsonObject.getString("extension"));
                orderId = jsonObject.getString("orderId");
                payReq.appId = jsonExtension.getString("appid");
                payReq.partnerId = jsonExtension.getString("partnerid");
                payReq.prepayId = jsonExtension.getString("prepayid");
                payReq.packageValue = jsonExtension.getString("package");
                payReq.nonceStr = jsonExtension.getString("noncestr");
                payReq.timeStamp = jsonExtension.getString("timestamp");
                payReq.sign = jsonExtension.getString("sign");

                return this;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public String getOrderId() {
            return orderId;
        }

        public PayReq getPayReq() {
            return payReq;
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public WeChatPayData getWeChatPayData() {
        return weChatPayData;
    }

    public void init(Context context) {
        // Only the first call creates the object; later calls keep it, even when given another
        // context.
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context, HGConfig.INSTANCE.getAppConfig().getWechatAppId());
            mWxApi.registerApp(HGConfig.INSTANCE.getAppConfig().getWechatAppId());
        }
    }

    public boolean startPay(Context context, String jsonData, Handler payHandler) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context, null);
            mWxApi.registerApp(HGConfig.INSTANCE.getAppConfig().getWechatAppId());
        }

        // The stored order and Handler are replaced even when parsing fails; in that case no
        // request is sent and false is returned. Otherwise the result is whatever sendReq reports.
        weChatPayData = new WeChatPayData().fromJson(jsonData);
        mHandler = payHandler;
        if (weChatPayData != null) {
            return mWxApi.sendReq(weChatPayData.getPayReq());
        } else {
            return false;
        }
    }

    public boolean isInstalled(Context context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context, null);
            mWxApi.registerApp(HGConfig.INSTANCE.getAppConfig().getWechatAppId());
        }
        return mWxApi.isWXAppInstalled();
    }

    /**
     * Creates the API object on first use like the methods above, then compares the level from
     * getWXAppSupportAPI with a fixed constant.
     */
    public boolean isSupportApi(Context context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context, null);
            mWxApi.registerApp(HGConfig.INSTANCE.getAppConfig().getWechatAppId());
        }
        return mWxApi.getWXAppSupportAPI() < 570425345;
    }
}
