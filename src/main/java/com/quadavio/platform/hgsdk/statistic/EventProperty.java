/*
 * Builds one analytics event fluently: each setter writes its value into propertyMap under a fixed
 * key, and some also keep the value in a field for the getters. The track variants hand the object
 * to EventLogManager.trackEventV2, and traceGameEvent hands it to the game-log path; both read
 * propertyMap directly, so the map is shared, not copied, and anything merged during sending stays
 * on the object. payApiResult, serverStatus and payServerStatus derive further keys, and a
 * risk-block status also sets risk_detected. A later call for the same key overwrites the earlier
 * value.
 */
package com.quadavio.platform.hgsdk.statistic;

import android.text.TextUtils;

import com.quadavio.platform.hgsdk.contants.SDKConst;

import java.util.HashMap;

/**
 * 统计事件标准属性类
 */
public class EventProperty {
    private static final String TAG = "EventProperty";

    //event_key
    private static final String EVENT_KEY_PAY_TYPE = "pay_type";
    private static final String EVENT_KEY_PAY_SOURCE = "pay_source";
    private static final String EVENT_KEY_PAY_S_STATUS = "s_status";
    private static final String EVENT_KEY_PAY_ORDER_ID = "order_id";
    private static final String EVENT_KEY_PRODUCT_ID = "product_id";
    private static final String EVENT_KEY_PAY_HTTP_CODE = "http_code";
    private static final String EVENT_KEY_PAY_REQUEST_DATA = "request_data";
    private static final String EVENT_KEY_PAY_RESPONSE_DATA = "response_data";
    private static final String EVENT_KEY_PRODUCT_PRICE = "product_price";
    private static final String EVENT_KEY_PAY_CLIENT_CODE = "c_code";
    private static final String EVENT_KEY_PAY_CLIENT_ERROR_CODE = "c_error_code";
    private static final String EVENT_KEY_ERROR_CODE = "err_code";
    private static final String EVENT_KEY_ERROR_MSG = "err_msg";
    private static final String EVENT_KEY_RESULT = "result";
    private static final String KEY_STAGE = "stage";

    /**
     * Each field holds the last value passed to its setter; the map, not these fields, is what
     * gets sent.
     */
    private String mEventName;
    private String mPage;
    private String mFromPage;
    private int mSendType;
    private int mLoginType;
    private int mLoginModel;
    private int mIsShow;
    private String mThirdPartyType;
    private int mChannelCode;
    private String mChannelMsg;
    private int mClientCode;
    private int mSDKState;
    private int mServerCode;
    private String mServerMsg;
    private int mServerStatus;
    private String mProductId;
    private int mPaySource;
    private String mPayType;
    private int mPayServerStatus;
    private int mPayHttpCode;
    private int mPayClientCode;
    private int mPayClientErrorCode;
    private String mPayOrderId;
    private double mProductPrice;
    private String mPayRequestData;

    /**
     * Named setters and add share one key space, so add("page", x) and page(y) overwrite each
     * other.
     */
    HashMap<String, Object> propertyMap = new HashMap<>();

    public EventProperty(String eventName) {
        mEventName = eventName;
    }

    public EventProperty payType(String payType) {
        mPayType = payType;
        propertyMap.put(EVENT_KEY_PAY_TYPE, mPayType);
        return this;
    }

    public EventProperty paySource(int paySource) {
        mPaySource = paySource;
        propertyMap.put(EVENT_KEY_PAY_SOURCE, mPaySource);
        return this;
    }

    /**
     * When code equals REQUEST_NETWORK_ERROR, errCode is parsed into c_error_code: "42" gives 42,
     * while null or "abc" fall back to the REQUEST_NETWORK_ERROR value. Any other code sets
     * http_code to SDKConst.HTTP_CODE. Codes 200 and 200100 then record s_status 1, code 1 records
     * no status, and any other code records serverStatus.
     */
    public EventProperty payApiResult(int code, String errCode, int serverStatus) {
        if (code == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
            try {
                payClientErrorCode(Integer.parseInt(errCode));
            } catch (NumberFormatException e) {
                payClientErrorCode(SDKConst.SDKCode.REQUEST_NETWORK_ERROR);
            }
        } else {
            payHttpCode(SDKConst.HTTP_CODE);
            switch (code) {
                case 200100:
                case 200:
                    payServerStatus(1);
                    break;
                case 1:
                    break;
                default:
                    payServerStatus(serverStatus);
                    break;
            }
        }
        return this;
    }

