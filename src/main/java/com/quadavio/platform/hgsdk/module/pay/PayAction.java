/*
 * Wraps the payment backend calls of the SDK: creating orders and pre-orders, checking and polling
 * order state, and querying products, payment methods and app purchases. Each call goes through
 * NetworkRequestManager and is answered through an HGSDKCallback with an int code and a string.
 * Two response styles appear. Some handlers pass transport codes 1, 200, 100000 and 200100 on
 * without parsing and otherwise parse the body with parseJson. Others act on code 0, treat 100000
 * apart and read the body with Utils.getResponseFromJson. Successful responses write static state
 * in SDKConfig and SDKConst.PaidApp, such as payment lists, order ids and the minor app order
 * list, which later calls read; order state polling keeps its counters on this singleton and
 * reposts requests through delayHandler until a final answer, a limit or cancelCheck ends it.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.http.NetworkService;
import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扣款行为的管理类
 */
public class PayAction
{
    /**
     * Created eagerly when the class is initialised, so its field initialisers, including
     * delayHandler, run on whichever thread first touches PayAction.
     */
    private static PayAction s_instance = new PayAction();

    /**
     * Sent as the "platform" field in the request bodies of createMainOrder,
     * advanceCreateGameOrder and advanceCreateOrder.
     */
    private static final int platform = 1;

    /**
     * Number of order state requests sent in the current polling session. orderState sets it to 1
     * for the first request, orderStatsDelay adds one before each repost, and isContinue stops the
     * session once it reaches 10.
     */
    private int count = 1;

    /**
     * Wait in milliseconds before the next poll, recomputed by orderStatsDelay on every repost:
     * 2000 for requests 2 to 5, 5000 after that, or 0 when that much time has already passed since
     * the last request.
     */
    private int delayTime = 0;

    /**
     * Set by cancelCheck and cleared by orderState; every polling branch checks it before calling
     * the caller's callback, so a cancelled session neither reports a result nor schedules another
     * request.
     */
    private boolean isCancel = false;

    /**
     * Start of the polling session in milliseconds; isContinue stops polling once more than 35000
     * ms have passed since this time.
     */
    private long firstRequestTime = 0;

    /**
     * Time the most recent poll was sent, updated inside the posted Runnable, so the gap measured
     * in orderStatsDelay covers the network round trip of that request.
     */
    private long lastRequestTime = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class, so
     * every delayed poll Runnable runs on that thread.
     */
    private Handler delayHandler = new Handler();

    private static String TAG = "PayAction";

    private void log(String message)
    {
        ULog.i(TAG, message);
    }

    private void error(String message, Throwable t)
    {
        ULog.e(TAG, message, t);
    }

    /**
     * Returns the single instance made at class load. All polling counters live on it, so every
     * caller shares one polling session.
     */
    public static synchronized PayAction getInstance() {
        return s_instance;
    }

