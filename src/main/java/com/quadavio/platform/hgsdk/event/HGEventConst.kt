/*
 * Holds the analytics vocabulary as compile-time constants: event names, parameter keys, and the
 * String or Int values paired with those keys, grouped by flow (basic, authenticate, grant, login,
 * agreement, QR login, DY_-prefixed calls, risk checks, store review) and then by page. Kotlin
 * inlines each const val into its callers at compile time, so a changed value reaches other
 * modules only after they are rebuilt. The string values are written out by hand and often do not
 * follow the constant names, so match logged events by value, not by name.
 */
package com.quadavio.platform.hgsdk.event

/**
 * Has no state or methods; every member is a const val of type String or Int.
 */
object HGEventConst {
    // HG打点框架字段
    const val KEY_PARAMS_PAGE = "page"

    // 通用字段
    const val KEY_CHANNEL_CODE = "channel_code"
    const val KEY_CHANNEL_MSG = "channel_msg"
    const val KEY_HG_C_CODE = "hg_c_code"
    const val KEY_HG_C_MSG = "hg_c_msg"
    const val KEY_HG_S_CODE = "hg_s_code"
    const val KEY_HG_S_MSG = "hg_s_msg"
    /**
     * These are Ints, 1 and 0, not Booleans, so a value compared against them must be an Int too.
     */
    const val RESULT_SUCCESS = 1
    const val RESULT_FAIL = 0


    // 总流程
    const val EVENT_HG_C_BASIC_START = "hg_c_basic_start"
    const val EVENT_HG_C_BASIC_END = "hg_c_basic_end"
    const val EVENT_HG_C_AUTHENTICATE_START = "hg_c_authenticate_start"
    const val EVENT_HG_C_AUTHENTICATE_END = "hg_c_authenticate_end"
    const val EVENT_HG_C_GRANT_START = "hg_c_grant_start"
    const val EVENT_HG_C_GRANT_END = "hg_c_grant_end"

    /**
     * From here the stems switch to camelCase inside the string (appCheck, manMachineVerify,
     * oneLogin), while the constant names stay upper snake case, so a value cannot be rebuilt from
     * its constant name.
     */
    const val EVENT_HG_C_APP_CHECK_START = "hg_c_appCheck_start"
    const val EVENT_HG_C_APP_CHECK_END = "hg_c_appCheck_end"

    const val EVENT_HG_C_LOGIN_START = "hg_c_login_start"
    const val EVENT_HG_C_LOGIN_END = "hg_c_login_end"
    const val EVENT_HG_C_MAN_MACHINE_VERIFY_START = "hg_c_manMachineVerify_start"
    const val EVENT_HG_C_MAN_MACHINE_VERIFY_END = "hg_c_manMachineVerify_end"
    const val EVENT_HG_C_ONELOGIN_START = "hg_c_oneLogin_start"
    const val EVENT_HG_C_ONELOGIN_END = "hg_c_oneLogin_end"
    const val EVENT_HG_C_SENDPHONECODE_START = "hg_c_sendPhoneCode_start"
    const val EVENT_HG_C_SENDPHONECODE_END = "hg_c_sendPhoneCode_end"
    const val EVENT_HG_C_GET_TOKEN_START = "hg_c_getToken_start"
    const val EVENT_HG_C_GET_TOKEN_END = "hg_c_getToken_end"
    const val EVENT_HG_C_QUERY_APP_ORDER_START = "hg_c_queryAppOrder_start"
    const val EVENT_HG_C_QUERY_APP_ORDER_END = "hg_c_queryAppOrder_end"
    const val EVENT_HG_C_AUTHENTICATE_CLICK = "hg_c_authenticate_click"
    const val EVENT_HG_C_LOGIN_CLICK = "hg_c_login_click"

    // 同意条款打点
    const val EVENT_PASS_TERM_CHECK = "hg_c_PassTerm_check"//点击登录触发同意协议打点
    const val EVENT_AGREEMENT_UPDATE_SHOW = "hg_c_PassTerm_exposure"//同意协议更新弹窗展示

    const val EVENT_HG_C_CLICK_PHONE_CODE = "hg_c_clickPhoneCode"
    const val KEY_HG_S_STATUS = "hg_s_status"
    const val KEY_IS_CAPTCHA_VERIFY = "is_captcha_verify"
    const val KEY_REMEMBER_LOGIN = "remember_login"


    /**
     * Login type codes run 1 through 6, one per way of signing in, with 6 being the DY_PHONE
     * variant.
     */
    const val KEY_LOGIN_TYPE = "login_type"
    const val VALUE_LOGIN_TYPE_VERIFICATION = 1
    const val VALUE_LOGIN_TYPE_PASSWORD = 2
    const val VALUE_LOGIN_TYPE_AUTO = 3
    const val VALUE_LOGIN_TYPE_SCAN = 4
    const val VALUE_LOGIN_TYPE_THIRD = 5

