/*
 * Sends the SDK's account and login requests to the remote server and turns each reply into an
 * integer status and message on an HGSDKCallback, where 0 means success. Most calls go through
 * ApiCallTracker, which builds start and end events from the given lambdas and routes the outcome
 * to one of three NewApiListener methods. The rest use NetworkRequestManager and parse the raw
 * (status, response) pair here: transport status 0 means the server envelope is read with
 * Utils.getResponseFromJson, 100000 is passed on with the raw response, and any other status reads
 * the envelope from the reply's "body" field. The token calls store the token and device token in
 * UserConfig before reporting 0. Many other calls read that stored token, so they depend on an
 * earlier successful login.
 */
package com.quadavio.platform.hgsdk.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKNetworkRequestCallback;
import com.quadavio.platform.hgsdk.config.HGConfig;
import com.quadavio.platform.hgsdk.config.ServerTimeToolV2;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.http.NetworkService;
import com.quadavio.platform.hgsdk.http.business.ApiCallTracker;
import com.quadavio.platform.hgsdk.http.business.ApiOutcome;
import com.quadavio.platform.hgsdk.http.business.NewApiListener;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, only static key names. The token, app code and other session values are
 * read from UserConfig, SDKConfig and HGConfig at the moment each call runs, so one shared
 * instance can serve every caller.
 */
public class LoginAction {
    /**
     * JSON field names shared by the request bodies and reply parsing. KEY_TOKEN is both sent and
     * read back from login replies, so renaming one of these changes the server contract.
     */
    private static final String KEY_AUTH_CODE = "authCode";
    private static final String KEY_PROCESS_ID = "processId";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_APP_CODE = "appCode";
    private static final String KEY_ONE_LOGIN_APP_ID = "oneLoginAppId";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CODE = "code";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";

    /**
     * Field of a failed reply's JSON that holds the server envelope as a string; every branch for
     * a non-zero status other than 100000 unwraps it to find the server message.
     */
    public static final String KEY_BODY = "body";

    /**
     * Private so that the only instance is the one Holder creates.
     */
    private LoginAction(){}

    public static LoginAction getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * The JVM initializes this nested class once, on the first getInstance call, so concurrent
     * first callers all receive the same instance without explicit locking.
     */
    private static class Holder{
        private static final LoginAction INSTANCE = new LoginAction();
    }

    /**
     * Reports 0 with an empty message on success and forwards the status and message unchanged for
     * business or network errors. No reply data reaches the caller, and type goes into the body
     * exactly as given.
     */
    public void sendPhoneCode(Context context,
                              String phoneNumber,
                              final int type,
                              final HGSDKCallback hgCallback){
        // On Android, JSONObject.put with a null value removes the key, so a null phoneNumber
        // produces a body without a phone field rather than a failure here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PHONE,phoneNumber);
            jsonObject.put(KEY_TYPE,type);
        }catch (JSONException e){
        }
        // The base URL is read on every call, so a change to the remote URL applies to the next
        // request without rebuilding this object.
        String url = SDKConst.UrlInfo.getRemoteUrl()+ SDKConst.UrlInfo.getSendPhoneCodePath();

