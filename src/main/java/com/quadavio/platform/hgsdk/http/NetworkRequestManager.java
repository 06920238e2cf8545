/*
 * Sends JSON POST and plain GET requests through NetworkService and turns each reply into an
 * HGSDKCallback result. Replies arrive as a Message to a main-looper Handler. Each handler records
 * the response code and message as temporary event properties, then sends success to
 * handleGetSuccess or handlePostSuccess and other codes straight to the callback. When a converted
 * POST body has status 1, the captcha in its data goes to GT4VerifyManager, its result is added to
 * the request body, and the same request is posted again to the URL from the response. The
 * singleton's request fields hold the most recent POST so that retry can reuse its body and
 * handler.
 */
package com.quadavio.platform.hgsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKCaptchaCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.http.convert.HGResponseDataConverter;
import com.quadavio.platform.hgsdk.http.convert.IResponseDataConverter;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequestManager {

    /**
     * Created eagerly at class load, so the lock in getInstance guards only a read of this field.
     */
    private static NetworkRequestManager s_Instance = new NetworkRequestManager();
    private static String TAG = "NetworkRequestManager";

    private NetworkRequestPostHandler networkRequestPostHandler;
    private NetworkRequestGetHandler networkRequestGetHandler;

    /**
     * Body and handler of the latest POST. handlePostSuccess reads both, and the POST handler
     * resets them to its own request before calling it.
     */
    private JSONObject requestJsonObject;
    /**
     * URL of the most recent GET; each sendGetRequest overwrites it along with its handler.
     */
    private String requestGetUrl;

    /**
     * Keys read from reply JSON: STATUS and DATA in GET replies, MSG for event logging, and
     * CAPTCHA in status-1 data and in the retried request body.
     */
    public static final String STATUS = "status";
    public static final String MSG = "msg";
    public static final String DATA = "data";
    public static final String CAPTCHA = "captcha";

    public static synchronized NetworkRequestManager getInstance() {
        return s_Instance;
    }

    private void log(final String msg) {
        ULog.i(TAG, msg);
    }

    private void error(final String msg, final Throwable t) {
        ULog.e(TAG, msg, t);
    }

    /**
     * Post request
     */
    public void sendPostRequest(Context context, JSONObject jsonObject, String URL, HGSDKCallback callback) {
        // Uses HGResponseDataConverter to unpack the server body when the caller supplies no
        // converter.
        sendPostRequest(context, jsonObject, URL, callback, new HGResponseDataConverter());
    }

    /**
     * Post request
     */
    public void sendPostRequest(Context context, JSONObject jsonObject, String URL, HGSDKCallback callback, IResponseDataConverter converter) {
        // These fields are overwritten by every call. A captcha retry in handlePostSuccess resends
        // the body and handler of the request whose response raised the captcha. The caller's
        // JSONObject is kept by reference, not copied.
        networkRequestPostHandler = new NetworkRequestPostHandler(context, converter, callback);
        networkRequestPostHandler.mRequestJson = jsonObject;
        this.requestJsonObject = jsonObject;
        // NetworkService answers by posting a Message to this handler, which runs on the main
        // looper; handleMessage decides what each code means.
        NetworkService.getInstance().Post(requestJsonObject, URL, networkRequestPostHandler);
    }

    /**
     * Get request
     */
    public void sendGetRequest(Context context, String URL, HGSDKCallback callback) {
        networkRequestGetHandler = new NetworkRequestGetHandler(context, callback);
        requestGetUrl = URL;
        // The reply reaches NetworkRequestGetHandler on the main looper; GET replies are not
        // passed through a converter.
        NetworkService.getInstance().Get(requestGetUrl, networkRequestGetHandler);
    }

    /**
     * Handle Get result
     */
    private void handleGetSuccess(HGSDKCallback callback, String response) {
        // A null callback skips parsing entirely. The reply must be a JSON object with an integer
        // status, and when status is 1 its data must also parse as JSON. Otherwise the catch
        // reports 200 with an empty string. Either status passes the raw reply text with code 0,
        // leaving interpretation to the caller.
        if (null != callback) {
            try {
                JSONObject jsonObject;
                jsonObject = new JSONObject(response);
                if (1 == jsonObject.getInt(STATUS)) {
                    jsonObject = new JSONObject(jsonObject.getString(DATA));
                    callback.result(0, response);
                } else {
                    callback.result(0, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.result(200, "");
                }
            }
        }
    }

    /**
     * Handle Post result
     */
    private void handlePostSuccess(HGSDKCallback callback, String response, IResponseDataConverter converter) {
        // Snapshots the shared fields at entry because the captcha callbacks run later, and a
        // newer sendPostRequest may overwrite the fields before then.
        final JSONObject requestBody = requestJsonObject;
        final NetworkRequestPostHandler postHandler = networkRequestPostHandler;
        if (null != callback) {
            try {
                // The success payload wraps the exchange: url is where the request went, and body
                // is the raw server reply that the converter turns into status and data.
                JSONObject jsonObject = new JSONObject(response);
                String url = jsonObject.getString("url");
                // Global event properties are read here and written back once the branch below has
                // run.
                HashMap<String, Object> tempProperty = EventLogManager.getInstance().getGlobalProperty();
                Utils.ResponseData data = converter.convert(jsonObject.getString("body"));
                if (data != null) {
                    // Status 1 marks a captcha challenge: data must be JSON holding a captcha
                    // string, which is passed to requestVerifyOnUI. Any other status hands the raw
                    // body to the callback with code 0.
                    if (1 == data.status) {
                        JSONObject dataJson = new JSONObject(data.data);
                        HGSDKCaptchaCallback captchaCallback;
                        // Only HGSDKCaptchaCallback callers get the captcha lifecycle hooks; plain
                        // callbacks see result codes only.
                        if (callback instanceof HGSDKCaptchaCallback) {
                            captchaCallback = (HGSDKCaptchaCallback) callback;
                        } else {
                            captchaCallback = null;
                        }
                        EventProperty.obtain("hg_c_manMachineVerify_start").loginModelAndLoginType().track();
                        if (captchaCallback != null) {
                            captchaCallback.onBeforeCaptchaStart(url, data.status, data.data);
                        }
                        GT4VerifyManager.getInstance().requestVerifyOnUI(dataJson.getString(CAPTCHA), new GT4VerifyManager.GT4VerifyCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                EventProperty.obtain("hg_c_manMachineVerify_end")
                                        .loginModelAndLoginType()
                                        .channelCode(0)
                                        .channelMsg(result)
                                        .track(true);
                                log("GT4VerifyManager onSuccess:" + result);
                                try {
                                    // The verifier's result must itself be JSON, or code 200 is
                                    // reported. It is stored under captcha in the snapshotted body
                                    // object, which is the caller's own JSONObject.
                                    requestBody.put(CAPTCHA, new JSONObject(result));
                                    if (captchaCallback != null) {
                                        // The hook gets a copy rebuilt from the body's text, so
                                        // edits to it do not reach the resent request.
                                        captchaCallback.onBeforeRetryRequest(url, new JSONObject(requestBody.toString()));
                                    }
                                    // Reposting with the same handler sends the reply back through
                                    // handleMessage into handlePostSuccess, so another status-1
                                    // reply starts another captcha round.
                                    NetworkService.getInstance().Post(requestBody, url, postHandler);
                                } catch (JSONException e) {
                                    callback.result(200, "");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onClose() {
                                EventProperty.obtain("hg_c_manMachineVerify_end")
                                        .loginModelAndLoginType()
                                        .channelCode(200100)
                                        .channelMsg("onClose")
                                        .track(true);
                                log("GT4VerifyManager onClose:");
                                // Closing the challenge ends the request without a retry: captcha
                                // callers get onCaptchaCanceled, and plain callbacks get code
                                // 200100 with an empty string.
                                if (captchaCallback != null) {
                                    captchaCallback.onCaptchaCanceled();
                                } else {
                                    callback.result(200100, "");
                                }
                            }

                            @Override
                            public void onFailed() {
                                EventProperty.obtain("hg_c_manMachineVerify_end")
                                        .loginModelAndLoginType()
                                        .channelCode(200100)
                                        .channelMsg("onFailed")
                                        .track(true);
                                log("GT4VerifyManager onFailed:");
                                // Failure mirrors onClose, using the onCaptchaFailed hook or the
                                // same 200100 code for plain callbacks.
                                if (captchaCallback != null) {
                                    captchaCallback.onCaptchaFailed("onFailed");
                                } else {
                                    callback.result(200100, "");
                                }
                            }
                        });
                    } else {
                        callback.result(0, jsonObject.getString("body"));
                    }
                } else {
                    // A null conversion is reported like a parse failure, as 200 with an empty
                    // string.
                    callback.result(200, "");
                }
                EventLogManager.getInstance().setGlobalProperty(tempProperty);
            } catch (JSONException e) {
                // A missing url or body, a non-object reply, or bad captcha data all land here,
                // and the global property write-back above is then skipped.
                error("handlePostSuccess JSONException", e);
                callback.result(200, "");
            }
        }
    }


    /**
     * Receives POST outcomes on the main looper and keeps what handlePostSuccess needs for a
     * captcha retry: callback, converter and request body. The Context is held weakly, and once it
     * is collected every message is dropped without calling the callback.
     */
    private static class NetworkRequestPostHandler extends Handler {
        private WeakReference<Context> mContext;
        private HGSDKCallback mCallBack;
        private IResponseDataConverter mConverter;
        /**
         * Set by sendPostRequest after construction. Because the retry posts this same object, it
         * also gains the captcha field.
         */
        private JSONObject mRequestJson;

        public NetworkRequestPostHandler(Context context, IResponseDataConverter converter, HGSDKCallback callBack) {
            super(Looper.getMainLooper());
            this.mContext = new WeakReference<>(context);
            this.mConverter = converter;
            this.mCallBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            Context curContext = this.mContext.get();
            HashMap<String, Object> hashMap = new HashMap<>();
            if (curContext != null && msg != null) {
                // Every delivered code is stored in the shared SDKConst.HTTP_CODE before any
                // branching.
                SDKConst.HTTP_CODE = msg.what;
                //当发生错误时，即保存错误数据
                if (msg.what == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
                    EventLogManager.getInstance().putApiProperty("hg_s_code", msg.what);
                    EventLogManager.getInstance().putApiProperty("hg_s_msg", msg.obj);
                }
                // Temp properties record code 0 as 200 with the msg from the nested body, and code
                // 1 as fail. Any other code is recorded as itself with msg.obj; for example, what
                // 5 gives code "5" and msg.obj as the message.
                if (msg.what == 0) {
                    hashMap.put("hg_s_code", "200");
                    try {
                        // msg.obj must be a JSON string whose body field is itself JSON text. If
                        // either parse fails or msg is absent, hg_s_msg is left out, but the
                        // success path below still runs.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        JSONObject bodyObject = new JSONObject(jsonObject.getString("body"));
                        hashMap.put("hg_s_msg", bodyObject.get(MSG));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1) {
                    hashMap.put("hg_s_code", "1");
                    hashMap.put("hg_s_msg", "fail");
                } else {
                    hashMap.put("hg_s_code", String.valueOf(msg.what));
                    hashMap.put("hg_s_msg", msg.obj);
                }

                EventLogManager.getInstance().setTempProperty(hashMap);
                switch (msg.what) {
                    case 0:
                        // callback
                        NetworkRequestManager.getInstance().requestJsonObject = mRequestJson;
                        NetworkRequestManager.getInstance().networkRequestPostHandler = this;
                        NetworkRequestManager.getInstance().handlePostSuccess(mCallBack, (String) msg.obj, mConverter);
                        break;
                    case 1:
                        if (mCallBack != null) {
                            // For code 1, msg.obj carries an Integer, which becomes the result
                            // code.
                            mCallBack.result((Integer) msg.obj, "");
                        }
                        break;
                    default:
                        if (mCallBack != null) {
                            // Other codes pass msg.obj as text, so it must be a String or null
                            // here.
                            mCallBack.result(msg.what, (String) msg.obj);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Same flow as the POST handler without captcha support: msg is read from the top level of the
     * reply, and success goes to handleGetSuccess.
     */
    private static class NetworkRequestGetHandler extends Handler {
        private WeakReference<Context> mContext;
        private HGSDKCallback mCallBack;

        public NetworkRequestGetHandler(Context context, HGSDKCallback callBack) {
            super(Looper.getMainLooper());
            this.mContext = new WeakReference<>(context);
            this.mCallBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            Context curContext = this.mContext.get();
            HashMap<String, Object> hashMap = new HashMap<>();
            if (curContext != null && msg != null) {
                SDKConst.HTTP_CODE = msg.what;
                //当发生错误时，即保存错误数据
                if (msg.what == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
                    EventLogManager.getInstance().putApiProperty("hg_s_code", msg.what);
                    EventLogManager.getInstance().putApiProperty("hg_s_msg", msg.obj);
                }
                if (msg.what == 0) {
                    hashMap.put("hg_s_code", "200");
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // A missing msg key or a non-JSON reply only leaves hg_s_msg unset; the
                        // callback is still reached.
                        hashMap.put("hg_s_msg", jsonObject.get(MSG));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1) {
                    hashMap.put("hg_s_code", "1");
                    hashMap.put("hg_s_msg", "fail");
                } else {
                    hashMap.put("hg_s_code", String.valueOf(msg.what));
                    hashMap.put("hg_s_msg", msg.obj);
                }
                EventLogManager.getInstance().setTempProperty(hashMap);
                switch (msg.what) {
                    case 0:
                        // callback
                        NetworkRequestManager.getInstance().handleGetSuccess(mCallBack, (String) msg.obj);
                        break;
                    case 1:
                        if (mCallBack != null) {
                            // As with POST, code 1 carries an Integer in msg.obj.
                            mCallBack.result((Integer) msg.obj, "");
                        }
                        break;
                    default:
                        if (mCallBack != null) {
                            mCallBack.result(msg.what, (String) msg.obj);
                        }
                        break;
                }
            }
        }
    }

}
