/*
 * Fetches bulletin info for one type over HTTP and passes the parsed result to a listener. Active
 * requests start immediately. Push requests wait a random delay, and further push requests are
 * ignored while that delay is pending. Any request is dropped while an HTTP call is in flight. The
 * URL is the configured base URL plus query parameters chosen by the type's paramList, and the
 * "data" object of the JSON reply is parsed into a BulletinInfoResponse.
 */
package com.quadavio.bulletin.request;

import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.bulletin.BulletinEventLogManager;
import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.bulletin.bean.BulletinInfoResponse;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BulletinRequester {

    /**
     * Set before the HTTP call is built, and cleared on failure, on response, or when building the
     * call throws.
     */
    private boolean isRequesting = false;

    /**
     * Each requester owns its own Timer thread. mDelayTask is non-null only while a push delay is
     * pending.
     */
    private Timer mDelayTimer = new Timer();
    private TimerTask mDelayTask;

    private int type;
    private IBulletinInfoRequestListener requestListener;

    private long requestStartTime;

    public interface IBulletinInfoRequestListener {
        void onServerResponse(BulletinInfoResponse response);
    }

    public BulletinRequester(int type, IBulletinInfoRequestListener listener) {
        this.type = type;
        this.requestListener = listener;
    }

    public void tryStartRequestTask(BulletinRequestManager.BulletinRedDotRequest request, boolean isPushRequest) {

        // 延迟任务运行中，忽略 push 请求
        if (isPushRequest && mDelayTask != null) {
            ULog.i("delay time task is running, wait");
            return;
        }

        // 发送请求中，后续请求都不需要了
        if (isRequesting) {
            ULog.i("request is running, wait");
            return;
        }

        // 主动请求直接执行
        if (!isPushRequest) {
            this.requestStartTime = request.startRequestTime;
            requestRedDotAndPopup();
        } else {
            // 随机延迟，范围 [1000, max(1000, notificationMaxDelayMs)]
            long range = Math.max(1000L, BulletinConfigManager.getBulletinConfig().notificationMaxDelayMs) - 999L;
            long delay = Math.abs(new Random().nextLong() % range) + 1000L;
            ULog.d("request delay " + delay);
            mDelayTask = new TimerTask() {
                @Override
                public void run() {
                    // The task is cleared first, so push requests are accepted again from here on,
                    // even if this run queues the request below.
                    mDelayTask = null;

                    // 检查活动弹窗是否正在打开
                    if (BulletinRequestManager.getInstance().checkBulletinOpen(request)) {
                        return;
                    }

                    // Taking the request's creation time means wait_time_ms includes the random
                    // delay.
                    BulletinRequester.this.requestStartTime = request.startRequestTime;
                    requestRedDotAndPopup();
                }
            };
            mDelayTimer.schedule(mDelayTask, delay);

        }


    }

    private void requestRedDotAndPopup() {
        try {
            isRequesting = true;
            HashMap<String, Object> event = new HashMap<>();
            // Elapsed time from when the request object was created until the query starts.
            event.put("wait_time_ms", System.currentTimeMillis() - requestStartTime);
            BulletinEventLogManager.track("reddot_status_query_start", BulletinConfigManager.transType2TypeName(type), event);

            HttpUrl.Builder reqBuilder = HttpUrl.parse(BulletinConfigManager.getRequestBulletinInfoUrl()).newBuilder();
            buildRequestRedDotInfoParams(reqBuilder);

            ULog.d("requestRedDotAndPopup: " + reqBuilder.build().toString());

            // A new client is built for every query, with 10 second connect, read and write
            // timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            Request request = new Request.Builder().url(reqBuilder.build()).build();
            Call call = client.newCall(request);
            // enqueue returns at once, and OkHttp runs the callbacks on its own threads.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    isRequesting = false;
                    ULog.e("requestRedDotAndPopup onFailure: " + ThrowableExt.stackTraceToString(e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // Cleared before parsing, so a bad body does not block later requests for this
                    // type.
                    isRequesting = false;

                    if (response.body() != null) {
                        String jsonStr = response.body().string();
                        ULog.d("requestRedDotAndPopup " + type + " response: " + jsonStr);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // getJSONObject throws if "data" is missing or is not an object. The
                            // catch below then logs it, and the listener is not called.
                            JSONObject data = jsonObject.getJSONObject("data");
                            BulletinInfoResponse bulletinInfoResponse = BulletinInfoResponse.parse(data);
                            if (bulletinInfoResponse != null) {
                                if (requestListener != null) {
                                    requestListener.onServerResponse(bulletinInfoResponse);
                                }
                            }
                        } catch (Exception e) {
                            ULog.e("requestRedDotAndPopup parse data exception: " + ThrowableExt.stackTraceToString(e));
                        }
                    } else {
                        ULog.e("requestRedDotAndPopup response.body() is null!");
                    }
                }
            });

        } catch (Exception e) {
            isRequesting = false;
            ULog.e("requestRedDotAndPopup exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * Always sends code and type, then adds optional parameters named in the matching targets'
     * paramList. The "language" entry is sent as "lang". Language and server are left out when
     * empty. Each target whose type matches adds its parameters again.
     */
    private void buildRequestRedDotInfoParams(HttpUrl.Builder builder) {
        builder.addQueryParameter("code", BulletinConfigManager.getBulletinConfig().appCode)
                .addQueryParameter("type", String.valueOf(type));
        for (BulletinTarget target : BulletinConfigManager.getBulletinConfig().bulletinList) {
            if (target.type == type) {
                for (String param : target.paramList) {
                    if ("channel".equals(param)) {
                        builder.addQueryParameter("channel", String.valueOf(BulletinSdk.channel));
                    }
                    if ("subChannel".equals(param)) {
                        builder.addQueryParameter("subChannel", String.valueOf(BulletinSdk.subChannel));
                    }
                    if ("platform".equals(param)) {
                        builder.addQueryParameter("platform", "Android");
                    }
                    if ("language".equals(param)) {
                        if (!TextUtils.isEmpty(BulletinSdk.language)) {
                            builder.addQueryParameter("lang", BulletinSdk.language);
                        }
                    }
                    if ("server".equals(param)) {
                        if (!TextUtils.isEmpty(BulletinSdk.server)) {
                            builder.addQueryParameter("server", BulletinSdk.server);
                        }
                    }
                }
            }
        }
    }

}