    public EventProperty payServerStatus(int payServerStatus) {
        // -1 means no status: nothing is written, and the field keeps its previous value.
        if (payServerStatus == -1) {
            return this;
        }
        mPayServerStatus = payServerStatus;
        propertyMap.put(EVENT_KEY_PAY_S_STATUS, mPayServerStatus);
        // A RISK_BLOCK status also adds risk_detected "block".
        riskDetectedBlockIfNeeded(payServerStatus);
        return this;
    }

    public EventProperty payHttpCode(int payHttpCode) {
        mPayHttpCode = payHttpCode;
        propertyMap.put(EVENT_KEY_PAY_HTTP_CODE, mPayHttpCode);
        return this;
    }

    public EventProperty payClientErrorCode(int payClientErrorCode) {
        mPayClientErrorCode = payClientErrorCode;
        propertyMap.put(EVENT_KEY_PAY_CLIENT_ERROR_CODE, mPayClientErrorCode);
        return this;
    }

    public EventProperty payOrderId(String payOrderId) {
        // Null or empty ids are ignored, so an earlier valid id is kept.
        if (!TextUtils.isEmpty(payOrderId)) {
            mPayOrderId = payOrderId;
            propertyMap.put(EVENT_KEY_PAY_ORDER_ID, mPayOrderId);
        }
        return this;
    }

    public EventProperty payClientCode(int payClientCode) {
        mPayClientCode = payClientCode;
        propertyMap.put(EVENT_KEY_PAY_CLIENT_CODE, payClientCode);
        return this;
    }