    /**
     * 生成支付订单
     * @param payment 支付渠道
     */
    public void createOrder(final Context context, String orderId, String payment, String extra, final EventProperty eventProperty, final HGSDKCallback hgCallback) {
        // Any failure building the body, for example extra not being a JSON object string, lands
        // in the catch below and reports code 1 with "200".
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("orderId", orderId);
            jsonObject.put("extra", new JSONObject(extra));

            // The URL template holds a {payment} placeholder that the payment channel fills in, so
            // one template serves every channel.
            String payUrl = SDKConst.UrlInfo.getOrderCreateByPayment().replace("{payment}", payment);
            // The start event is tracked before the request is sent; the matching c_order_end is
            // only tracked when the response body can be parsed.
            eventProperty.track("c_order_start");
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getRemoteUrl() + payUrl, new HGSDKCallback() {

                @Override
                public void result(int code, String arg) {
                    // Parsed once here only for analytics; the result sent to the caller is worked
                    // out below from parseJson.
                    Utils.ResponseData responseFromJson = Utils.getResponseFromJson(arg);
                    if(responseFromJson != null) {
                        eventProperty
                                .payApiResult(code,arg,responseFromJson.status)
                                .track("c_order_end");
                    }
                    // These transport codes are forwarded as result 100000 with the original code
                    // as text, without looking at the body; for example a transport code of 200
                    // reaches the caller as (100000, "200").
                    if(code == 1 || code == 200 || code == 100000 || code == 200100){
                        hgCallback.result(100000, String.valueOf(code));
                    } else {
                        // Any other code means the body is read: parseJson unwraps a "body" field
                        // when present and returns null when status or msg is missing.
                        Response response = parseJson(arg);
                        if(response != null){
                            int status = response.status;
                            // Status 0 with a non-empty data string is the only success; the raw
                            // data string goes to the caller, and status 0 with empty data becomes
                            // 200.
                            if(status == 0){
                                String data = response.getData();
                                if(!TextUtils.isEmpty(data)){
                                    hgCallback.result(0, data);
                                }else{
                                    hgCallback.result(200, "");
                                }
                            }else{
                                // A non-zero server status is passed through unchanged with the
                                // server message.
                                hgCallback.result(status, response.getMsg());
                            }
                        }else{
                            // A body that is empty or cannot be parsed is reported as code 200
                            // with an empty string.
                            hgCallback.result(200, "");
                        }
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only when building the JSON body fails, before any request is sent.
            hgCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * 订单状态查询
     */
    public void orderState(final Context context, final String order, final HGSDKCallback hgCallback) {
        // Starting a session resets every polling counter and clears isCancel. The counters belong
        // to the singleton, so they always describe the most recently started session.
        delayTime = 0;
        count = 1;
        firstRequestTime = System.currentTimeMillis();
        lastRequestTime = firstRequestTime;
        isCancel = false;

        // The same callback object handles the first response and every repost, because
        // orderStatsDelay is handed this callback as "this" from inside it.
        final HGSDKCallback hgsdkCallback = new HGSDKCallback() {
            @Override
            public void result(int code, String arg) {
                log("SDKConst.isUserCancel+++++++++++++++++" + SDKConst.isUserCancel);
                // When the SDK-wide cancel or destroy flag is set the response is dropped: nothing
                // reaches the caller and no further poll is scheduled, which ends the session.
                if(SDKConst.isUserCancel){
                    return;
                }

                if(SDKConst.isDestroy){
                    return;
                }
                log("SDKConst.isUserCancel+++++++++++++++++" + SDKConst.isUserCancel + "++++++++++++" +code);
                // Code 0 means the transport succeeded, so the server status decides whether the
                // order is final or polling continues.
                if(code == 0){
                    Utils.ResponseData responseFromJson = Utils.getResponseFromJson(arg);
                    if(responseFromJson != null){
                        int status = responseFromJson.getStatus();
                        switch (status) {
                            // Status 0 reports success with the order id passed into orderState,
                            // not with any data from the response.
                            case 0:
                                if(hgCallback != null && !isCancel) {
                                    hgCallback.result(0, order);
                                }
                                break;
                            // Status 100 is final and is reported as 100 with an empty string,
                            // without further polling.
                            case 100:
                                if(hgCallback != null && !isCancel) {
                                    hgCallback.result(100, "");
                                }
                                break;
                            // Statuses 101 and 102 keep polling until isContinue reports a limit,
                            // then give up with 300105.
                            case 101:
                            case 102:
                                //未达上限时继续轮询
                                if(hgCallback != null && !isCancel) {
                                    if(!isContinue()) {
                                        orderStatsDelay(context, order, this);
                                    }else {
                                        hgCallback.result(300105, "");
                                    }
                                }
                                break;
                            // Any other status also keeps polling; once limits are hit it reports
                            // 300103 with that status as text, for example status 7 ends as
                            // (300103, "7").
                            default:
                                //其他状态码
                                if(hgCallback != null && !isCancel) {
                                    if(!isContinue()) {
                                        orderStatsDelay(context, order, this);
                                    }else {
                                        hgCallback.result(300103, String.valueOf(responseFromJson.getStatus()));
                                    }
                                }
                                break;
                        }
                    }else {
                        //解析错误
                        if(hgCallback != null && !isCancel) {
                            // An unparseable body is retried like a pending order and, at the
                            // limit, reported as 300103 with "200".
                            if(!isContinue()) {
                                orderStatsDelay(context, order, this);
                            }else {
                                hgCallback.result(300103, String.valueOf(200));
                            }
                        }
                    }
                }else if(code == 100000){
                    //超时
                    if(hgCallback != null && !isCancel) {
                        // Transport code 100000 is retried too; at the limit the caller gets
                        // 300104 with the transport message unchanged.
                        if(!isContinue()) {
                            orderStatsDelay(context, order, this);
                        }else {
                            hgCallback.result(300104, arg);
                        }
                    }
                }else {
                    //失败回调
                    if(hgCallback != null && !isCancel) {
                        // Every other transport code is retried the same way and ends as 300104
                        // with the code as text.
                        if(!isContinue()) {
                            orderStatsDelay(context, order, this);
                        }else {
                            hgCallback.result(300104, String.valueOf(code));
                        }
                    }
                }
            }
        };
        try {
            // The order id is URL-encoded because it is appended directly as the orderId query
            // parameter.
            String encode = URLEncoder.encode(order, "UTF-8");
            NetworkRequestManager.getInstance().sendGetRequest(context, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getOrderState() + "?orderId=" + encode, hgsdkCallback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always supported on Android, so in practice this branch is not taken; if it
            // were, no request is sent and 300104 with "1" is reported.
            hgCallback.result(300104, String.valueOf(1));
        }
    }

    /**
     * 超时条件
     * @return 是否停止轮询
     */
    private boolean isContinue() {
        // Returns true when polling must stop, despite the name. The count check comes first, so
        // the tenth request stops the session even inside the time window.
        if(count >= 10) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // The window is measured from the first request. For example, a response arriving at 34000
        // ms allows another poll, while one arriving at 36000 ms stops the session even if only
        // six requests were sent.
        if(currentTime - firstRequestTime <= 35000) {
            return false;
        }

        return true;
    }

    /**
     * Stops the current polling session from the caller's side. isCancel blocks any callback
     * already in flight from reporting or reposting.
     */
    public void cancelCheck() {
        isCancel = true;
        if(delayHandler != null) {
            // Runnables posted with postDelayed carry message code 0, so removing code 0 drops a
            // poll that is waiting to be sent.
            delayHandler.removeMessages(0);
        }

        // Also asks NetworkService to cancel, so a request already on the wire does not keep the
        // session alive.
        NetworkService.getInstance().cancel();
    }

    /**
     * 轮询检测
     */
    private void orderStatsDelay(final Context context, final String order, final HGSDKCallback hgsdkCallback) {
        // count is increased before choosing the delay, so the first repost is request 2. Requests
        // 2 to 5 wait 2000 ms and requests 6 to 10 wait 5000 ms, at most 8000 + 25000 ms of
        // waiting in all.
        count += 1;
        if(count > 1 && count <= 5) {
            //第2至5次 轮询间隔2s
            delayTime = 2000;
        } else {
            //之后 轮询间隔5s
            delayTime = 5000;
        }

        long currentTime = System.currentTimeMillis();
        // The wait is dropped whole rather than shortened. If the last request took 2500 ms
        // against a 2000 ms delay the next poll is sent at once, but after 1500 ms the full 2000
        // ms wait still applies.
        if(currentTime - lastRequestTime > delayTime) {
            //已经无等待时间
            delayTime = 0;
        }

        Runnable runnable = new Runnable() {
            public void run() {
                // The timestamp is taken when the request is really sent, not when it was
                // scheduled, so the next gap check measures from the send.
                lastRequestTime = System.currentTimeMillis();
                try {
                    String encode = URLEncoder.encode(order, "UTF-8");
                    NetworkRequestManager.getInstance().sendGetRequest(context, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getOrderState() + "?orderId=" + encode, hgsdkCallback);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Goes through the polling callback rather than the caller's, so an encoding
                    // failure counts as a failed poll and may be retried.
                    hgsdkCallback.result(300104, String.valueOf(200));
                }
            }
        };
        // Runs on the Looper bound to delayHandler; cancelCheck can remove this Runnable until it
        // starts.
        delayHandler.postDelayed(runnable, delayTime);
    }

    /**
     * 订单核对
     * @param payment 支付渠道
     */
    public void checkOrder(final Context context, final EventProperty property, final boolean fromGateway, String payment, final String orderId, final HGSDKCallback hgCallback) {
        // Gateway payments skip the server check and go straight to polling order state with the
        // caller's callback.
        if(fromGateway) {
            orderState(context, orderId, hgCallback);
        }else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", orderId);
                // The request body is recorded on the analytics property before sending, so the
                // start event carries what was posted.
                property.payRequestData(jsonObject.toString()).track("c_order_state_query_start");
                // The check URL uses the same {payment} placeholder as order creation, under the
                // remote base URL.
                NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getOrderCheck().replace("{payment}", payment), new HGSDKCallback() {

                    @Override
                    public void result(int code, String arg) {
                        // Both c_order_end and c_order_state_query_end are tracked from one parsed
                        // response, and only when it parses.
                        Utils.ResponseData responseFromJson = Utils.getResponseFromJson(arg);
                        if(responseFromJson != null){
                            property.payApiResult(code,arg,responseFromJson.status)
                                    .track("c_order_end")
                                    .track("c_order_state_query_end");
                        }
                        // Only transport code 0 with server status 0 moves on to polling;
                        // orderState then reports the final result through the same hgCallback.
                        if(code == 0) {
                            Utils.ResponseData response = Utils.getResponseFromJson(arg);
                            if(response != null) {
                                // A non-zero check status is final and comes back as 300101 with
                                // the status as text, so no polling starts.
                                if(response.getStatus() == 0) {
                                    orderState(context, orderId, hgCallback);
                                }else {
                                    hgCallback.result(300101, String.valueOf(response.getStatus()));
                                }
                            }else {
                                // An unparseable check response is reported as 300101 with "1".
                                hgCallback.result(300101, String.valueOf(1));
                            }
                        } else if (code == 100000) {
                            // Transport failures use 300102: with the transport message for
                            // 100000, with the code as text otherwise.
                            hgCallback.result(300102, arg);
                        } else {
                            hgCallback.result(300102, String.valueOf(code));
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                hgCallback.result(300101, String.valueOf(1));
            }
        }
    }

    /**
     * 用户是否已经购买拓展应用
     */
    public void queryAppOrder(final Context context, final HGSDKCallback hgsdkCallback) {
        try {
            // Token and appCode are URL-encoded because they are joined into the query string by
            // hand below.
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            String appCode= URLEncoder.encode(SDKConfig.getInstance().getAppCode(), "UTF-8");

            // The path from getQueryAppOrder is used as returned, with no remote base prefix added
            // here.
            String urlWithParams = SDKConst.UrlInfo.getQueryAppOrder() + "?" + "token" + "=" + token + "&" + "appCode" + "=" + appCode;
            NetworkRequestManager.getInstance().sendGetRequest(context, urlWithParams, new HGSDKCallback() {
                @Override
                public void result(int code, String arg) {
                    log("queryAppOrder code++++++++++" + code +"++++++++++++" + arg);
                    // Parsed before the code check so the failure branch can still pass on a
                    // server message.
                    Utils.ResponseData responseFromJson = Utils.getResponseFromJson(arg);
                    if(code == 0) {
                        if(responseFromJson != null) {
                            if(responseFromJson.getStatus() == 0) {
                                //请求成功
                                if(!TextUtils.isEmpty(responseFromJson.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseFromJson.getData());
                                        // The paid-app flag is stored in shared SDK state before
                                        // the callback, so the caller can read
                                        // SDKConst.PaidApp.isPaidApp when it gets result 0; a
                                        // missing "paidApp" key turns into result 200.
                                        SDKConst.PaidApp.isPaidApp = jsonObject.getBoolean("paidApp");
                                        hgsdkCallback.result(0, "");
                                    }catch (JSONException e) {
                                        hgsdkCallback.result(200, "");
                                        e.printStackTrace();
                                    }
                                }else {
                                    hgsdkCallback.result(200, "");
                                }
                            } else {
                                // A non-zero server status is returned as-is with the server
                                // message.
                                hgsdkCallback.result(responseFromJson.getStatus(), responseFromJson.getMsg());
                            }
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    } else if(code == 100000) {
                        // Transport code 100000 is forwarded with the transport message unchanged.
                        hgsdkCallback.result(100000, arg);
                    } else {
                        // Other transport codes pass through unchanged, with the server message
                        // when the body parses and as 200 with an empty string when it does not.
                        if(responseFromJson != null) {
                            hgsdkCallback.result(code, responseFromJson.getMsg());
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hgsdkCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * 生成主应用订单
     * @param payment 支付渠道
     */
    public void createGameOrder(final Context context, String orderId, String extra, String payment, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("orderId", orderId);
            jsonObject.put("extra", new JSONObject(extra));

            // The filled-in template is posted as returned, without the remote base prefix that
            // createOrder adds.
            String payUrl = SDKConst.UrlInfo.getGameCreateOrder().replace("{payment}", payment);
            log("payUrl:"+payUrl);
            // Body fields match createOrder: token, orderId and extra, where extra must be a JSON
            // object string.
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, payUrl, new HGSDKCallback() {

                @Override
                public void result(int code, String arg) {
                    log("createGameOrder+++++++++++++" + code + "+++++++++++++" + arg);
                    // Transport codes 1, 200, 100000 and 200100 skip parsing and end as 100000
                    // with the code as text; everything else is read through parseJson.
                    if(code != 1 && code != 200 && code != 100000 && code != 200100){
                        Response response = parseJson(arg);
                        if(response != null){
                            int status = response.status;
                            if(status == 0){
                                String data = response.getData();
                                // Status 0 with empty data is reported as 200 with an empty string
                                // rather than success.
                                if(!TextUtils.isEmpty(data)){
                                    hgCallback.result(0, data);
                                }else{
                                    hgCallback.result(200, "");
                                }
                            }else{
                                hgCallback.result(status, response.getMsg());
                            }
                        }else{
                            hgCallback.result(200, "");
                        }
                    }else {
                        hgCallback.result(100000, String.valueOf(code));
                    }
                }
            });
        } catch (JSONException e) {
            // Only a failure to build the body reaches here, reported as code 1 with "200" before
            // any request is sent.
            hgCallback.result(1, String.valueOf(200));
            e.printStackTrace();
        }
    }

    /**
     * 生成拓展应用订单
     * @param payment 支付渠道
     */
    public void createSplitAppOrder(final Context context, String orderId, String extra, String payment, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("orderId", orderId);
            jsonObject.put("extra", new JSONObject(extra));
            // Only logs the minor order id stored by createMainOrder; it is not part of the posted
            // body.
            log("minorOrderId++++++++++++" + SDKConfig.sMinorOrderId);

            String payUrl = SDKConst.UrlInfo.getSplitAppOrder().replace("{payment}", payment);
            log("payUrl:"+payUrl);
            // Posted to the filled-in template as returned, like createGameOrder.
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, payUrl, new HGSDKCallback() {

                @Override
                public void result(int code, String arg) {
                    log("createSplitAppOrder+++++++++++++" + code + "+++++++++++++" + arg);
                    if(code != 1 && code != 200 && code != 100000 && code != 200100){
                        Response response = parseJson(arg);
                        if(response != null){
                            int status = response.status;
                            if(status == 0){
                                String data = response.getData();
                                // Unlike createGameOrder, status 0 is reported as success even
                                // when data is null or empty.
                                hgCallback.result(0, data);
                            }else{
                                // Reads the msg field directly; it is the same value getMsg
                                // returns.
                                hgCallback.result(status, response.msg);
                            }
                        }else{
                            hgCallback.result(200, "");
                        }
                    }else {
                        // Same transport code shortcut as the other order creators: these codes
                        // end as 100000 with the code as text.
                        hgCallback.result(100000, String.valueOf(code));
                    }
                }
            });
        } catch (JSONException e) {
            hgCallback.result(1, String.valueOf(200));
            e.printStackTrace();
        }
    }

    /**
     * 查询数据
     */
    public void queryShowAppProduct(final Context context, final String productCode, final String signParams, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            // productCode and signParams are only included when non-empty, so an empty value
            // leaves the key out of the body.
            if(!TextUtils.isEmpty(productCode)) {
                jsonObject.put("productCode", productCode);
            }
            if(!TextUtils.isEmpty(signParams)) {
                jsonObject.put("signParams", signParams);
            }

            log(jsonObject.toString());
            // The posted URL is used as returned from getQueryShowAppProduct, with no base prefix
            // added here.
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getQueryShowAppProduct(), new HGSDKCallback() {

                @Override
                public void result(int code, String arg) {
                    log("queryShowAppProduct+++++++++" + code + "++++++++++++" + arg);
                    if(code == 0){
                        Utils.ResponseData responseFromJson = Utils.getResponseFromJson(arg);
                        if(responseFromJson != null) {
                            // Status 0 passes the raw data string on. Every non-zero status, in
                            // the 100 to 104 range or not, is passed on unchanged with the server
                            // message.
                            if(responseFromJson.getStatus() == 0) {
                                hgCallback.result(0, responseFromJson.getData());
                            }else if (responseFromJson.getStatus() >= 100 && responseFromJson.getStatus() <= 104){
                                hgCallback.result(responseFromJson.getStatus(), responseFromJson.getMsg());
                            }else {
                                hgCallback.result(responseFromJson.getStatus(), responseFromJson.getMsg());
                            }
                        }else {
                            hgCallback.result(200, "");
                        }
                    }else if (code == 400) {
                        try {
                            JSONObject bodyJson = new JSONObject(arg);
                            Utils.ResponseData responseFromJson = Utils.getResponseFromJson(bodyJson.getString("body"));
                            if(responseFromJson != null) {
                                hgCallback.result(responseFromJson.getStatus(), responseFromJson.getMsg());
                            }else {
                                hgCallback.result(200, "");
                            }
                        }catch (JSONException e) {
                            hgCallback.result(200, "");
                        }
                    }else if(code == 100000) {
                        hgCallback.result(100000, arg);
                    }else {
                        // Other codes try the same "body" unwrapping only to pick up a message,
                        // keeping the transport code as the result code and using an empty message
                        // when nothing parses.
                        String msg = "";
                        try {
                            JSONObject bodyJson = new JSONObject(arg);
                            Utils.ResponseData responseFromJson = Utils.getResponseFromJson(bodyJson.getString("body"));
                            if(responseFromJson != null) {
                                msg = responseFromJson.getMsg();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hgCallback.result(code, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * 查询可购买的dlc数据
     */
    public void queryDLCProduct(final Context context, final HGSDKCallback hgCallback) {
        try {
            // Both query values are URL-encoded because they are joined into the query string by
            // hand.
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            String appCode= URLEncoder.encode(SDKConfig.getInstance().getAppCode(), "UTF-8");

            String urlWithParams = SDKConst.UrlInfo.getQueryDLCProduct() + "?" + "token" + "=" + token + "&" + "appCode" + "=" + appCode;
            log( "queryDLCProduct url"+SDKConst.UrlInfo.getQueryDLCProduct());

            NetworkRequestManager.getInstance().sendGetRequest(context, urlWithParams, new HGSDKCallback() {
                @Override
                public void result(int code, String arg) {
                    log("queryDLCProduct+++++++++" + code + "++++++++++++" + arg);
                    // Same mapping as queryShowAppProduct: status 0 returns the raw data, any
                    // other status returns status and message.
                    if (code == 0) {
                        Utils.ResponseData responseFromJson = Utils.getResponseFromJson(arg);
                        if (responseFromJson != null) {
                            if (responseFromJson.getStatus() == 0) {
                                hgCallback.result(0, responseFromJson.getData());
                            } else if (responseFromJson.getStatus() >= 100 && responseFromJson.getStatus() <= 104) {
                                hgCallback.result(responseFromJson.getStatus(), responseFromJson.getMsg());
                            } else {
                                hgCallback.result(responseFromJson.getStatus(), responseFromJson.getMsg());
                            }
                        } else {
                            hgCallback.result(200, "");
                        }
                    } else if (code == 400) {
                        try {
                            JSONObject bodyJson = new JSONObject(arg);
                            Utils.ResponseData responseFromJson = Utils.getResponseFromJson(bodyJson.getString("body"));
                            if (responseFromJson != null) {
                                hgCallback.result(responseFromJson.getStatus(), responseFromJson.getMsg());
                            } else {
                                hgCallback.result(200, "");
                            }
                        } catch (JSONException e) {
                            hgCallback.result(200, "");
                        }
                    } else if (code == 100000) {
                        hgCallback.result(100000, arg);
                    } else {
                        // The transport code is kept; the message comes from the wrapped body when
                        // one can be read, else stays empty.
                        String msg = "";
                        try {
                            JSONObject bodyJson = new JSONObject(arg);
                            Utils.ResponseData responseFromJson = Utils.getResponseFromJson(bodyJson.getString("body"));
                            if (responseFromJson != null) {
                                msg = responseFromJson.getMsg();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hgCallback.result(code, msg);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hgCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * 查询支付方式
     */
    public void queryPaymentConfig(final Context context, final HGSDKCallback hgCallback) {
        try {
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");

            // Only the token is URL-encoded here; appCode is appended as returned from SDKConfig.
            String urlWithParams = SDKConst.UrlInfo.getQueryPaymentConfig() + "?" + "token" + "=" + token + "&" + "appCode" + "=" + SDKConfig.getInstance().getAppCode();
            log("queryPaymentConfig url:"+SDKConst.UrlInfo.getQueryPaymentConfig());

            NetworkRequestManager.getInstance().sendGetRequest(context, urlWithParams, new HGSDKCallback() {
                @Override
                public void result(int code, String arg) {
                    log("queryPaymentConfig+++++++++" + code + "++++++++++++" + arg);
                    // Parsed before the code check so non-zero transport codes can still pass on
                    // the server message.
                    Utils.ResponseData responseFromJson = Utils.getResponseFromJson(arg);
                    if(code == 0) {
                        if(responseFromJson != null) {
                            //请求成功
                            if(responseFromJson.getStatus() == 0) {
                                String data = responseFromJson.getData();
                                if(!TextUtils.isEmpty(data)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        // The same "payment" array is stored as both the payment
                                        // list and the app payment list, and result 0 is only sent
                                        // once both are set.
                                        SDKConfig.getInstance().setPayment(jsonObject.getJSONArray("payment"));
                                        SDKConfig.getInstance().setAppPayment(jsonObject.getJSONArray("payment"));

                                        hgCallback.result(0, "");
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        hgCallback.result(200, "");
                                    }
                                }else {
                                    hgCallback.result(200, "");
                                }
                            }else {
                                hgCallback.result(responseFromJson.getStatus(), responseFromJson.getMsg());
                            }
                        }else {
                            hgCallback.result(200, "");
                        }

                    } else if(code == 100000) {
                        hgCallback.result(100000, arg);
                    } else {
                        // Other transport codes keep the code and use the server message when
                        // present, else 200 with an empty string.
                        if(responseFromJson != null) {
                            hgCallback.result(code, responseFromJson.getMsg());
                        }else {
                            hgCallback.result(200, "");
                        }
                    }
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hgCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * 查询是否有已支付的拓展应用订单
     */
    public void queryMinorAppOrder(final Context context, final HGSDKCallback hgCallback) {
        // The start event records the app amount and the fixed order_data tag "appPurchase" before
        // the request goes out.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_price", SDKConfig.getInstance().getAppAmountDouble());
        params.put("order_data", "appPurchase");
        EventLogManager.getInstance().trackClient("hg_c_queryAppPurchaseMinor_start", params);

        try {
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            String urlWithParams = SDKConst.UrlInfo.getQueryMinorAppOrder() + "?" + "token" + "=" + token + "&" + "appCode" + "=" + SDKConfig.getInstance().getAppCode();
            log("queryMinorAppOrder url:"+SDKConst.UrlInfo.getQueryMinorAppOrder());
            NetworkRequestManager.getInstance().sendGetRequest(context, urlWithParams, new HGSDKCallback() {
                @Override
                public void result(int code, String arg) {
                    log("queryMinorAppOrder+++++++++" + code + "++++++++++++" + arg);
                    // A fresh params map is built for the end event so it can also carry the
                    // transport code and, below, the server status and message.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("product_price", SDKConfig.getInstance().getAppAmountDouble());
                    params.put("order_data", "appPurchase");
                    params.put("hg_s_code", String.valueOf(code));

                    // Codes 1, 200, 100000 and 200100 skip parsing and are passed through with an
                    // empty message, unlike the order creators that map them to 100000.
                    if(code != 1 && code != 200 && code != 100000 && code != 200100){
                        Response response = parseJson(arg);
                        if(response != null){
                            int status = response.getStatus();
                            if(!TextUtils.isEmpty(response.msg)){
                                params.put("hg_s_msg", response.msg);
                            }
                            params.put("hg_s_status", status);
                            // Status 103 carries a product list. It is stored both as raw JSON in
                            // sOrderDataMinor and as MinorAppOrder entries in
                            // SDKConfig.mMinorAppOrderList.
                            if(status == 103){
                                if(!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());
                                        JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                        params.put("order_data_minor", jsonArray.toString());
                                        // Each shared field is cleared before the assignment that
                                        // may throw, so a parse failure leaves an empty value
                                        // rather than one from an earlier response.
                                        SDKConfig.sOrderDataMinor = "";
                                        SDKConfig.sOrderDataMinor = jsonArray.toString();
                                        SDKConfig.sMinorType = "";
                                        SDKConfig.sMinorType = jsonObject.getString("minorType");

                                        // The shared list is only cleared when the new list has
                                        // entries. If an element lacks name, amount or
                                        // productCode, the list keeps the entries read so far and
                                        // the caller gets 200.
                                        if(jsonArray != null && jsonArray.length() > 0) {
                                            SDKConfig.mMinorAppOrderList.clear();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject productJson = jsonArray.getJSONObject(i);
                                                MinorAppOrder minorAppOrder = new MinorAppOrder();
                                                minorAppOrder.setName(productJson.getString("name"));
                                                minorAppOrder.setAmount(productJson.getInt("amount"));
                                                minorAppOrder.setProductCode(productJson.getString("productCode"));
                                                SDKConfig.mMinorAppOrderList.add(minorAppOrder);
                                            }

                                            // The caller sees 103 only when at least one product
                                            // was stored; an empty productList gives 200 and
                                            // leaves the old list in place.
                                            if(SDKConfig.mMinorAppOrderList.size() > 0) {
                                                hgCallback.result(status, "");
                                            }else {
                                                hgCallback.result(200, "");
                                            }
                                        }else {
                                            hgCallback.result(200, "");
                                        }
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        hgCallback.result(200, "");
                                    }
                                }else {
                                    hgCallback.result(200, "");
                                }
                            }else if(status == 0 || status == 104 || status == 106) {
                                if(!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());
                                        SDKConfig.sMinorType = "";
                                        SDKConfig.sMinorType = jsonObject.getString("minorType");
                                        hgCallback.result(status, response.getMsg());
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        hgCallback.result(200, "");
                                    }
                                }else {
                                    hgCallback.result(200, "");
                                }
                            }else {
                                hgCallback.result(status, response.getMsg());
                            }
                        }else{
                            hgCallback.result(200, "");
                        }
                    }else{
                        // The transport codes that skip parsing are passed through unchanged with
                        // an empty message.
                        hgCallback.result(code, "");
                    }
                    // The end event is tracked after the caller's callback has run, so it carries
                    // every status and message field gathered above.
                    EventLogManager.getInstance().trackClient("hg_c_queryAppPurchaseMinor_end", params);
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hgCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * 生成主应用订单（split order）
     */
    public void createMainOrder(final Context context, final HGSDKCallback hgsdkCallback) {
        // Start event for main order creation, with the app amount and the "appPurchase" tag.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_price", SDKConfig.getInstance().getAppAmountDouble());
        params.put("order_data", "appPurchase");
        EventLogManager.getInstance().trackClient("hg_c_mainOrder_start", params);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("platform", platform);

            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getMainOrderCreate(), new HGSDKCallback() {
                @Override
                public void result(int code, String arg) {
                    log("createMainOrder+++++++++" + code + "++++++++++++" + arg);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("product_price", SDKConfig.getInstance().getAppAmountDouble());
                    params.put("order_data", "appPurchase");
                    // The raw product list saved by queryMinorAppOrder, when present, is attached
                    // to the end event.
                    if(!TextUtils.isEmpty(SDKConfig.sOrderDataMinor)) {
                        params.put("order_data_minor", SDKConfig.sOrderDataMinor);
                    }
                    params.put("hg_s_code", String.valueOf(code));

                    // Transport codes 1, 200, 100000 and 200100 skip parsing and are returned
                    // unchanged with an empty message.
                    if(code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Response response = parseJson(arg);
                        if(response != null) {
                            int status = response.status;
                            if(!TextUtils.isEmpty(response.msg)){
                                params.put("hg_s_msg", response.msg);
                            }
                            params.put("hg_s_status", status);
                            if(status == 0) {
                                //成功
                                if(!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());
                                        // On status 0 the payment methods are stored before the
                                        // product list is read, so they stay set even if a later
                                        // field is missing.
                                        SDKConfig.getInstance().setPayment(jsonObject.getJSONArray("payment"));
                                        SDKConfig.getInstance().setAppPayment(jsonObject.getJSONArray("payment"));

                                        JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                        // endTime and minorOrderId are reset first so a missing
                                        // field leaves 0 and an empty string instead of stale
                                        // values; minorOrderState reads sMinorOrderId later.
                                        SDKConfig.sEndTime = 0;
                                        SDKConfig.sMinorOrderId = "";
                                        SDKConfig.sEndTime = jsonObject.getInt("endTime");
                                        SDKConfig.sMinorOrderId = jsonObject.getString("minorOrderId");
                                        params.put("order_endTime", SDKConfig.sEndTime);
                                        params.put("minor_order_id", SDKConfig.sMinorOrderId);


                                        // Each product also carries its own orderId and status
                                        // here. The list is replaced only when the response has
                                        // entries, and the caller gets status 0 only if at least
                                        // one was stored.
                                        if(jsonArray != null && jsonArray.length() > 0) {
                                            SDKConfig.mMinorAppOrderList.clear();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject productJson = jsonArray.getJSONObject(i);
                                                MinorAppOrder minorAppOrder = new MinorAppOrder();
                                                minorAppOrder.setName(productJson.getString("name"));
                                                minorAppOrder.setAmount(productJson.getInt("amount"));
                                                minorAppOrder.setOrderId(productJson.getString("orderId"));
                                                minorAppOrder.setProductCode(productJson.getString("productCode"));
                                                minorAppOrder.setStatus(productJson.getInt("status"));
                                                SDKConfig.mMinorAppOrderList.add(minorAppOrder);
                                            }

                                            if(SDKConfig.mMinorAppOrderList.size() > 0) {
                                                hgsdkCallback.result(status, "");
                                            }else {
                                                hgsdkCallback.result(200, "");
                                            }
                                        }else {
                                            hgsdkCallback.result(200, "");
                                        }
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        hgsdkCallback.result(200, "");
                                    }
                                }else {
                                    hgsdkCallback.result(200, "");
                                }
                            }else {
                                hgsdkCallback.result(status, response.getMsg());
                            }
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }else {
                        // Codes that skip parsing reach the caller unchanged with an empty
                        // message.
                        hgsdkCallback.result(code, "");
                    }
                    EventLogManager.getInstance().trackClient("hg_c_mainOrder_end", params);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询主应用订单的拓展应用列表（split order）
     */
    public void minorOrderState(final Context context, final HGSDKCallback hgCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_price", SDKConfig.getInstance().getAppAmountDouble());
        params.put("order_data", "appPurchase");
        // The minor order id comes from the last successful createMainOrder, so this call depends
        // on that one having run first.
        if(!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
            params.put("minor_order_id", SDKConfig.sMinorOrderId);
        }
        EventLogManager.getInstance().trackClient("hg_c_mainOrderState_start", params);

        try {
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            // The stored minor order id is appended to the query as is, after the encoded token.
            String urlWithParams = SDKConst.UrlInfo.getMinorOrderState() + "?" + "token" + "=" + token + "&" + "minorOrderId" + "=" + SDKConfig.sMinorOrderId;
            log("minorOrderState url:"+SDKConst.UrlInfo.getMinorOrderState());
            NetworkRequestManager.getInstance().sendGetRequest(context, urlWithParams, new HGSDKCallback() {
                @Override
                public void result(int code, String arg) {
                    log("minorOrderState+++++++++" + code + "++++++++++++" + arg);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("product_price", SDKConfig.getInstance().getAppAmountDouble());
                    params.put("order_data", "appPurchase");
                    if(!TextUtils.isEmpty(SDKConfig.sOrderDataMinor)) {
                        params.put("order_data_minor", SDKConfig.sOrderDataMinor);
                    }
                    if(!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                        params.put("minor_order_id", SDKConfig.sMinorOrderId);
                    }
                    params.put("hg_s_code", String.valueOf(code));

                    if(code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Response response = parseJson(arg);
                        if(response != null) {
                            int status = response.getStatus();
                            if(!TextUtils.isEmpty(response.msg)){
                                params.put("hg_s_msg", response.msg);
                            }
                            params.put("hg_s_status", status);
                            // Only status 101 (APP_ORDER_STATE_MINOR_PRODUCT) refreshes the
                            // product list; any other status passes through with the server
                            // message.
                            if(status == Response.APP_ORDER_STATE_MINOR_PRODUCT) {
                                //拓展应用列表
                                if(!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());

                                        JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                        // endTime is reset to 0 before reading so a missing field
                                        // does not leave an old deadline in place.
                                        SDKConfig.sEndTime = 0;
                                        SDKConfig.sEndTime = jsonObject.getInt("endTime");
                                        params.put("order_endTime", SDKConfig.sEndTime);

                                        // Same list rules as createMainOrder: replaced only when
                                        // non-empty, and success reported only when at least one
                                        // product was stored.
                                        if(jsonArray != null && jsonArray.length() > 0) {
                                            SDKConfig.mMinorAppOrderList.clear();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject productJson = jsonArray.getJSONObject(i);
                                                MinorAppOrder minorAppOrder = new MinorAppOrder();
                                                minorAppOrder.setName(productJson.getString("name"));
                                                minorAppOrder.setAmount(productJson.getInt("amount"));
                                                minorAppOrder.setOrderId(productJson.getString("orderId"));
                                                minorAppOrder.setProductCode(productJson.getString("productCode"));
                                                minorAppOrder.setStatus(productJson.getInt("status"));
                                                SDKConfig.mMinorAppOrderList.add(minorAppOrder);
                                            }

                                            if(SDKConfig.mMinorAppOrderList.size() > 0) {
                                                hgCallback.result(status, "");
                                            }else {
                                                hgCallback.result(200, "");
                                            }
                                        }else {
                                            hgCallback.result(200, "");
                                        }
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        hgCallback.result(200, "");
                                    }
                                }else {
                                    hgCallback.result(200, "");
                                }
                            }else {
                                hgCallback.result(status, response.getMsg());
                            }
                        }else {
                            hgCallback.result(200, "");
                        }
                    }else {
                        hgCallback.result(code, "");
                    }
                    EventLogManager.getInstance().trackClient("hg_c_mainOrderState_end", params);
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hgCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * 生成二级应用预下单
     */
    public void advanceCreateGameOrder(final Context context, final HGSDKCallback hgsdkCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_price", SDKConfig.getInstance().getAppAmountDouble());
        params.put("order_data", "appPurchase");
        // product_id is sent as an empty string because this pre-order is for the whole app rather
        // than one product.
        params.put("product_id", "");
        EventLogManager.getInstance().trackClient("hg_c_preOrder_start", params);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("platform", platform);

            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getAdvanceCreateGameOrder(), new HGSDKCallback() {
                @Override
                public void result(int code, String arg) {
                    log("advanceCreateGameOrder+++++++++" + code + "++++++++++++" + arg);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("product_price", SDKConfig.getInstance().getAppAmountDouble());
                    params.put("order_data", "appPurchase");
                    params.put("product_id", "");
                    params.put("hg_s_code", String.valueOf(code));

                    // Codes 1, 200, 100000 and 200100 skip parsing and end as 100000 with the code
                    // as text.
                    if(code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Response response = parseJson(arg);
                        if(response != null){
                            int status = response.status;
                            if(!TextUtils.isEmpty(response.msg)){
                                params.put("hg_s_msg", response.msg);
                            }
                            params.put("hg_s_status", status);
                            if(status == 0){
                                //预下单成功
                                String data = response.getData();
                                if(!TextUtils.isEmpty(data)){
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        SDKConfig.getInstance().setPayment(jsonObject.getJSONArray("payment"));
                                        SDKConfig.getInstance().setAppPayment(jsonObject.getJSONArray("payment"));
                                        // The new order id goes to the analytics params and to
                                        // SDKConfig.sHgOrderId, which is cleared first so a read
                                        // failure leaves it empty.
                                        params.put("hg_order_id", jsonObject.getString("orderId"));
                                        SDKConfig.sHgOrderId = "";
                                        SDKConfig.sHgOrderId = jsonObject.getString("orderId");
                                        params.put("pay_type_list", jsonObject.getJSONArray("payment").toString());
                                        JSONArray recommendJsonArray = new JSONArray();
                                        JSONArray discountJsonArray = new JSONArray();
                                        // Walks the app payment list just stored. Each entry's key
                                        // goes to the recommend and discount lists by its boolean
                                        // flags, and an entry missing a field is skipped by the
                                        // inner catch; for example an entry with recommend true
                                        // but no discount field is added to recommend only.
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject object = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = object.getString("key");
                                                if(object.getBoolean("recommend")) {
                                                    recommendJsonArray.put(key);
                                                }
                                                if(object.getBoolean("discount")) {
                                                    discountJsonArray.put(key);
                                                }
                                            }catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The lists go into analytics only; the caller receives
                                        // the new order id as the result string.
                                        params.put("recommend_list", recommendJsonArray);
                                        params.put("discount_list", discountJsonArray);
                                        hgsdkCallback.result(status, jsonObject.getString("orderId"));
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        hgsdkCallback.result(200, "");
                                    }
                                }else{
                                    hgsdkCallback.result(200, "");
                                }
                            }else if(status == Response.GAME_PRE_ORDER_SUCCESS) {
                                //预下单重复 订单拉取成功
                                String data = response.getData();
                                if(!TextUtils.isEmpty(data)){
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        // Status 200 (GAME_PRE_ORDER_SUCCESS) is reported as
                                        // 200200 with the existing order id taken from data.
                                        String orderId = jsonObject.getString("orderId");
                                        hgsdkCallback.result(200200, orderId);
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        hgsdkCallback.result(200, "");
                                    }
                                }else{
                                    hgsdkCallback.result(200, "");
                                }
                            }else{
                                hgsdkCallback.result(status, response.getMsg());
                            }
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }else {
                        // The end event is tracked after the callback on every path through the
                        // handler.
                        hgsdkCallback.result(100000, String.valueOf(code));
                    }
                    EventLogManager.getInstance().trackClient("hg_c_preOrder_end", params);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成预订单
     */
    public void advanceCreateOrder(final Context context, final String productCode, final String signParams, final HGSDKCallback hgsdkCallback) {
        // order_data holds the sign parameters and product_id the product code, so the start and
        // end events tie to the same request.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_data", signParams);
        params.put("product_id", productCode);
        EventLogManager.getInstance().trackClient("hg_c_preOrder_start", params);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            if(!TextUtils.isEmpty(productCode)) {
                jsonObject.put("productCode", productCode);
            }

            if(!TextUtils.isEmpty(signParams)) {
                jsonObject.put("signParams", signParams);
            }

            jsonObject.put("platform", platform);

            // Source 0 is sent in the body and also tagged on the c_pre_order_start and
            // c_pre_order_end events.
            int source = 0;
            jsonObject.put("source", source);
            // The start event records the full request body as sent.
            EventProperty.obtain("c_pre_order_start")
                    .productId(productCode)
                    .paySource(source)
                    .payRequestData(jsonObject.toString())
                    .track();

            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getAdvanceCreateOrder(), new HGSDKCallback() {
                @Override
                public void result(int code, String arg) {
                    // The c_pre_order_end event is tracked only when the body parses. Amount and
                    // orderId are added when data is a JSON object; a data string that fails to
                    // parse is ignored so tracking still goes ahead.
                    Utils.ResponseData responseFromJson = Utils.getResponseFromJson(arg);
                    if(responseFromJson != null) {
                        EventProperty  eventProperty = EventProperty.obtain("c_pre_order_end")
                                .productId(productCode)
                                .paySource(source)
                                .payApiResult(code,arg,responseFromJson.status);
                        JSONObject dataJson = null;
                        try {
                            if(responseFromJson.data!=null){
                                dataJson = new JSONObject(responseFromJson.data);
                            }
                        }catch (Throwable t){}
                        if(dataJson!=null){
                            eventProperty.productPrice(dataJson.optInt("amount"));
                            eventProperty.payOrderId(dataJson.optString("orderId"));
                        }
                        eventProperty.track();
                    }
                    log("advanceCreateOrder+++++++++" + code + "++++++++++++" + arg);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("order_data", signParams);
                    params.put("product_id", productCode);
                    params.put("hg_s_code", String.valueOf(code));

                    // Codes 1, 200, 100000 and 200100 skip parsing and reach the caller as 100000
                    // with the code as text.
                    if(code != 1 && code != 200 && code != 100000 && code != 200100) {
                        Response response = parseJson(arg);
                        if(response != null){
                            int status = response.status;
                            if(!TextUtils.isEmpty(response.msg)){
                                params.put("hg_s_msg", response.msg);
                            }
                            params.put("hg_s_status", status);
                            if(status == 0){
                                //预下单成功
                                String data = response.getData();
                                if(!TextUtils.isEmpty(data)){
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        // A missing or empty payment list gives result 200;
                                        // returning here also skips the hg_c_preOrder_end event at
                                        // the end of the handler.
                                        JSONArray paymentArr = jsonObject.optJSONArray("payment");
                                        if (paymentArr == null || paymentArr.length() <= 0) {
                                            hgsdkCallback.result(200, "");
                                            return;
                                        }
                                        SDKConfig.getInstance().setPayment(paymentArr);
                                        SDKConfig.getInstance().setAppPayment(paymentArr);
                                        // The WeChat fold setting is read from the same data
                                        // object and stored in shared config along with the
                                        // payment lists.
                                        SDKConfig.sFoldWechat = WechatFoldPolicy.readFoldWechat(jsonObject);
                                        params.put("hg_order_id", jsonObject.getString("orderId"));
                                        SDKConfig.sHgOrderId = "";
                                        SDKConfig.sHgOrderId = jsonObject.getString("orderId");
                                        // The amount is required here: a missing amount or orderId
                                        // throws and the caller gets 200.
                                        params.put("product_price", jsonObject.getDouble("amount"));
                                        params.put("pay_type_list", jsonObject.getJSONArray("payment").toString());
                                        JSONArray recommendJsonArray = new JSONArray();
                                        JSONArray discountJsonArray = new JSONArray();
                                        // Builds the recommend and discount lists the same way as
                                        // advanceCreateGameOrder, skipping entries that lack a
                                        // field.
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject object = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = object.getString("key");
                                                if(object.getBoolean("recommend")) {
                                                    recommendJsonArray.put(key);
                                                }
                                                if(object.getBoolean("discount")) {
                                                    discountJsonArray.put(key);
                                                }
                                            }catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        params.put("recommend_list", recommendJsonArray);
                                        params.put("discount_list", discountJsonArray);
                                        // On success the whole data string goes to the caller, not
                                        // only the order id.
                                        hgsdkCallback.result(status, data);
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                        hgsdkCallback.result(200, "");
                                    }
                                }else{
                                    hgsdkCallback.result(200, "");
                                }
                            }else if(status == 200) {
                                // Server status 200 becomes 200200 and 201 becomes 200201, each
                                // with the raw data string.
                                hgsdkCallback.result(200200, response.getData());
                            }else if(status == 201) {
                                hgsdkCallback.result(200201, response.getData());
                            }else{
                                hgsdkCallback.result(status, response.getMsg());
                            }
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }else {
                        // The end event records the transport code, and the server status and
                        // message when the body parsed.
                        hgsdkCallback.result(100000, String.valueOf(code));
                    }
                    EventLogManager.getInstance().trackClient("hg_c_preOrder_end", params);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a response string into a Response, or null when it is empty, is not JSON, or lacks
     * status or msg. data is optional and stays null when absent.
     */
    Response parseJson(String jsonStr){
        if(TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Response response = new Response();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // When the server answer is wrapped in a "body" field the inner string is parsed in
            // its place, so wrapped and plain responses are read the same way.
            if(jsonObject.has("body")){
                jsonObject = new JSONObject(jsonObject.getString("body"));

            }
            // status and msg are both required, so a body with a status but no msg yields null and
            // the handlers report 200.
            response.status = jsonObject.getInt("status");
            response.msg = jsonObject.getString("msg");
            if(jsonObject.has("data"))
                response.data = jsonObject.getString("data");
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parsed server answer made only by parseJson. Being a non-static inner class, each instance
     * also holds a reference to this PayAction.
     */
    private class Response {

        /**
         * Pre-order status advanceCreateGameOrder maps to result 200200 when the order already
         * exists.
         */
        private static final int GAME_PRE_ORDER_SUCCESS = 200;
        /**
         * Status minorOrderState checks before refreshing the minor app product list.
         */
        private static final int APP_ORDER_STATE_MINOR_PRODUCT =101;

        private int status;
        private String msg;
        private String data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