    const val VALUE_LOGIN_TYPE_DY_PHONE = 6

    /**
     * Login model codes are 1, 2 and 4; no constant here maps to 3, so the values do not form a
     * contiguous range.
     */
    const val KEY_LOGIN_MODEL = "login_model"
    const val VALUE_LOGIN_MODEL_OAUTH = 1
    const val VALUE_LOGIN_MODEL_QUICK = 2
    const val VALUE_LOGIN_MODEL_AUTO = 4

    /**
     * Unlike the integer codes above, the third-party type value is a String, and only one such
     * value is defined here.
     */
    const val KEY_THIRD_PARTY_TYPE = "thirdparty_type"
    const val VALUE_THIRD_PARTY_TAPTAP = "taptap"

    // SDK页面打点UI框架字段
    const val EVENT_PAGE_VIEW = "page_view"

    // 页面曝光
    const val EVENT_HG_UI_LOGIN_EXPOSURE = "hg_ui_login_exposure"
    const val EVENT_HG_UI_ONE_LOGIN_EXPOSURE = "hg_ui_oneLogin_exposure"
    const val EVENT_HG_UI_QUICK_LOGIN_EXPOSURE = "hg_ui_quickLogin_exposure"
    const val EVENT_HG_UI_PASSWORD_EXPOSURE = "hg_ui_password_exposure"
    const val EVENT_HG_UI_AUTHENTICATE_EXPOSURE = "hg_ui_authenticate_exposure"

    /**
     * These two drop the hg_ prefix and start with c_, as do the permission, phone-bind, QR, DY_
     * and store-review events further down.
     */
    const val EVENT_C_LOGIN_THIRD_PARTY_START = "c_login_thirdParty_start"
    const val EVENT_C_LOGIN_THIRD_PARTY_END = "c_login_thirdParty_end"
    const val KEY_IS_SHOW = "is_show"
    const val KEY_TOAST = "toast"
    const val KEY_FROM_PAGE = "from_page"
    const val KEY_OPEN_ID = "open_id"
    const val KEY_QUADAVIO_ID = "quadavio_id"

    /**
     * Send type codes 1 to 4 are a separate range from login type, so the same number means
     * different things under send_type and login_type.
     */
    const val KEY_SEND_TYPE = "send_type"
    const val VALUE_SEND_TYPE_VERIFICATION = 1
    const val VALUE_SEND_TYPE_CHANGE_BIND_OLD_PHONE = 2
    const val VALUE_SEND_TYPE_RESET_PASSWORD = 3
    const val VALUE_SEND_TYPE_DELETE_ACCOUNT = 4

    const val KEY_HG_SDK_STATE = "hg_sdk_state"

    /**
     * PAGE_* values mix camelCase (oneLogin), lower case (privacyupdate) and snake case
     * (account_manage_popup, qr_code_login), and several differ from their names, e.g.
     * PAGE_REPLACE_BIND_PHONE is bindChange and PAGE_USER_CENTER is accountCenter.
     */
    const val PAGE_LOGIN = "login"

    const val PAGE_ONELOGIN = "oneLogin"

    const val PAGE_QUICK_LOGIN = "quickLogin"

    const val PAGE_PASSWORD = "password"

    const val PAGE_REAL_NAME_VERIFY = "realName"

    const val PAGE_ANTI_ADDICTION = "antiAddiction"

    const val PAGE_REPLACE_BIND_PHONE = "bindChange"

    const val PAGE_USER_CENTER = "accountCenter"

    const val PAGE_ACCOUNT_MANAGEMENT = "account_manage_popup"

    const val PAGE_GAME_MANAGEMENT = "gameCenter"

    const val PAGE_RESET_PASSWORD = "resetPassword"

    const val PAGE_QUICK_LOGIN_DELETE = "quickLoginDelete"

    const val PAGE_PAY_TYPE = "payType"

    const val PAGE_CONFIRM_ORDER = "confirmOrder"
    const val PAGE_CONFIRM_ORDER_CLOSE = "confirmOrderClose"

    const val PAGE_JUDGE_PAY = "judgePay"