        // The first list supplies the start event and the second maps the call's ApiOutcome to the
        // end event; here the outcome is ignored and both events only carry the current page and
        // sendType 1.
        ApiCallTracker tracker = new ApiCallTracker(
                Collections.singletonList(() -> EventProperty.obtain("hg_c_sendPhoneCode_start").
                        page(EventPageTracker.getCurrentPage()).sendType(1)),
                Collections.singletonList((apiOutcome) -> EventProperty.obtain("hg_c_sendPhoneCode_end").
                        page(EventPageTracker.getCurrentPage()).sendType(1)),
                new NewApiListener(){

                    @Override
                    public void onSuccess(JSONObject data) {
                        hgCallback.result(0,"");
                    }

                    @Override
                    public void onBizError(int status, JSONObject data, String msg) {
                        hgCallback.result(status, msg);
                    }

                    @Override
                    public void onNetworkError(int status, String msg) {
                        hgCallback.result(status, msg);
                    }
                }
                );
        // This method reports nothing to hgCallback itself; every result reaches the caller
        // through the listener above.
        tracker.post(context,url,jsonObject);
    }

    /**
     * 手机号获取token
     */
    public void tokenByPhoneCode(Context context,String phoneNumber ,String code, final HGSDKCallback hgCallback) {
        // Besides the phone and code, the body carries a fixed "from" of 0 and the app code,
        // matching the one-tap login body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PHONE, phoneNumber);
            jsonObject.put(KEY_CODE, code);
            jsonObject.put("from", 0);
            jsonObject.put(KEY_APP_CODE, SDKConfig.getInstance().getAppCode());
        }catch (Exception e){
        }

        String url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getTokenByPhoneCodePath();
        ApiCallTracker tracker = new ApiCallTracker(
                Collections.singletonList(() -> EventProperty.obtain("hg_c_getToken_start").loginModelAndLoginType()),
                Collections.singletonList((apiOutcome)-> EventProperty.obtain("hg_c_getToken_end").loginModelAndLoginType()),
                new NewApiListener(){
                    @Override
                    public void onSuccess(JSONObject data) {
                        // optString returns an empty string for a missing key, so the isEmpty test
                        // rejects both a missing and an empty token. For example, a success reply
                        // of {"token":""} yields result(200, "") and stores nothing.
                        if (data != null && !TextUtils.isEmpty(data.optString(KEY_TOKEN))) {
                            // Both values are stored before the callback runs, so a caller
                            // reacting to 0 can already read them from UserConfig. A reply without
                            // a device token stores an empty string.
                            UserConfig.getInstance().setToken(data.optString(KEY_TOKEN), true);
                            UserConfig.getInstance().setDeviceToken(data.optString(KEY_DEVICE_TOKEN));
                            hgCallback.result(0, "");
                        }else {
                            // 200 is the generic failure code used throughout this class when a
                            // reply arrived but carried nothing usable.
                            hgCallback.result(200, "");
                        }
                    }

                    @Override
                    public void onBizError(int status, JSONObject data, String msg) {
                        hgCallback.result(status,msg);
                    }

                    @Override
                    public void onNetworkError(int status, String msg) {
                        hgCallback.result(status,msg);
                    }
                }
        );
        tracker.post(context,url,jsonObject);

    }

    /**
     * 手机号获取token
     */
    public void tokenByPhonePassword(Context context,String phoneNumber,String password,final HGSDKCallback hgsdkCallback){
        // Unlike the phone-code and one-tap bodies, this body carries no app code; it has only the
        // phone, password and a "from" of 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PHONE,phoneNumber);
            jsonObject.put(KEY_PASSWORD,password);
            jsonObject.put("from", 0);
        }catch (Exception e){
        }

        String url = SDKConst.UrlInfo.getRemoteUrl()+ SDKConst.UrlInfo.getTokenByPhonePasswordPath();
        ApiCallTracker tracker = new ApiCallTracker(
                Collections.singletonList(() -> EventProperty.obtain("hg_c_getToken_start").loginModelAndLoginType()),
                Collections.singletonList((apiOutcome) -> EventProperty.obtain("hg_c_getToken_end").loginModelAndLoginType()),
                new NewApiListener(){

                    @Override
                    public void onSuccess(JSONObject data) {
                        // Same acceptance rule as the phone-code login: a non-empty token must be
                        // present, otherwise the caller gets 200 even though the request
                        // succeeded.
                        if (data != null && !TextUtils.isEmpty(data.optString(KEY_TOKEN))) {
                            UserConfig.getInstance().setToken(data.optString(KEY_TOKEN), true);
                            UserConfig.getInstance().setDeviceToken(data.optString(KEY_DEVICE_TOKEN));
                            hgsdkCallback.result(0, "");
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }

                    @Override
                    public void onBizError(int status, JSONObject data, String msg) {
                        hgsdkCallback.result(status,msg);
                    }

                    @Override
                    public void onNetworkError(int status, String msg) {
                        hgsdkCallback.result(status,msg);
                    }
                }
                );
        tracker.post(context,url,jsonObject);


    }

    /**
     * 一键登陆获取token
     * @param processId 一键登陆Id
     * @param uToken 一键登陆Token
     * @param authCode 授权码
     * @param hgsdkCallback 返回回调
     */
    public void tokenByOneLogin(String callFrom,Context context,  String processId, String uToken, String authCode, final HGSDKCallback hgsdkCallback) {
        // callFrom is used only in this log line, to show which caller started the one-tap
        // exchange.
        log("tokenByOneLogin callFrom:" + callFrom);
        JSONObject jsonObject = new JSONObject();
        try {
            // Any exception while building the body, including one thrown while reading the app
            // config, is caught, and the request is still posted with whatever fields were added
            // before it.
            jsonObject.put(KEY_ONE_LOGIN_APP_ID, HGConfig.INSTANCE.getAppConfig().getOneLoginAppId());
            jsonObject.put(KEY_PROCESS_ID, processId);
            jsonObject.put(KEY_TOKEN, uToken);
            jsonObject.put(KEY_AUTH_CODE, authCode);
            jsonObject.put(KEY_APP_CODE, SDKConfig.getInstance().getAppCode());
            jsonObject.put("from", 0);
        }catch (Exception e){
        }

        // The end event is the same hg_c_getToken_end used by the phone logins, so those events do
        // not tell the three login paths apart by name.
        String url = SDKConst.UrlInfo.getRemoteUrl()+ SDKConst.UrlInfo.getTokenByOneLoginPath();
        ApiCallTracker tracker = new ApiCallTracker(
                Collections.singletonList(() -> EventProperty.obtain("hg_c_getToken_start").loginModelAndLoginType()),
                Collections.singletonList((apiOutcome) -> EventProperty.obtain("hg_c_getToken_end").loginModelAndLoginType()),
                new NewApiListener(){
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Shares the token-storage rule of the other two token calls: store the
                        // token, then the device token, then report 0; an empty token becomes 200.
                        if (data != null && !TextUtils.isEmpty(data.optString(KEY_TOKEN))) {
                            UserConfig.getInstance().setToken(data.optString(KEY_TOKEN), true);
                            UserConfig.getInstance().setDeviceToken(data.optString(KEY_DEVICE_TOKEN));
                            hgsdkCallback.result(0, "");
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }

                    @Override
                    public void onBizError(int status, JSONObject data, String msg) {
                        hgsdkCallback.result(status, msg);
                    }

                    @Override
                    public void onNetworkError(int status, String msg) {
                        hgsdkCallback.result(status, msg);
                    }
                }
                );
        tracker.post(context,url,jsonObject);

    }

    /**
     * Uses NetworkRequestManager directly, so no start or end events are sent, and both the server
     * envelope and the error body are decoded in the callback below.
     */
    public void getDeviceToken(Context context,String token,String code ,final HGSDKCallback hgsdkCallback) {
        // The request is sent from inside this try, so a JSONException while building the body
        // reports 200 and nothing is posted.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_TOKEN, token);
            jsonObject.put(KEY_CODE, code);
            jsonObject.put(KEY_APP_CODE, SDKConfig.getInstance().getAppCode());
            String url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getDeviceTokenByPhonePath();
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, url, new HGSDKCallback() {
                @Override
                public void result(int status, String response) {
                    // Transport status 0 only means a reply arrived; the server's own status
                    // inside the envelope still decides success.
                    if (status == 0){
                        Utils.ResponseData responseData = Utils.getResponseFromJson(response);
                        if (responseData != null){
                            // Success requires envelope status 0 and a non-empty data string. Only
                            // then is the device token stored and persisted through
                            // updateUserDeviceToken, in that order, before 0 is reported.
                            if (responseData.getStatus() == 0){
                                if (!TextUtils.isEmpty(responseData.getData())){
                                    try {
                                        // This local shadows the request body of the outer method;
                                        // it holds the parsed data string of the reply.
                                        JSONObject jsonObject = new JSONObject(responseData.getData());
                                        UserConfig.getInstance().setDeviceToken(jsonObject.optString(KEY_DEVICE_TOKEN));
                                        UserConfig.getInstance().updateUserDeviceToken(context);
                                        hgsdkCallback.result(0, "");
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                        hgsdkCallback.result(200, "");
                                    }
                                }else {
                                    hgsdkCallback.result(200, "");
                                }
                            }else {
                                // A non-zero envelope status is forwarded with the server message,
                                // so the caller sees server codes unchanged.
                                hgsdkCallback.result(responseData.getStatus(), responseData.getMsg());
                            }
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }else if (status == 100000){
                        // The raw response string is passed on as the message, with no parsing.
                        hgsdkCallback.result(100000, response);
                    }else {
                        // For other transport statuses, envelope status 3 is remapped to 200101
                        // and any other envelope keeps the transport status. For example, an
                        // envelope of status 3 and msg "x" gives (200101, "x"), while an envelope
                        // of status 5 under transport status 403 gives (403, msg).
                        String message = "";
                        try {
                            JSONObject errObj = new JSONObject(response);
                            Utils.ResponseData data = Utils.getResponseFromJson(errObj.getString(KEY_BODY));
                            if (data != null){
                                if (data.getStatus() == 3){
                                    hgsdkCallback.result(200101, data.getMsg());
                                }else {
                                    hgsdkCallback.result(status, data.getMsg());
                                }
                            }else {
                                hgsdkCallback.result(200, "");
                            }

                        } catch (JSONException e) {
                            // This is reached when the reply is not JSON or has no body field,
                            // since getString throws on a missing key; the caller gets the
                            // transport status with an empty message.
                            e.printStackTrace();
                            hgsdkCallback.result(status, message);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgsdkCallback.result(200, "");
        }
    }

    /**
     * The start event is tracked before the request, and the end event is tracked first on every
     * reply, with the transport status, before the reply is mapped for the caller.
     */
    public void cancelUnbind(Context context,final HGSDKCallback hgsdkCallback) {
        EventProperty.obtain("hg_c_cancelUnbindGrant_start").loginModelAndLoginType().track();
        try {
            JSONObject jsonObject = new JSONObject();
            // The rebind request uses the token stored in UserConfig, so it only identifies the
            // user after a login has stored one.
            jsonObject.put(KEY_TOKEN, UserConfig.getInstance().getToken());
            jsonObject.put(KEY_APP_CODE, SDKConfig.getInstance().getAppCode());
            String url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getRebindPath();
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, url, new HGSDKCallback() {
                @Override
                public void result(int status, String response) {
                    EventProperty.obtain("hg_c_cancelUnbindGrant_end").loginModelAndLoginType().serverStatus(status).track();
                    if (status == 0){
                        Utils.ResponseData responseData = Utils.getResponseFromJson(response);
                        if (responseData != null){
                            if (responseData.getStatus() == 0){
                                hgsdkCallback.result(0, "");
                            }else {
                                hgsdkCallback.result(responseData.getStatus(), responseData.getMsg());
                            }
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }else if (status == 100000){
                        hgsdkCallback.result(100000, response);
                    }else {
                        // Any failure while unwrapping the error body is swallowed, leaving the
                        // message empty, so the caller always receives the transport status.
                        String message = "";
                        try {
                            JSONObject errObj = new JSONObject(response);
                            Utils.ResponseData data = Utils.getResponseFromJson(errObj.getString(KEY_BODY));
                            if (data != null){
                                message = data.getMsg();
                            }
                        }catch (Throwable throwable) {

                        }
                        hgsdkCallback.result(status, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgsdkCallback.result(200, "");
        }
    }

    /**
     * Unlike the other calls, this one sends the token passed in rather than the one in
     * UserConfig, and it stores or clears nothing locally.
     */
    public void logout(Context context,final String token, final HGSDKCallback hgsdkCallback){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_TOKEN, token);
            String url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getLogoutPath();
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, url, new HGSDKCallback() {
                @Override
                public void result(int status, String response) {
                    if (status == 0){
                        try {
                            JSONObject responseData = new JSONObject(response);
                            // The reply is parsed with plain JSONObject rather than Utils; a
                            // missing "status" throws and the caller gets 200.
                            int statusCode = responseData.getInt("status");
                            if (statusCode == 0){

                                hgsdkCallback.result(0, "");
                            }else {
                                // A non-zero status with no "msg" field also throws, which turns a
                                // server error into the generic 200.
                                hgsdkCallback.result(responseData.getInt("status"),responseData.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hgsdkCallback.result(200, "");
                        }
                    }else if (status == 401){
                        // an already invalid token counts as logged out
                        hgsdkCallback.result(0, "");
                    }else if (status == 100000){
                        hgsdkCallback.result(100000, response);
                    }else {
                        // Error bodies are unwrapped as in the other calls; an unreadable body
                        // still reports the transport status, with an empty message.
                        String message = "";
                        try {
                            JSONObject errObj = new JSONObject(response);
                            Utils.ResponseData data = Utils.getResponseFromJson(errObj.getString(KEY_BODY));
                            if (data != null){
                                message = data.getMsg();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        hgsdkCallback.result(status, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgsdkCallback.result(200, "");
        }
    }

    /**
     * Maps replies the same way as cancelUnbind but tracks no events. Both catches take any
     * Exception, so any failure while building the body reports 200.
     */
    public void cancelDeleteAccount(Context context,final HGSDKCallback hgsdkCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // As with the rebind request, the stored UserConfig token is what identifies the
            // account to the server.
            jsonObject.put(KEY_TOKEN, UserConfig.getInstance().getToken());
            String url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getReactivatePath();
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, url, new HGSDKCallback() {
                @Override
                public void result(int status, String response) {
                    if (status == 0){
                        Utils.ResponseData responseData = Utils.getResponseFromJson(response);
                        if (responseData != null){
                            if (responseData.getStatus() == 0){
                                hgsdkCallback.result(0, "");
                            }else {
                                hgsdkCallback.result(responseData.getStatus(), responseData.getMsg());
                            }
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }else if (status == 100000){
                        hgsdkCallback.result(100000, response);
                    }else {
                        String message = "";
                        try {
                            JSONObject errObj = new JSONObject(response);
                            Utils.ResponseData data = Utils.getResponseFromJson(errObj.getString(KEY_BODY));
                            if (data != null){
                                message = data.getMsg();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hgsdkCallback.result(status, message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hgsdkCallback.result(200, "");
        }
    }

    /**
     * Both helpers tag log output with the class name so the SDK's login traffic can be filtered
     * in the log.
     */
    private void log(String msg){
        ULog.i("LoginAction",msg);
    }
    private void error(String msg,Throwable throwable){
        ULog.e("LoginAction",msg,throwable);
    }

    /**
     * Every outcome is remapped into 400005, 400006 or 400007, so the caller never sees raw
     * transport or envelope statuses. The raw reply is logged before mapping.
     */
    public void bindTestDevice(Context context,HGSDKCallback callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_APP_CODE, SDKConfig.getInstance().getAppCode());
            jsonObject.put(KEY_TOKEN, UserConfig.getInstance().getToken());
        }catch (JSONException e){

        }
        String url = SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getTestDeviceBindPath();
        log("bindTestDevice api start");
        NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, url, (status, response) -> {
            log("bindTestDevice api end code:"+status+" msg:"+response);
            // Stays null when the reply cannot be parsed, which the steps below turn into an
            // envelope status of -1.
            Utils.ResponseData responseData = null;
            if (status == 0){
                responseData = Utils.getResponseFromJson(response);

            }else {
                try {
                    JSONObject errObj = new JSONObject(response);
                    // optString returns an empty string for a missing body field, so only a reply
                    // that is not JSON at all throws here, and that error is ignored.
                    responseData = Utils.getResponseFromJson(errObj.optString(KEY_BODY));
                }
                catch (Throwable ignore) {
                }
            }

            // -1 marks "no envelope" and is never a real server status in this mapping; msg stays
            // empty in that case.
            int statusCode = -1;
            String msg = "";
            if (responseData != null) {
                statusCode = responseData.getStatus();
                msg = responseData.getMsg();
                responseData.getData();
            }

            // With transport status 0: no envelope gives 400007 with the localized request-failed
            // text (msg is empty here, so the text stands alone), envelope 0 gives 400005, and any
            // other envelope gives 400006 with the server message.
            if (status == 0) {
                if (statusCode == -1) {
                    callback.result(400007,
                            HGResource.getString(context, "hg_platform_request_failed_error_code") + msg);
                } else if (statusCode == 0) {
                    callback.result(400005, "");
                } else {
                    callback.result(400006, msg);
                }
            } else if (status == 100000) {
                // The network-error text is followed directly by the raw response string.
                callback.result(400007, HGResource.getString(context, "hg_platform_network_error") + response);
            } else{
                // For other transport statuses only envelope status 3 keeps the server message;
                // otherwise the request-failed text is followed by the transport status, so a 500
                // shows that text followed by "500".
                if (statusCode == 3) {
                    callback.result(400006,msg);
                }else {
                    callback.result(400007,
                            HGResource.getString(context, "hg_platform_request_failed_error_code") + status);
                }
            }
        });
    }

    /**
     * Sends the stored token with the name and ID card number. On success the reply data is passed
     * back as a JSON string in the message slot, so the caller must parse it; an empty message
     * means no data came back.
     */
    public void authenticate(Context context,String name,String idCardNum, final HGSDKCallback hgsdkCallback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TOKEN,UserConfig.getInstance().getToken());
            jsonObject.put("name",name);
            jsonObject.put("idCardNum",idCardNum);

        }catch (JSONException e){

        }
        String url = SDKConst.UrlInfo.getRemoteUrl()+SDKConst.UrlInfo.getAuthenticatePath();

        ApiCallTracker tracker = new ApiCallTracker(
                Collections.singletonList(() -> EventProperty.obtain("hg_c_authenticate_start").loginModelAndLoginType()),
                Collections.singletonList((apiOutcome)-> {
                    // Stays false unless the outcome is a Success with a non-null object, and
                    // optBoolean also returns false when "isMinor" is missing, so the end event
                    // reports false for any error.
                    boolean isMinor = false;
                    JSONObject data = null;
                    if(apiOutcome instanceof ApiOutcome.Success && (data = ((ApiOutcome.Success) apiOutcome).getJsonObject()) != null){
                        isMinor = data.optBoolean("isMinor");
                    }
                    return EventProperty.obtain("hg_c_authenticate_end").loginModelAndLoginType().add("is_minor",isMinor);
                }),
                new NewApiListener(){
                    @Override
                    public void onSuccess(JSONObject data) {
                        hgsdkCallback.result(0,data!=null? data.toString() : "");
                    }

                    @Override
                    public void onBizError(int status, JSONObject data, String msg) {
                        hgsdkCallback.result(status,msg);
                    }

                    @Override
                    public void onNetworkError(int status, String msg) {
                        hgsdkCallback.result(status,msg);
                    }
                }
                );
        tracker.post(context,url,jsonObject);

    }

    /**
     * Posted through NetworkService with empty callbacks, so no result reaches any caller and
     * failures are silent. sdkState is sent as the "type" field.
     */
    public void loginOut(int sdkState){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_TOKEN,UserConfig.getInstance().getToken());
            jsonObject.put(KEY_APP_CODE, SDKConfig.getInstance().getAppCode());
            jsonObject.put(KEY_TYPE,sdkState);
            NetworkService.getInstance().Post(jsonObject, SDKConst.UrlInfo.getRemoteUrl()+SDKConst.UrlInfo.getLoginoutPath(), new HGSDKNetworkRequestCallback() {

                @Override
                public void Success(String response) {
                }

                @Override
                public void Failed(int status) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateAgreement(Context context,final HGSDKCallback hgsdkCallback){
        try {
            // The start event is tracked inside the try before the body is built, so it is
            // recorded even when building the body fails and 200 is reported.
            EventProperty.obtain("hg_c_updateAgreement_start").loginModelAndLoginType().track();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_TOKEN, UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getUpdateAgreementPath(), new HGSDKCallback() {
                @Override
                public void result(int status, String response) {
                    // The end event records the transport status as both serverCode and
                    // serverStatus and the raw response as serverMsg, before any parsing.
                    EventProperty.obtain("hg_c_updateAgreement_end").loginModelAndLoginType().serverCode(status).serverMsg(response).serverStatus(status).track();
                    if (status == 0){
                        Utils.ResponseData responseData = Utils.getResponseFromJson(response);
                        if (responseData != null){
                            if (responseData.getStatus() == 0){
                                hgsdkCallback.result(0, "");
                            }else {
                                hgsdkCallback.result(responseData.getStatus(),responseData.getMsg());
                            }
                        }else {
                            hgsdkCallback.result(200, "");
                        }
                    }else if (status == 100000){
                        hgsdkCallback.result(100000, response);
                    }else {
                        String message = "";
                        try {
                            JSONObject errObj = new JSONObject(response);
                            Utils.ResponseData data = Utils.getResponseFromJson(errObj.getString(KEY_BODY));
                            if (data != null){
                                message = data.getMsg();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hgsdkCallback.result(status, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgsdkCallback.result(200, "");
        }
    }

    /**
     * Uses only local data unless the user is a minor and anti-addiction is enabled. Otherwise it
     * reports 0 at once without a network call. getUserInfo must return non-null, since isMinor is
     * called on it directly.
     */
    public void checkIsMinor(Context context,HGSDKCallback callback){
        boolean isMinor = UserConfig.getInstance().getUserInfo().isMinor();
        boolean enableAntiAddiction = HGConfig.INSTANCE.getAppConfig().getEnableAntiAddiction();
        ULog.i("Anti-addiction","checkIsMinor isMinor:" + isMinor +" enableAntiAddiction:"+enableAntiAddiction);
        if(isMinor && enableAntiAddiction){
            // The status and message of the time request are not used; the decision rests only on
            // the two flags ServerTimeToolV2 holds afterwards.
            ServerTimeToolV2.INSTANCE.checkRequestTime(context,(status, msg) -> {
                boolean isHoliday= ServerTimeToolV2.INSTANCE.isHoliday();
                boolean isServerTimeInMinorPeriod = ServerTimeToolV2.INSTANCE.isServerTimeInMinorPeriod();
                ULog.i("Anti-addiction","checkRequestTime isHoliday:" + isHoliday+" serverTimeInMinorPeriod:" + isServerTimeInMinorPeriod);
                // Both flags must be true to allow play. For example, a holiday outside the minor
                // period, or a minor period on a non-holiday, gives 200103.
                if(isHoliday && isServerTimeInMinorPeriod){
                    callback.result(0,"");
                    // startTime runs after the caller has been told 0, so the caller's handling of
                    // 0 runs before the timer starts.
                    UnderAgeManager.getInstance().startTime();
                }else{
                    callback.result(200103,"");
                }
            });
        }else {
            callback.result(0,"");
        }

    }


    /**
     * Sends the stored token, the app code and a nested data object of {"type":0}. The result
     * argument is never sent; it only appears as "nonce" in both events. The path is a fixed
     * string here rather than one from SDKConst.UrlInfo.
     */
    public void check(Context context,String result, final HGSDKCallback hgsdkCallback){
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("type",0);
            jsonObject.put(KEY_TOKEN, UserConfig.getInstance().getToken());
            jsonObject.put(KEY_APP_CODE, SDKConfig.getInstance().getAppCode());
            jsonObject.put("data",data);
        }catch (JSONException e){

        }
        // The nested data object is captured as a string once, so both events record the same
        // check_data.
        String checkData = data.toString();
        String url = SDKConst.UrlInfo.getRemoteUrl()+"/user/info/v1/app_check";
        ApiCallTracker tracker = new ApiCallTracker(
                Collections.singletonList(() -> EventProperty.obtain("hg_c_appCheck_start").loginModelAndLoginType().
                        add("nonce",result).
                        add("check_data",checkData).
                        add("data_source","client")),
                Collections.singletonList((apiOutcome)-> {
                    // check_pass_time is taken from the "ts" field of success data, or else from
                    // business-error data. Network errors carry no data, so their end event has no
                    // check_pass_time.
                    JSONObject successData = null;
                    if(apiOutcome instanceof ApiOutcome.Success){
                        successData = ((ApiOutcome.Success) apiOutcome).getJsonObject();
                    }
                    JSONObject bizErrorData = null;
                    if(apiOutcome instanceof ApiOutcome.BizError){
                        bizErrorData = ((ApiOutcome.BizError) apiOutcome).getJsonObject();
                    }
                    EventProperty eventProperty = EventProperty.obtain("hg_c_appCheck_end").loginModelAndLoginType().
                            add("nonce",result).
                            add("check_data",checkData).
                            add("data_source","client");
                    if(successData!=null && successData.has("ts")){
                        eventProperty.add("check_pass_time",successData.optLong("ts"));
                    }else if(bizErrorData!=null && bizErrorData.has("ts")){
                        eventProperty.add("check_pass_time",bizErrorData.optLong("ts"));
                    }
                    return eventProperty;
                }),
                new NewApiListener(){
                    @Override
                    public void onSuccess(JSONObject data) {
                        // A success with no data object is reported as 200; otherwise the data
                        // JSON string is passed back as the message.
                        if(data == null){
                            hgsdkCallback.result(200,"");
                        }else {
                            hgsdkCallback.result(0,data.toString());
                        }
                    }

                    @Override
                    public void onBizError(int status, JSONObject data, String msg) {
                        if(status == 100 || status == 101){ // check failed: show a notice before reporting it
                            // When the server sends "ts", it is saved with the device info before
                            // the dialog opens, whether or not the user later confirms.
                            if(data!=null && data.has("ts")){
                                DevicesUtils.getInstance().saveDeviceInfo(context,data.optLong("ts"));
                            }
                            // The caller hears about this failure only when the user confirms the
                            // dialog, and then as 300106 with the server message. onCancelClick
                            // reports nothing, so the callback is never invoked on that path.
                            new TipsDialog(context, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS, false, false,3,false)
                                    .setTitle(HGResource.getString(context, "hg_platform_system_notice"))
                                    .setNoticeText(HGResource.getString(context, "hg_platform_app_check_fail"))
                                    .setConfirmButtonText(HGResource.getString(context, "hg_platform_confirm"))
                                    .setClickListener(new TipsDialog.OnClickListener(){
                                        @Override
                                        public void onConfirmClick() {
                                            hgsdkCallback.result(300106,msg);
                                        }

                                        @Override
                                        public void onCancelClick() {

                                        }
                                    }).show();
                        }else{
                            // Business errors other than 100 and 101 are forwarded unchanged, with
                            // no dialog shown.
                            hgsdkCallback.result(status,msg);
                        }
                    }

                    @Override
                    public void onNetworkError(int status, String msg) {
                        hgsdkCallback.result(status,msg);
                    }
                },
                false);
        // The extra false argument passed to ApiCallTracker above applies only to this call; every
        // other tracked call uses the three-argument form.
        tracker.post(context,url,jsonObject);

    }



}
