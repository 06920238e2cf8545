/*
 * Starts an Alipay payment from a JSON order description and turns the SDK's result into a small
 * status code for the caller's Handler. startPay parses the order into AliPayData and stores it
 * and the caller's Handler on the single shared instance. It then either shows
 * HGSDKPagePayFragment or runs PayTask.payV2 on a new thread. The raw result travels back through
 * an AliPayHandler, which logs it with EventLogManager and forwards 0, 1 or 80 to the Handler
 * stored by the latest startPay call.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.quadavio.platform.hgsdk.module.pay.alipay.AliPayResult;
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPagePayFragment;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：支付宝接口
 */

public class AlipayManager {

    private static AlipayManager s_Instance = new AlipayManager();
    private AliPayData aliPayData;
    private Handler payResultHandler;

    public static synchronized AlipayManager getInstance() {
        return s_Instance;
    }

    public void startPay(final Activity context, final int code, String payData, boolean isPadding, Handler payHandler) {

        // Both fields are replaced before the null checks. A call with bad JSON or a null Activity
        // therefore still swaps the stored order data and Handler, then returns without paying or
        // sending anything.
        aliPayData = new AliPayData().fromJson(payData);
        this.payResultHandler = payHandler;

        if (aliPayData == null) {
            return;
        }

        if (context == null) {
            return;
        }

        // When isPadding is true no PayTask is started here; the page-pay fragment is shown under
        // the tag "page_pay_fragment" instead.
        if(isPadding){
            HGSDKPagePayFragment fragment = new HGSDKPagePayFragment();
            Utils.showAndroidPackageFragment(context,fragment,"page_pay_fragment");
        }else{
            // The handler is created on the calling thread and uses that thread's Looper. startPay
            // therefore needs a thread with a Looper, such as the main thread, and the result is
            // delivered back on it.
            final AliPayHandler aliPayHandler = new AliPayHandler(context);

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    //payV2 为同步调用，需在子线程执行
                    PayTask aliPay = new PayTask(context);
                    Map<String, String> result = aliPay.payV2(aliPayData.getQs(),true);
                    Message msg = new Message();
                    msg.what = code;
                    msg.obj = result;
                    aliPayHandler.sendMessage(msg);
                }
            };
            Thread t = new Thread(payRunnable);
            t.start();
        }
    }

    public static class AliPayData {
        String qs;
        String orderId;
        String returnUrl;

        /**
         * Expects an object with string fields "orderId" and "extension", where "extension" is
         * itself JSON text holding "qs" and, optionally, "returnUrl". A missing required key or
         * malformed text returns null instead of throwing.
         */
        AliPayData fromJson(String jsonData) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject jsonExtension = new JSONObject(jsonObject.getString("extension"));
                orderId = jsonObject.getString("orderId");
                qs = jsonExtension.getString("qs");
                if(jsonExtension.has("returnUrl")){
                    returnUrl = jsonExtension.getString("returnUrl");
                }
                return this;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public String getOrderId() {
            return orderId;
        }

        public String getQs() {
            return qs;
        }

        public String getReturnUrl() {
            return returnUrl;
        }
    }

    public AliPayData getAliPayData() {
        return aliPayData;
    }

    public Handler getPayResultHandler() {
        return payResultHandler;
    }

    private static class AliPayHandler extends Handler {
        //使用弱引用 防止内存泄漏
        private WeakReference<Context> mContext;

        public AliPayHandler(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
                Message newMsg = new Message();
                HashMap<String, Object> map = new HashMap<>();
                // channel_code is logged every time; channel_msg is added only when the result
                // text is non-empty.
                map.put("channel_code", String.valueOf(aliPayResult.getResultStatus()));
                if(aliPayResult.getResult() != null && !aliPayResult.getResult().equals("")){
                    map.put("channel_msg", aliPayResult.getResult());
                }
                EventLogManager.getInstance().setPayTempProperty(map);

                // Status "9000" maps to 0, "6001" to 1, and any other or missing status to 80. If
                // no result Handler is stored, the event is still logged but nothing is forwarded.
                if (AlipayManager.getInstance().getPayResultHandler() != null) {
                    if (aliPayResult.getResultStatus() != null) {
                        if (aliPayResult.getResultStatus().equals("9000")) {
                            newMsg.what = 0;
                        } else if (aliPayResult.getResultStatus().equals("6001")) {
                            newMsg.what = 1;
                        } else {
                            newMsg.what = 80;
                        }
                    } else {
                        newMsg.what = 80;
                    }
                    AlipayManager.getInstance().getPayResultHandler().sendMessage(newMsg);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
}
