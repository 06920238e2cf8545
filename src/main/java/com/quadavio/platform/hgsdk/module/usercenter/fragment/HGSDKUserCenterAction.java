/*
 * Sends user-account requests to the remote server through NetworkRequestManager: SMS codes, phone
 * and password changes, session reset, unbind checks, device list and device clearing, the
 * device-verify switch and gift-code redemption. Each public method builds a JSON body or query
 * URL from its arguments plus the token, app code and device token read from the UserConfig and
 * SDKConfig singletons. It hands that to the manager with an anonymous HGSDKCallback and relays a
 * (code, data) pair to the caller's callback. The first six methods pass the manager's result
 * through unchanged. The device and gift-code methods unwrap the server envelope into either the
 * data or the message. A failure while building a request reports code 1 with empty data.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.http.convert.WebViewResponseDataConverter;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless request facade: every call reads the current token and codes from the config
 * singletons at call time, so a token changed after login is picked up by the next request.
 */
public class HGSDKUserCenterAction {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and never creates a
     * second instance.
     */
    private static HGSDKUserCenterAction s_Instance = new HGSDKUserCenterAction();

    public synchronized static HGSDKUserCenterAction getInstance() {
        return s_Instance;
    }

    /**
     * 拉短信验证码
     */
    public void sendPhoneCode(Context context, String phone, int type, final HGSDKCallback hgCallback) {
        // If filling the body throws JSONException, no request is sent and the caller gets code 1
        // with empty data instead.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("type", type);
            // The URL is the remote base plus the endpoint path. The inner callback forwards code
            // and data untouched, so the caller must interpret the raw result from
            // NetworkRequestManager itself.
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getSendPhoneCodePath(), new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    hgCallback.result(code, data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 按当前登录用户拉短信验证码
     */
    public void sendPhoneCode(Context context, int type, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            // Unlike the overload above, no phone number is sent; the server is given only the
            // session token and the type value.
            jsonObject.put("token", UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getSendPhoneCodeByUserPath(), new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    hgCallback.result(code, data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }


    /**
     * 更换手机号
     */
    public void changePhone(Context context, String oldPhoneMsgCode, String newPhone, String newPhoneMsgCode, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The code for the old phone goes under "phoneCode" and the code for the new phone
            // under "newPhoneCode". Both codes, the new number and the token travel in one
            // request.
            jsonObject.put("phoneCode", oldPhoneMsgCode);
            jsonObject.put("newPhone", newPhone);
            jsonObject.put("newPhoneCode", newPhoneMsgCode);
            jsonObject.put("token", UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl()+SDKConst.UrlInfo.getChangePhonePath(), new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    hgCallback.result(code, data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 修改密码
     */
    public void changePassword(Context context, String newPassword, String phoneCode, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The password change needs an SMS code alongside the new password. The new password
            // is put in the body as passed.
            jsonObject.put("phoneCode", phoneCode);
            jsonObject.put("newPassword", newPassword);
            jsonObject.put("token", UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl()+SDKConst.UrlInfo.getChangePasswordPath(), new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    hgCallback.result(code, data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 重置其他会话的token
     */
    public void cleanSession(Context context, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The body holds only the current token; the result is relayed without inspection.
            jsonObject.put("token", UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getResetOtherTokenPath(), new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    hgCallback.result(code, data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }
    }

    /**
     * 检查是否可以更换手机号
     */
    public void canChangePhone(Context context, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Only the token is sent; the caller decides from the raw code and data whether a
            // phone change is allowed.
            jsonObject.put("token", UserConfig.getInstance().getToken());
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl()+SDKConst.UrlInfo.getCanChangePhonePath(), new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    hgCallback.result(code, data);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgCallback.result(1, "");
        }

    }
    /**
     * 检查是否可以解绑授权
     */
    public void checkCanUnbindGrant(Context context,final HGSDKCallback hgCallback) {
        try {
            String appCode = SDKConfig.getInstance().getAppCode();
            String token = UserConfig.getInstance().getToken();
            // With no app code or no token, the check fails locally with code 1 and no network
            // call is made.
            if (TextUtils.isEmpty(appCode) || TextUtils.isEmpty(token)) {
                hgCallback.result(1, "");
                return;
            }
            // Both values are added as query parameters, which the OkHttp builder percent-encodes.
            // If the base URL does not parse, HttpUrl.parse returns null and newBuilder throws;
            // the broad catch below turns that into code 1.
            String url = HttpUrl.parse(SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getCanUnbindGrantPath())
                    .newBuilder()
                    .addQueryParameter("appCode" ,appCode)
                    .addQueryParameter("token" ,token)
                    .build().toString();


            NetworkRequestManager.getInstance().sendGetRequest(context, url,
                    new HGSDKCallback() {
                        @Override
                        public void result(int code, String data) {
                            hgCallback.result( code,data);
                        }
                    });

        } catch (Exception e) {
            // Any exception, not only JSONException, ends here with code 1 and empty data; no
            // stack trace is printed on this path.
            hgCallback.result(1, "");
        }
    }

    /**
     * Fetches the device list with a GET whose query carries the app code, this device's token and
     * the session token; no emptiness check is made on these values.
     */
    public void getUserDeviceList(Context context, final HGSDKCallback hgsdkCallback){
        try {
            // GET
            String url = HttpUrl.parse(SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getUserDeviceListPath())
                    .newBuilder()
                    .addQueryParameter("appCode" ,SDKConfig.getInstance().getAppCode())
                    .addQueryParameter("deviceToken" , UserConfig.getInstance().getDeviceToken())
                    .addQueryParameter("token" ,UserConfig.getInstance().getToken())
                    .toString();
            NetworkRequestManager.getInstance().sendGetRequest(context, url, new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    ULog.i("getUserDeviceListPath", "code:" + code + " msg:" + data);
                    // getResponseFromJson may yield null for a body it cannot read, so every use
                    // of responseData below is null-guarded.
                    Utils.ResponseData responseData = Utils.getResponseFromJson(data);
                    if (responseData != null) {
                        ULog.i("getUserDeviceListPath", "status:" + responseData.getStatus());
                    }
                    // Result mapping, e.g. code 0 with status 0 gives (0, data); code 0 with
                    // status 5 gives (5, msg); code 0 with an unreadable body gives (200, ""); a
                    // non-zero code gives (code, msg) or (code, "") when the body is unreadable.
                    if (code == 0) {
                        if (responseData != null) {
                            if (responseData.getStatus() == 0) {
                                hgsdkCallback.result(0, responseData.getData());
                            } else {
                                hgsdkCallback.result(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            // Here 200 marks a successful transport whose body could not be read,
                            // not an HTTP OK.
                            hgsdkCallback.result(200, "");
                        }
                    } else {
                        if (responseData != null) {
                            hgsdkCallback.result(code, responseData.getMsg());
                        } else {
                            hgsdkCallback.result(code, "");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hgsdkCallback.result(1, "");
        }
    }

    //设备登录验证开关
    public void changeDeviceVerifySwitch(Context context, String verifyCode, int open, final HGSDKCallback hgsdkCallback) {
        // Toggles device-login verification. The open argument is sent as "type" together with the
        // verification code, app code, token and this device's token.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("code", verifyCode);
            jsonObject.put("type", open);
            jsonObject.put("deviceToken", UserConfig.getInstance().getDeviceToken());

            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject,
                    SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getDeviceVerifySwitchPath(), new HGSDKCallback() {
                        @Override
                        public void result(int code, String data) {
                            // The envelope is parsed before the code is checked, but it is used
                            // only on the success branch; the error branch re-parses data on its
                            // own.
                            Utils.ResponseData responseData = Utils.getResponseFromJson(data);
                            if (code == 0) {
                                if (responseData != null) {
                                    if (responseData.getStatus() == 0) {

                                        // 更新设备token
                                        if (!TextUtils.isEmpty(responseData.getData())) {
                                            try {
                                                JSONObject resData = new JSONObject(responseData.getData());
                                                // optString yields "" when the data object has no
                                                // deviceToken key, so such a reply replaces the
                                                // stored token with an empty string.
                                                UserConfig.getInstance().setDeviceToken(resData.optString("deviceToken"));
                                                UserConfig.getInstance().updateUserDeviceToken(context);
                                            } catch (JSONException jsonException) {
                                                // A data string that is not JSON is only logged; the
                                                // caller is still told success with the raw data
                                                // below.
                                                jsonException.printStackTrace();
                                            }
                                        }
                                        hgsdkCallback.result(0, responseData.getData());
                                    } else {
                                        hgsdkCallback.result(responseData.getStatus(), responseData.getMsg());
                                    }
                                } else {
                                    hgsdkCallback.result(200, "");
                                }
                            } else {
                                // 从错误响应的body中取出msg
                                try {
                                    // On transport failure, data is expected to be JSON whose
                                    // "body" field is itself a JSON string. The message is
                                    // returned only when that inner object has both msg and
                                    // status.
                                    JSONObject re = new JSONObject(data);
                                    JSONObject body = new JSONObject(re.getString("body"));
                                    if (body.has("msg") && body.has("status")) {
                                        hgsdkCallback.result(code, body.getString("msg"));
                                    } else {
                                        hgsdkCallback.result(code, "");
                                    }
                                } catch (JSONException e) {
                                    // Any parse failure on the error path still reports the
                                    // original code, with empty data.
                                    hgsdkCallback.result(code, "");
                                }
                            }
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
            hgsdkCallback.result(1, "");
        }
    }


    // 清理全部设备
    public void clearAllDevice(Context context, final HGSDKCallback hgsdkCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Clears all devices. This device's token is sent, presumably so the server can tell
            // which device made the call, but the stored token is not changed afterwards.
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("deviceToken", UserConfig.getInstance().getDeviceToken());
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getClearAllDevicePath(), new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    // Uses the same unwrapping as the verify switch: (0, data) on status 0,
                    // (status, msg) otherwise, (200, "") for an unreadable success body.
                    Utils.ResponseData responseData = Utils.getResponseFromJson(data);
                    if (code == 0) {
                        if (responseData != null) {
                            if (responseData.getStatus() == 0) {
                                hgsdkCallback.result(0, responseData.getData());
                            } else {
                                hgsdkCallback.result(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            hgsdkCallback.result(200, "");
                        }
                    } else {
                        // Failure message extraction mirrors the verify switch: msg from the
                        // nested body string when msg and status are both present, else an empty
                        // string.
                        try {
                            JSONObject re = new JSONObject(data);
                            JSONObject body = new JSONObject(re.getString("body"));
                            if (body.has("msg") && body.has("status")) {
                                hgsdkCallback.result(code, body.getString("msg"));
                            } else {
                                hgsdkCallback.result(code, "");
                            }
                        } catch (JSONException e) {
                            hgsdkCallback.result(code, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgsdkCallback.result(1, "");
        }
    }

    // 清理单个设备
    public void clearOneDevice(Context context, String targetDeviceToken, final HGSDKCallback hgsdkCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("token", UserConfig.getInstance().getToken());
            // Only the target device's token is sent, not this device's own token, so the call
            // names the device to remove.
            jsonObject.put("targetDeviceToken", targetDeviceToken);
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getClearOneDevicePath(), new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    // Result handling is identical to clearAllDevice, including the 200 fallback
                    // and the nested-body message lookup.
                    Utils.ResponseData responseData = Utils.getResponseFromJson(data);
                    if (code == 0) {
                        if (responseData != null) {
                            if (responseData.getStatus() == 0) {
                                hgsdkCallback.result(0, responseData.getData());
                            } else {
                                hgsdkCallback.result(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            hgsdkCallback.result(200, "");
                        }
                    } else {
                        try {
                            JSONObject re = new JSONObject(data);
                            JSONObject body = new JSONObject(re.getString("body"));
                            if (body.has("msg") && body.has("status")) {
                                hgsdkCallback.result(code, body.getString("msg"));
                            } else {
                                hgsdkCallback.result(code, "");
                            }
                        } catch (JSONException e) {
                            hgsdkCallback.result(code, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            hgsdkCallback.result(1, "");
        }
    }


    /**
     * Redeems a gift code against the web-view server base rather than the regular remote URL. The
     * response passes through WebViewResponseDataConverter before reaching the inner callback.
     */
    public void exchangeGiftCode(Context context, String giftCode, boolean confirm, final HGSDKCallback hgsdkCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("code", giftCode);
            // The confirm flag is sent as a JSON boolean alongside the token and the code.
            jsonObject.put("confirm", confirm);
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getWebViewRemoteUrl() + SDKConst.UrlInfo.getExchangeGiftCodePath(), new HGSDKCallback() {
                @Override
                public void result(int code, String data) {
                    // The envelope is parsed locally rather than with getResponseFromJson: the
                    // server's "code" field becomes the status and "msg" becomes the message.
                    Utils.ResponseData responseData = new Utils.ResponseData();
                    try {
                        JSONObject jsonObject1 = new JSONObject(data);
                        // getInt and getString throw when "code" or "msg" is missing or not
                        // convertible, which nulls responseData and leads to the 200 result on
                        // success.
                        responseData.status = jsonObject1.getInt("code");
                        responseData.msg = jsonObject1.getString("msg");
                        // "data" is optional; when absent, the data field keeps whatever default
                        // Utils.ResponseData gives it.
                        if (jsonObject1.has("data")) {
                            responseData.data = jsonObject1.getString("data");
                        }
                    } catch (JSONException e) {
                        responseData = null;
                    }

                    if (code == 0) {
                        if (responseData != null) {
                            if (responseData.getStatus() == 0) {
                                hgsdkCallback.result(0, responseData.getData());
                            } else if (responseData.getStatus() == 11001) {
                                // 需要二次确认，返回确认信息
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData.getData());
                                    hgsdkCallback.result(responseData.getStatus(), jsonObject.getString("confirmInfo"));
                                } catch (JSONException jsonException) {
                                    // If the confirmation data lacks confirmInfo or is not JSON,
                                    // the 11001 case collapses to (200, "").
                                    hgsdkCallback.result(200, "");
                                }
                            } else {
                                hgsdkCallback.result(responseData.getStatus(), responseData.getMsg());
                            }
                        } else {
                            hgsdkCallback.result(200, "");
                        }
                    } else {
                        // Unlike the device methods, a transport failure without a usable nested
                        // msg returns the raw data string rather than an empty string.
                        try {
                            JSONObject re = new JSONObject(data);
                            JSONObject body = new JSONObject(re.getString("body"));
                            if (body.has("msg") && body.has("status")) {
                                hgsdkCallback.result(code, body.getString("msg"));
                            } else {
                                hgsdkCallback.result(code, data);
                            }
                        } catch (JSONException e) {
                            hgsdkCallback.result(code, data);
                        }
                    }
                }
            }, new WebViewResponseDataConverter());
        } catch (JSONException e) {
            e.printStackTrace();
            hgsdkCallback.result(1, "");
        }
    }
}