    const val PAGE_AGREEMENT = "agreement"
    /**
     * PAGE_DELETE_GAME_DATA holds deleteOpenidVerify and PAGE_PRIVACY_GAME holds
     * appPurchaseProtocol, so the three deleteOpenid pages and the two appPurchase pages are told
     * apart only by their values.
     */
    const val PAGE_DELETE_GAME_DATA = "deleteOpenidVerify"
    const val PAGE_DELETE_OPENID_LOGIN = "deleteOpenidLogin"
    const val PAGE_DELETE_OPEN_ID = "deleteOpenid"
    const val PAGE_AGREEMENT_FAIL = "agreementFail"
    const val PAGE_PRIVACY_GAME = "appPurchaseProtocol"
    const val PAGE_PRIVACY_UPDATE = "privacyupdate"
    const val PAGE_APP_PURCHASE = "appPurchase"
    const val PAGE_ACCOUNT_BIND = "account_bind"
    const val PAGE_QR_CODE = "qr_code_login"
    const val PAGE_SCAN_LOGIN = "scan_qr_code"
    /**
     * Only permission request, phone bind and QR generate request come as _start/_end pairs; QR
     * generation outcome is split into separate _succeed and _fail events, and the rest are single
     * markers.
     */
    const val EVENT_C_PERMISSION_REQUEST_START = "c_permission_request_start" // 相机权限请求
    const val EVENT_C_PERMISSION_REQUEST_END = "c_permission_request_end"
    const val EVENT_C_PHONE_BIND_START = "c_phone_bind_start" // 绑定手机
    const val EVENT_C_PHONE_BIND_END = "c_phone_bind_end"
    const val EVENT_C_QR_CODE_GENERATE_REQUEST_START = "c_qr_code_generate_request_start" // 二维码生成请求
    const val EVENT_C_QR_CODE_GENERATE_REQUEST_END = "c_qr_code_generate_request_end"
    const val EVENT_C_QR_CODE_GENERATE_SUCCEED = "c_qr_code_generate_succeed" // 二维码生成成功
    const val EVENT_C_QR_CODE_GENERATE_FAIL = "c_qr_code_generate_fail" // 二维码生成失败
    const val EVENT_C_QR_CODE_STATUS_UPDATE = "c_qr_code_status_update" // 二维码状态刷新
    const val EVENT_C_QR_CODE_REFRESH = "c_qr_code_refresh" // 二维码刷新
    const val EVENT_C_QR_CODE_LOGIN_CLICK = "c_qr_code_login_click" // 二维码引导页按钮点击
    const val EVENT_C_SCAN_QR_CODE_ENTER = "c_scan_qr_code_enter" // 打开二维码扫码页面
    const val EVENT_C_SCAN_QR_CODE = "c_scan_qr_code" // 扫码完成，开始获取权限
    const val EVENT_C_SCAN_QR_CODE_GRANT_CONFIRM =
        "c_scan_qr_code_grant_confirm" // 完成扫码授权登录
    const val EVENT_C_SCAN_QR_GRANT_SUCCEED =
        "c_scan_qr_grant_succeed" // 扫码授权成功
    const val EVENT_C_SCAN_QR_GRANT_FAIL =
        "c_scan_qr_grant_fail" // 扫码授权失败
    const val EVENT_C_UNBOUND_DEVICE_POPUP_SHOW =
        "c_unbound_device_popup_show" // 未绑定设备弹窗弹出
    // 抖音
    const val EVENT_DY_INIT_RESULT = "c_douyinCloud_init_end"
    const val EVENT_DY_GET_PHONE_RESULT = "c_douyinCloud_getPhone_result"
    const val EVENT_DY_GET_GAME_CODE_RESULT = "c_douyinCloud_getGameCode_result"
    const val EVENT_DY_GET_RISK_INFO_RESULT = "c_douyinCloud_getRiskInfo_result"
    const val EVENT_DY_GET_CLOUD_GAME_TOKEN_RESULT = "c_douyinCloud_GameToken_result"
    const val EVENT_DY_GAME_LOGIN_RESULT = "c_douyinCloud_DouyinGamelogin_result"
    /**
     * The data_source key takes one of these two String values, client or ui; the key itself is
     * declared just below them.
     */
    const val VALUE_DATA_SOURCE_CLIENT = "client"
    const val VALUE_DATA_SOURCE_UI = "ui"

    // 通用参数
    const val KEY_DATA_SOURCE = "data_source"

    //风控检测参数
    const val KEY_RISK_DETECTED = "risk_detected"
    const val VALUE_RISK_DETECTED_BLOCK = "block"
    const val VALUE_RISK_DETECTED_CAPTCHA = "captcha"

    // 抖音渠道支付风控打点
    const val EVENT_DY_PAY_RISK_CONTROL_START = "c_channel_risk_control_start"
    const val EVENT_DY_PAY_RISK_CONTROL_END = "c_channel_risk_control_end"

    //商店评价
    const val EVENT_STORE_REVIEW_START = "c_storeReview_start"
    const val EVENT_STORE_REVIEW_END = "c_storeReview_end"
    const val EVENT_STORE_REVIEW_CHANNEL_END = "c_storeReview_channel_end"
    const val EVENT_STORE_REVIEW_POPUP_SHOW = "c_storeReview_popup_show"
    const val EVENT_STORE_REVIEW_POPUP_RESULT = "c_storeReview_popup_result"
    const val EVENT_STORE_REVIEW_CANCEL = "c_storeReview_cancel"
}