    public EventProperty productId(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            mProductId = productId;
            propertyMap.put(EVENT_KEY_PRODUCT_ID, productId);
        }
        return this;
    }

    public EventProperty productPrice(double productPrice) {
        mProductPrice = productPrice;
        propertyMap.put(EVENT_KEY_PRODUCT_PRICE, productPrice);
        return this;
    }

    public EventProperty payRequestData(String requestData) {
        mPayRequestData = requestData;
        propertyMap.put(EVENT_KEY_PAY_REQUEST_DATA, requestData);
        return this;
    }

    public EventProperty payResponseData(String responseData) {
        propertyMap.put(EVENT_KEY_PAY_RESPONSE_DATA, responseData);
        return this;
    }

    public String getEventName() {
        return mEventName;
    }

    /**
     * Equivalent to calling the constructor.
     */
    public static EventProperty obtain(String eventName) {
        return new EventProperty(eventName);
    }

    /**
     * Returns the live map, so callers that modify it change what this object will send.
     */
    public HashMap<String, Object> getProperties() {
        return propertyMap;
    }

    /**
     * 增加自定义属性
     */
    public EventProperty add(String key, Object value) {
        propertyMap.put(key, value);
        return this;
    }

    /**
     * 增加自定义属性
     */
    public EventProperty addAll(HashMap<String, Object> map) {
        propertyMap.putAll(map);
        return this;
    }

    /**
     * 当前事件上报页面
     */
    public EventProperty page(String page) {
        mPage = page;
        propertyMap.put("page", page);
        return this;
    }

    /**
     * 事件上报的发起页面
     */
    public EventProperty fromPage(String fromPage) {
        mFromPage = fromPage;
        propertyMap.put("from_page", fromPage);
        return this;
    }

    /**
     * 触发方式
     */
    public EventProperty sendType(int sendType) {
        mSendType = sendType;
        propertyMap.put("send_type", sendType);
        return this;
    }

    /**
     * 登录模式（login_model）和登录方式（login_type）
     */
    public EventProperty loginModelAndLoginType() {
        // login_type is added only when the model is 1, and login_method 1 only when the type is
        // also 4. For example, model 1 with type 4 adds three keys, while model 2 adds only
        // login_model.
        mLoginModel = LoginStatus.INSTANCE.getLoginModel();
        propertyMap.put("login_model", mLoginModel);
        if (mLoginModel == 1) {
            mLoginType = LoginStatus.INSTANCE.getLoginType();
            propertyMap.put("login_type", mLoginType);
            if (mLoginType == 4) {
                propertyMap.put("login_method", 1);
            }
        }
        return this;
    }

    public EventProperty thirdPartyType(String thirdPartyType) {
        mThirdPartyType = thirdPartyType;
        propertyMap.put("thirdparty_type", thirdPartyType);
        return this;
    }

    public EventProperty channelCode(int channelCode) {
        mChannelCode = channelCode;
        // Sent as a string, so 5 becomes "5", unlike most other integer setters.
        propertyMap.put("channel_code", String.valueOf(channelCode));
        return this;
    }

    public EventProperty channelMsg(String channelMsg) {
        mChannelMsg = channelMsg;
        propertyMap.put("channel_msg", channelMsg);
        return this;
    }

    public EventProperty clientCode(int clientCode) {
        mClientCode = clientCode;
        // Also writes c_code, so clientCode and payClientCode overwrite each other there, and the
        // last call wins.
        propertyMap.put("hg_c_code", mClientCode);
        propertyMap.put(EVENT_KEY_PAY_CLIENT_CODE, mClientCode);
        return this;
    }

    public EventProperty sdkState(int sdkState) {
        mSDKState = sdkState;
        propertyMap.put("hg_sdk_state", sdkState);
        return this;
    }

    public EventProperty serverCode(int serverCode) {
        mServerCode = serverCode;
        propertyMap.put("hg_s_code", serverCode);
        return this;
    }

    public EventProperty serverMsg(String serverMsg) {
        mServerMsg = serverMsg;
        propertyMap.put("hg_s_msg", serverMsg);
        return this;
    }

    public EventProperty serverStatus(int serverStatus) {
        mServerStatus = serverStatus;
        // Sent as a string, while the risk check below still uses the int.
        propertyMap.put("hg_s_status", String.valueOf(mServerStatus));
        riskDetectedBlockIfNeeded(serverStatus);
        return this;
    }

    // 服务端状态12表示命中风控拦截
    private void riskDetectedBlockIfNeeded(int serverStatus) {
        // Shared by serverStatus and payServerStatus; a match overrides any earlier riskDetected
        // value with "block".
        if (serverStatus == SDKConst.HttpStatusCode.RISK_BLOCK) {
            riskDetected("block");
        }
    }

    public EventProperty isCaptchaVerify(boolean isCaptchaVerify) {
        propertyMap.put("is_captcha_verify", isCaptchaVerify);
        return this;
    }

    public EventProperty riskDetected(String riskDetected) {
        propertyMap.put("risk_detected", riskDetected);
        return this;
    }

    public EventProperty stage(int stage) {
        propertyMap.put(KEY_STAGE, stage);
        return this;
    }

    public EventProperty errorCode(int errorCode) {
        propertyMap.put(EVENT_KEY_ERROR_CODE, errorCode);
        return this;
    }

    public EventProperty errorMsg(String errorMsg) {
        propertyMap.put(EVENT_KEY_ERROR_MSG, errorMsg);
        return this;
    }

    public EventProperty result(int result) {
        propertyMap.put(EVENT_KEY_RESULT, result);
        return this;
    }

    public String getPage() {
        return mPage;
    }

    public String getFromPage() {
        return mFromPage;
    }

    public int getSendType() {
        return mSendType;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public int getLoginModel() {
        return mLoginModel;
    }

    public boolean isShow() {
        // Only show sets this field, so a new object reports false until show(true) is called.
        return mIsShow > 0 ? true : false;
    }

    public EventProperty show(boolean show) {
        mIsShow = show ? 1 : 0;
        // Sent as the int 1 or 0, not as a boolean.
        propertyMap.put("is_show", show ? 1 : 0);
        return this;
    }


    /**
     * 需要更换事件名的时候调用
     */
    public EventProperty track(String eventName) {
        // The new name stays on the object, so later track calls also use it.
        mEventName = eventName;

        // Sends without API properties; the object is returned with its map intact, so it can be
        // adjusted and tracked again.
        EventLogManager.getInstance().trackEventV2(this);

        return this;
    }

    /**
     * 触发事件上报
     */
    public EventProperty track() {
        EventLogManager.getInstance().trackEventV2(this);
        return this;
    }

    /**
     * @param needApiProperty 是否需要合并ApiProperty的值
     */
    public EventProperty track(boolean needApiProperty) {
        EventLogManager.getInstance().trackEventV2(this, needApiProperty);
        return this;
    }

    /**
     * 发送给游戏日志上报
     */
    public EventProperty traceGameEvent() {
        // Uses the separate game-log instance, and no data_source is added on this path.
        EventLogManager.getInstance().traceGameEvent(this);
        return this;
    }
}
