/*
 * Central store of SDK-wide constants and process-wide mutable state: enums and int code tables
 * for dialogs, init, login, payment and errors; string keys for payment data and event properties;
 * and UrlInfo, which builds service URLs from one selected environment. UrlInfo keeps a single
 * static environment string. setEnvironment writes it, and every URL getter reads it on each call,
 * so a change affects all later URLs and nothing is cached. Some getters prepend getRemoteUrl() to
 * a path, while others return the bare path, which the caller must join to a base itself. The
 * public static fields at the top are plain, non-volatile statics that any class can read or write
 * directly.
 */
package com.quadavio.platform.hgsdk.contants;

import com.quadavio.platform.hgsdk.BuildConfig;

/**
 * Every member is static, so each field here exists once per class loader and is shared by every
 * caller in the process.
 */
public class SDKConst {
    /**
     * Eight-character placeholder with three two-dash fields separated by colons; code that tests
     * for it must use an exact string match.
     */
    public static final String TIME_FLAG = "--:--:--";
    /**
     * HTTP_CODE and the three screen fields that follow are ints that start at 0 until something
     * assigns them, so a reader cannot tell an unset value from a real 0.
     */
    public static int HTTP_CODE;
    public static int mWidth;
    public static int mHeight;
    public static int mOrientation;
    /**
     * sizeType and buttonType start as null; a Java switch on a null enum throws
     * NullPointerException, so any switch on them must run only after they are assigned.
     */
    public static DialogSizeType sizeType;
    public static DialogButtonType buttonType;
    /**
     * These flags start false and are non-volatile, so a write on one thread is not guaranteed to
     * be visible on another thread without some other synchronization.
     */
    public static boolean isUserCancel = false;
    public static boolean isDestroy = false;

    public static boolean isTapTapInit = false;

    public static boolean isOneLoginViewShow = false;

    /**
     * This string and the ones below it start as null, and nothing in this class assigns them, so
     * any code that formats or compares them must handle null.
     */
    public static String sBanReason;

    public static String sBanStartTs;

    public static String sBanEndTs;

    public static String sDeleteCommitTs;

    public static String sCancelDeactivateUrl;

    public static String sCancelDeactivateUrlFlag;

    public static String sDeleteRequestTs;

    public static String sPhone;

    public static String sOperator;

    public enum TopBarType {
        BACK,
        CLOSE
    }

    /**
     * YES has ordinal 0 here, while ButtonType declares NO first, so YES has ordinal 1 there; the
     * ordinals of these enums must not be compared with each other.
     */
    public enum DialogCallBackType {
        YES,
        NO,
        CLOSE
    }

    public enum ButtonType {
        NO,
        YES
    }

    /**
     * Only three lifecycle points are named; code that switches on this enum handles exactly
     * CREATE, RESUME and PAUSE.
     */
    public enum DialogLifeCycleType {
        CREATE,
        RESUME,
        PAUSE
    }

    public enum DialogButtonType {
        TIPS,
        CONFIRM
    }

    public enum DialogSizeType {
        SMALL,
        MIDDLE
    }

    /**
     * CACHE_ACCOUNT_TIMES is the name of a key, not a count; the value stored under it is defined
     * by the code that writes it.
     */
    public static class CacheAccount {
        public final static String PHONE_FLAG = "*";
        public final static String CACHE_ACCOUNT_TIMES = "cache_account_times";
    }

    /**
     * Keys for passing payment parameters. Lookups match exactly and are case-sensitive, so
     * PRODUCT_CODE, whose value starts with a capital letter unlike its camel-case neighbours,
     * must always be used through the constant.
     */
    public static class PayData {
        public final static String IS_PAGE_PAY = "isPagePay";
        // 渠道计费点
        public final static String IS_BOX = "isBox";
        public final static String PRODUCT_CODE = "ProductCode";
        public final static String PRODUCT_NAME = "productName";
        public final static String PRODUCT_PRICE = "productPrice";
        public final static String MSG = "msg";

        /**
         * These keys are snake case, unlike the camel-case keys above; a writer and a reader that
         * spell the same key differently will never share an entry.
         */
        public final static String IS_FOLDED_WECHAT = "is_folded_wechat";
        public final static String IS_FOLDED_WECHAT_CLIENT = "is_folded_wechat_client";
        public static final String REPORT_FOLD_WECHAT = "report_fold_wechat";
        // 第三方渠道返回特殊参数（透传给渠道方）
        public static final String EXTRA = "extra";
        public static final String PAYMENT = "payment";
        public static final String PAYMENT_INFO = "paymentInfo";
        // 是不是渠道本地计费
        public final static String PAYMENT_LOCAL = "paymentLocal";
    }


    public static class ThirdPluginChannel {
        public static final String DOUYIN_CLOUD = "douyin_cloud";
    }

    /**
     * Three level selectors numbered 0 to 2 in declaration order; code that picks a level by int
     * should use these names rather than raw numbers.
     */
    public static class LogConst {
        public static final int D_LOG = 0;
        public static final int W_LOG = 1;
        public static final int E_LOG = 2;
    }

    /**
     * Values 1 to 6 reuse the numbers in UserCenterActivityMode but not the meanings: 4 is
     * GAME_MANAGE here and RETURN_FRAGMENT there, and 5 is ACCOUNT_MANAGE here and
     * CHANGE_PHONE_SUCCESS there, so an int must be read against the table it came from.
     */
    public static class UserCenterActionType {
        public static final int REPLACE_BIND_PHONE = 1;
        public static final int RESET_PASSWORD = 2;
        public static final int DELETE_GAME_DATA = 3;
        public static final int GAME_MANAGE = 4;
        public static final int ACCOUNT_MANAGE = 5;
        public static final int GIFT_CODE = 6;
    }

    /**
     * Both URL switches below match the environment names exactly, using String.equals. Any other
     * string, including a different letter case such as "Prod", reaches the default branch and
     * gets a production host.
     */
    public static class UrlInfo {
        public static final String DEV = "dev";
        public static final String STABLE = "stable";
        public static final String STAGING = "staging";
        public static final String STAGING1 = "staging1";
        public static final String STAGING2 = "staging2";
        public static final String STAGING3 = "staging3";
        public static final String STAGING6 = "staging6";
        public static final String PROD = "prod";

        /**
         * Starts at PROD and can never become null, because setEnvironment replaces null or empty
         * input with PROD. This matters because a switch on a null String throws
         * NullPointerException.
         */
        private static String environment = PROD;

        public static String getEnvironment() {
            return environment;
        }

        /**
         * Stores any non-empty string unchanged, without checking it against the names above. For
         * example, setEnvironment("qa") keeps "qa", and both getRemoteUrl and getWebViewRemoteUrl
         * then take their default branch and return production hosts. Passing null or an empty
         * string restores PROD.
         */
        public static void setEnvironment(String environment) {

            if (environment != null && !environment.isEmpty()) {
                UrlInfo.environment = environment;
            } else {
                UrlInfo.environment = PROD;
            }
        }

        private static final String devRemoteUrl = "https://core-api-account-dev.sdk-vendor.example";
        private static final String stableRemoteUrl = "https://as-stable.sdk-vendor.example";
        private static final String stagingRemoteUrl = "https://as-staging.sdk-vendor.example";
        private static final String staging1RemoteUrl = "https://core-api-1-account-staging.sdk-vendor.example";
        private static final String staging2RemoteUrl = "https://as-staging2.sdk-vendor.example";
        private static final String staging3RemoteUrl = "https://as-staging3.sdk-vendor.example";
        private static final String staging6RemoteUrl = "https://as-staging6.sdk-vendor.example";
        private static final String remoteUrl = "https://as.sdk-vendor.example";

        /**
         * Resolves the API host from the current environment on every call. Each of the eight
         * environment names has its own host, and PROD shares the last branch with every unmatched
         * string.
         */
        public static String getRemoteUrl() {

            switch (environment) {
                case DEV:
                    return devRemoteUrl;
                case STABLE:
                    return stableRemoteUrl;
                case STAGING:
                    return stagingRemoteUrl;
                case STAGING1:
                    return staging1RemoteUrl;
                case STAGING2:
                    return staging2RemoteUrl;
                case STAGING3:
                    return staging3RemoteUrl;
                case STAGING6:
                    return staging6RemoteUrl;
                case PROD:
                default:
                    return remoteUrl;
            }
        }


        /**
         * Maps the environment in two steps: first to a type number, then to a web host. Only DEV,
         * STABLE, STAGING and PROD get a type, so STAGING1, 2, 3 and 6 become -1 and receive the
         * production web host. For example, with "staging2", getRemoteUrl returns the staging2 API
         * host while this method returns the production web host.
         */
        public static String getWebViewRemoteUrl() {
            int type;
            switch (environment) {
                case DEV:
                    type = 0;
                    break;
                case STABLE:
                    type = 1;
                    break;
                case STAGING:
                    type = 2;
                    break;
                case PROD:
                    type = 3;
                    break;
                default:
                    type = -1;
                    break;
            }
            // Types 1 and 2 (STABLE and STAGING) share the stable web host. Type 3 and -1 both
            // reach the final return, so production is the fallback for every environment not
            // listed in the first switch.
            switch (type) {
                case 0:
                    return WebViewUrl.devRemoteUrl;
                case 1:
                case 2:
                    return WebViewUrl.stableRemoteUrl;
                case 3:
                default:
                    return WebViewUrl.remoteUrl;
            }

        }

        /**
         * Web hosts kept apart from the API hosts above; because this class is private, its values
         * are reachable only through getWebViewRemoteUrl.
         */
        private static class WebViewUrl {
            private static final String devRemoteUrl = "https://ak-web-staging.sdk-vendor.example/webview/dev";
            private static final String stableRemoteUrl = "https://ak-web-staging.sdk-vendor.example/webview";
            private static final String stagingRemoteUrl ="https://ak-web-staging.sdk-vendor.example/webview";
            private static final String remoteUrl = "https://ak-webview.sdk-vendor.example";
        }

        /**
         * Every path starts with a slash and every host above ends without one, so plain
         * concatenation in the getters puts exactly one slash between host and path.
         */
        private static final String configPath = "/app/v1/config";
        private static final String updateScanStatusPath = "/user/info/v1/update_scan_status";
        private static final String scanLoginPath = "/user/info/v1/scan_login";
        private static final String genScanLoginUrlPath = "/general/v1/gen_scan/login";
        private static final String scanStatusPath = "/general/v1/scan_status";
        private static final String tokenByScanCodePath = "/user/auth/v1/token_by_scan_code";
        private static final String sendPhoneCodePath = "/general/v1/send_phone_code";
        private static final String sendEmailCodePath = "/general/v1/send_email_code";
        private static final String serverTimePath = "/general/v1/server_time";
        private static final String registerByPhoneCodePath = "/user/auth/v1/register_by_phone_code";
        private static final String tokenByPhoneCodePath = "/user/auth/v2/token_by_phone_code";
        private static final String tokenByPhonePasswordPath = "/user/auth/v1/token_by_phone_password";
        private static final String tokenByOneLoginPath = "/user/auth/v1/one_login";
        private static final String deviceTokenByPhonePath = "/user/info/v1/device_token_by_phone";
        private static final String tokenByEmailPasswordPath = "/user/auth/v1/token_by_email_password";
        /**
         * These paths are public and also have getters, so callers may use either; both routes
         * give the bare path with no host.
         */
        public static final String rebindPath = "/user/oauth2/v1/cancel_unbind_grant";
        public static final String reactivatePath = "/user/info/v1/cancel_deactivate";
        public static final String clearOneDevicePath = "/user/info/v1/clear_one_device_token";
        public static final String clearAllDevicePath = "/user/info/v1/clear_other_device_token";
        public static final String deviceVerifySwitchPath = "/user/info/v1/switch_device_check";
        public static final String userDeviceListPath = "/user/info/v1/device_token_list";
        /**
         * Unlike its neighbours, this field is not final, so getTestDeviceBindPath returns
         * whatever it holds at call time. It is private, and nothing in this class reassigns it.
         */
        private static String testDeviceBindPath = "/user/info/v1/bind_device";
        public static final String exchangeGiftCodePath = "/api/gift/exchange";
        private static final String logoutPath = "/user/info/v1/logout";
        private static final String basicPath = "/user/info/v1/basic";
        private static final String additionalPath = "/user/info/v1/additional";
        private static final String authenticatePath = "/user/info/v1/authenticate";
        private static final String tokenByCookiePath = "/user/info/v1/token_by_cookie";
        private static final String sendPhoneCodeByUserPath = "/user/info/v1/send_phone_code";
        private static final String canChangePhonePath = "/user/info/v1/can_change_phone";
        private static final String changePhonePath = "/user/info/v1/change_phone";
        private static final String changePasswordPath = "/user/info/v1/change_password";
        private static final String bindEmailPath = "/user/info/v1/bind_email";
        private static final String updateAgreementPath = "/user/info/v1/update_agreement";
        private static final String canUnbindGrant = "/user/oauth2/v2/can_unbind_grant";
        private static final String unbindPath = "/user/oauth2/v2/request_unbind_grant";
        private static final String grantPath = "/user/oauth2/v2/grant";
        private static final String cancelGrantPath = "/user/oauth2/v1/cancel_grant";
        private static final String grantInfoPath = "/user/oauth2/v1/grant_info";
        private static final String bindGuestPath = "/user/oauth2/v1/bind_guest";
        private static final String resetOtherTokenPath = "/user/info/v1/reset_other_token";
        /**
         * A path containing a {payment} segment is a template, and the caller must replace that
         * text before sending. For example, replacing it in this path with Payment.WE_CHAT gives
         * "/user/pay/order/v2/create/app_product/wechat".
         */
        private static final String orderCreateByPayment = "/user/pay/order/v2/create/app_product/{payment}";
        private static final String orderCheck = "/pay/order/v2/check/{payment}";
        private static final String orderState = "/pay/order/v1/state";

        private static final String needCloudAuth = "/user/info/v1/need_cloud_auth";
        private static final String cloudAuth = "/user/info/v1/cloud_auth";
        private static final String verifyCloudAuthResult = "/user/info/v1/verify_cloud_auth_result";
        private static final String loginout = "/user/online/v1/loginout"; //退出登录
        private static final String queryAppOrder = "/user/pay/v1/query_app_order";
        private static final String gameCreateOrder = "/user/pay/order/v2/create/app/{payment}";//极简支付游戏内下单
        private static final String queryShowAppProduct = "/pay/v1/query_show_app_product";
        private static final String queryDLCProduct = "/user/pay/v1/query_dlc_product";
        private static final String queryPaymentConfig = "/user/pay/v1/query_payment_config";
        private static final String queryMinorAppOrder = "/user/pay/v1/query_minor_app_order";//拆单下单
        private static final String mainOrderCreate = "/user/pay/order/v2/create/minor_app";//拆单 1：主单
        private static final String minorOrderState = "/user/pay/order/v2/state/minor_app";//拆单 3: 租户单


        private static final String bindThirdPartyByPhone = "/user/auth/v1/bind_third_party_by_phone";
        private static final String confirmBindThirdParty= "/user/auth/v1/confirm_bind_third_party";
        private static final String tokenByThirdParty = "/user/auth/v1/token_by_third_party_token";
        private static final String advanceCreateOrder = "/user/pay/order/v2/create/app_product";//游戏启动前下单
        private static final String advanceCreateGameOrder = "/user/pay/order/v2/create/app";//游戏启动前下单
        private static final String douyinPhone = "/user/auth/v1/douyin_cloud_phone";
        private static final String tokenByPhone = "/user/auth/v1/token_by_douyin_cloud_game_token";
        private static final String douyinGameCode = "/user/info/v1/douyin_cloud_game_code";

        /**
         * Full-URL getter that calls getRemoteUrl() each time; with environment DEV it returns the
         * dev API host followed by "/app/v1/config".
         */
        public static String getConfigPath() {
            return getRemoteUrl() + configPath;
        }

        public static String getUpdateScanStatusUrl() {
            return getRemoteUrl() + updateScanStatusPath;
        }

        public static String getScanLoginUrl() {
            return getRemoteUrl() + scanLoginPath;
        }
        public static String getGenScanLoginUrl() {
            return getRemoteUrl() + genScanLoginUrlPath;
        }
        public static String getScanStatusPath() {
            return getRemoteUrl() + scanStatusPath;
        }

        public static String getTokenByScanCodePath() {
            return getRemoteUrl() + tokenByScanCodePath;
        }

        public static String getTokenByThirdParty() {
            return getRemoteUrl() + tokenByThirdParty;
        }

        public static String getBindThirdPartyByPhone() {
            return getRemoteUrl() + bindThirdPartyByPhone;
        }
        public static String getConfirmBindThirdParty() {
            return getRemoteUrl() + confirmBindThirdParty;
        }
        /**
         * Returns only the path, with no host, unlike the scan and third-party getters above. The
         * caller must add a base URL, and if that base comes from getRemoteUrl it reflects the
         * environment at the moment it is read.
         */
        public static String getSendPhoneCodePath() {
            return sendPhoneCodePath;
        }

        public static String getSendEmailCodePath() {
            return sendEmailCodePath;
        }

        public static String getServerTimePath() {
            return getRemoteUrl() + serverTimePath;
        }

        public static String getRegisterByPhoneCodePath() {
            return registerByPhoneCodePath;
        }

        public static String getTokenByPhoneCodePath() {
            return tokenByPhoneCodePath;
        }

        public static String getTokenByPhonePasswordPath() {
            return tokenByPhonePasswordPath;
        }
        public static String getTokenByOneLoginPath() {
            return tokenByOneLoginPath;
        }

        public static String getDeviceTokenByPhonePath() {
            return deviceTokenByPhonePath;
        }

        public static String getTokenByEmailPasswordPath() {
            return tokenByEmailPasswordPath;
        }

        public static String getLogoutPath() {
            return logoutPath;
        }

        public static String getBasicPath() {
            return getRemoteUrl() + basicPath;
        }

        /**
         * Returns the current value of the non-final field rather than a fixed constant.
         */
        public static String getTestDeviceBindPath() {
            return testDeviceBindPath;
        }


        public static String getAdditionalPath() {
            return additionalPath;
        }

        public static String getAuthenticatePath() {
            return authenticatePath;
        }

        public static String getTokenByCookiePath() {
            return tokenByCookiePath;
        }

        public static String getSendPhoneCodeByUserPath() {
            return sendPhoneCodeByUserPath;
        }

        public static String getCanChangePhonePath() {
            return canChangePhonePath;
        }

        public static String getChangePhonePath() {
            return changePhonePath;
        }

        public static String getChangePasswordPath() {
            return changePasswordPath;
        }

        public static String getBindEmailPath() {
            return bindEmailPath;
        }

        public static String getUpdateAgreementPath() {
            return updateAgreementPath;
        }

        /**
         * The field name lacks the Path suffix of its getter, but the value is still a bare path.
         * getUnbindPath, just below, returns a full URL with the host.
         */
        public static String getCanUnbindGrantPath() {
            return canUnbindGrant;
        }

        public static String getUnbindPath() {
            return getRemoteUrl() + unbindPath;
        }

        public static String getUserDeviceListPath() {
            return userDeviceListPath;
        }

        public static String getDeviceVerifySwitchPath() {
            return deviceVerifySwitchPath;
        }

        public static String getClearAllDevicePath() {
            return clearAllDevicePath;
        }

        public static String getClearOneDevicePath() {
            return clearOneDevicePath;
        }
        public static String getExchangeGiftCodePath() {
            return exchangeGiftCodePath;
        }

        public static String getReactivatePath() {
            return reactivatePath;
        }

        public static String getRebindPath() {
            return rebindPath;
        }

        public static String getGrantPath() {
            return getRemoteUrl() + grantPath;
        }

        public static String getCancelGrantPath() {
            return cancelGrantPath;
        }

        public static String getGrantInfoPath() {
            return grantInfoPath;
        }

        public static String getBindGuestPath() {
            return bindGuestPath;
        }

        public static String getResetOtherTokenPath() {
            return resetOtherTokenPath;
        }

        /**
         * Returns the template with the literal {payment} still in it and no host, whereas
         * getGameCreateOrder and getSplitAppOrder prepend the host and still keep the placeholder.
         */
        public static String getOrderCreateByPayment() {
            return orderCreateByPayment;
        }

        /**
         * Bare template: the caller must both add a host and replace {payment}, for example with
         * "pcredit" to get "/pay/order/v2/check/pcredit".
         */
        public static String getOrderCheck() {
            return orderCheck;
        }

        public static String getOrderState() {
            return orderState;
        }

        public static String getNeedCloudAuthPath() {
            return needCloudAuth;
        }

        public static String getCloudAuthPath() {
            return cloudAuth;
        }

        public static String getVerifyCloudAuthResultPath() {
            return verifyCloudAuthResult;
        }

        public static String getLoginoutPath() {
            return loginout;
        }

        public static String getQueryAppOrder() {
            return getRemoteUrl() + queryAppOrder;
        }

        /**
         * Example with environment PROD and payment "alipay": the production API host plus
         * "/user/pay/order/v2/create/app/{payment}", after which the caller replaces the
         * placeholder so the URL ends in "/create/app/alipay".
         */
        public static String getGameCreateOrder() {
            return getRemoteUrl() + gameCreateOrder;
        }

        /**
         * Built from an inline literal rather than a field. The literal equals mainOrderCreate
         * with "/{payment}" appended, so a change to mainOrderCreate does not reach this URL.
         */
        public static String getSplitAppOrder() {
            return getRemoteUrl() + "/user/pay/order/v2/create/minor_app/{payment}";
        }

        public static String getQueryShowAppProduct() {
            return getRemoteUrl() + queryShowAppProduct;
        }

        public static String getQueryDLCProduct() {
            return getRemoteUrl() + queryDLCProduct;
        }

        public static String getQueryPaymentConfig() {
            return getRemoteUrl() + queryPaymentConfig;
        }

        public static String getQueryMinorAppOrder() {
            return getRemoteUrl() + queryMinorAppOrder;
        }

        /**
         * Same path as getSplitAppOrder but without the placeholder segment, so it needs no
         * substitution.
         */
        public static String getMainOrderCreate() {
            return getRemoteUrl() + mainOrderCreate;
        }

        public static String getMinorOrderState() {
            return getRemoteUrl() + minorOrderState;
        }

        /**
         * advanceCreateGameOrder and advanceCreateOrder are gameCreateOrder and
         * orderCreateByPayment without the trailing "/{payment}". Both getters here prepend the
         * host, while getOrderCreateByPayment does not.
         */
        public static String getAdvanceCreateGameOrder() {
            return getRemoteUrl() + advanceCreateGameOrder;
        }
        public static String getAdvanceCreateOrder() {
            return getRemoteUrl() + advanceCreateOrder;
        }

        public static String getDouyinPhone() {
            return getRemoteUrl() + douyinPhone;
        }
        /**
         * tokenByPhone is a different path from the one returned by getTokenByPhoneCodePath, and
         * this getter prepends the host while that one does not.
         */
        public static String getTokenByPhone() {
            return getRemoteUrl() + tokenByPhone;
        }
        public static String getDouyinGameCode() {
            return getRemoteUrl() + douyinGameCode;
        }
    }

    /**
     * Status codes 0 to 5 for an init request. Each status table in this class restarts at SUCCESS
     * = 0, so the same int means different things depending on the table it came from.
     */
    public static class InitStatusCode {
        public static final int SUCCESS = 0;
        public static final int ILLEGAL_APP_CODE = 1;
        public static final int IS_INIT_ING = 2;
        public static final int ALREADY_INIT = 3;
        public static final int CALLBACK_IS_NULL = 4;

        // Activity is Destroy
        public static final int NOT_ACTIVITY = 5;

    }

    /**
     * NOT_ACTIVITY is 5 in each of the four status tables that define it (init, login, user center
     * and payment), even though the codes around it differ.
     */
    public static class LoginStatusCode {
        public static final int SUCCESS = 0;
        public static final int NOT_INIT = 1;
        public static final int IS_LOGIN_ING = 2;
        public static final int IS_OTHER_STATUS = 3;
        public static final int CALLBACK_IS_NULL = 4;
        // Activity is Destroy
        public static final int NOT_ACTIVITY = 5;
    }

    /**
     * ACTIVITY_MODE has the same string value as UserCenterActivityMode.ACTIVITY_MODE, so the int
     * stored under that key must be read with the table of the screen that receives it: 1 is
     * QUICK_LOGIN here but MODIFY_BIND_PHONE_NUMBER there.
     */
    public static class LoginActivityMode {
        public static final String ACTIVITY_MODE = "activityMode";
        public static final String ONE_LOGIN_MODE = "oneLoginOtherLogin";
        public static final int QUICK_LOGIN = 1;
        public static final int PHONE_VERIFICATION_CODE_LOGIN = 2;
        public static final int ACCOUNT_PASSWORD_LOGIN = 3;
    }

    public static class ScanLoginStatusCode {
        public static final int SUCCESS = 0;
        public static final int NOT_INIT = 1;
        public static final int NOT_LOGIN = 2;
        public static final int IS_OTHER_STATUS = 3;
        public static final int PARAMS_ERROR = 4;
    }

    /**
     * No code is numbered 4 in this table, so a 4 read against it matches no name.
     */
    public static class UserCenterStatusCode {
        public static final int SUCCESS = 0;
        public static final int NEED_LOGIN = 1;
        public static final int USER_CENTER_ALREADY_OPEN = 2;
        public static final int OTHER_STATUS = 3;
        // Activity is Destroy
        public static final int NOT_ACTIVITY = 5;
        public static final int USER_CENTER_CLOSE = 6;

    }

    public static class UserCenterActivityMode {
        public static final String ACTIVITY_MODE = "activityMode";
        /**
         * CHANGE_PHONE_SUCCESS is declared first but numbered 5. Across the table, each value from
         * 1 to 6 is used exactly once.
         */
        public static final int CHANGE_PHONE_SUCCESS = 5;
        public static final int MODIFY_BIND_PHONE_NUMBER = 1;
        public static final int RESET_PASSWORD = 2;
        public static final int DELETE_GAME_DATA = 3;

        public static final int RETURN_FRAGMENT = 4;

        public static final int GIFT_CODE = 6;

    }

    public static class QueryDLCCode {
        public static final int SUCCESS = 0;
        public static final int NEED_LOGIN = 1;
    }

    /**
     * PAY_PAYMENT_ILLEGAL is 7 here but 300100 in SDKCode; the two same-named constants are not
     * interchangeable.
     */
    public static class PaymentStatusCode {
        public static final int SUCCESS = 0;
        public static final int NEED_LOGIN = 1;
        public static final int IS_PAY_ING = 2;
        public static final int OTHER_STATUS = 3;
        public static final int NOT_ALLOW_PAY = 4;
        // Activity is Destroy
        public static final int NOT_ACTIVITY = 5;
        public static final int CALLBACK_IS_NULL = 6;

        public static final int PAY_PAYMENT_ILLEGAL = 7;
    }

    /**
     * UNKNOWN is 4 here but 2 in PayResultCode; the tables are separate and must not be mixed.
     */
    public static class ReviewsCode {
        public static final int SUCCESS = 0;
        public static final int SDK_NOT_INIT = 1;
        public static final int NOT_CORRECT_PACKAGE = 2;
        public static final int TAP_NOT_INIT = 3;
        public static final int UNKNOWN = 4;
    }

    public static class CacheAccountCode {
        public static final int SUCCESS = 0;
        public static final int NOT_INIT = 1;
        public static final int PARAMS_ERROR = 2;
        public static final int REPEAT_CALL = 3;
    }

    /**
     * A sign test cannot separate these outcomes: CANCEL (1), UNKNOWN (2) and SDK_UNKNOWN_ERROR
     * (80) are positive, while FAIL is -1. Compare exact values instead.
     */
    public static class PayResultCode {
        public static final int SUCCESS = 0;
        public static final int CANCEL = 1;
        public static final int UNKNOWN = 2;
        public static final int FAIL = -1;
        public static final int SDK_UNKNOWN_ERROR = 80;
    }

    /**
     * Several names share a value. INIT_SUCCESS, LOGIN_SUCCESS and INNER_SUCCESS are 0;
     * INIT_CONFIG_FAILED, LOGIN_CANCEL, PAY_CANCEL and INNER_FAIL are 1; INIT_SERVER_TIME_FAILED
     * and LOGIN_FAILED are 2; PAY_STATUS_DISCOUNT and RESPONSE_ERROR are 200. Java rejects
     * duplicate case labels, so one switch can use only one name per value.
     */
    public static class SDKCode {
        public static final int TOKEN_EXPIRATION = 401;
        public static final int REQUEST_NETWORK_ERROR = 100000;
        public static final int INIT_SUCCESS = 0;
        public static final int INIT_CONFIG_FAILED = 1;
        public static final int INIT_SERVER_TIME_FAILED = 2;
        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_CANCEL = 1;
        public static final int LOGIN_FAILED = 2;
        public static final int LOGIN_FAILED_CAN_PAY = 3;
        public static final int PAY_CANCEL = 1;
        public static final int PAY_CONFIRM_UNPAID = 100;
        public static final int PAY_UNPAID = 101;
        public static final int PAY_NO_CALLBACK = 102;
        public static final int PAY_RETURN = 103;
        public static final int PAY_APP_CANCEL = 104;
        /**
         * Values are not declared in numeric order; for example, 200107 comes before 200106. Check
         * the whole class for a number before adding a new code.
         */
        public static final int RP_VERIFY_FAILED = 200107;
        public static final int ROLE_ID_DELETING = 200106;
        public static final int PR_VERIFY_FINISH = 200108;
        public static final int NEED_CLOUD_AUTH = 200104;
        public static final int PAY_PAYMENT_ILLEGAL = 300100;
        public static final int PAY_CHECK_ORDER_ERROR = 300101;
        public static final int PAY_CHECK_ORDER_NETWORK_ERROR = 300102;
        public static final int PAY_GET_RESULT_ERROR = 300103;
        public static final int PAY_GET_RESULT_NETWORK_ERROR = 300104;
        public static final int PAY_GET_RESULT_TIME_OUT = 300105;
        public static final int PAY_CHECK_NONCE_FAIL = 300106;
        public static final int PAY_DISCOUNT = 200200;

        public static final int AGREEMENT_NEED_UPDATE = 200109;

        public static final int INNER_SUCCESS = 0;
        public static final int INNER_FAIL = 1;

        /**
         * 验证失败
         */
        public static final int VERIFY_FAILED = 200100;

        /**
         * 正在删除或者已注销
         */
        public static final int ACCOUNT_DELETING = 200102;

        public static final int TOKEN_ERROR = 200101;

        /**
         * 防沉迷
         */
        public static final int ANTI_ADDICTION = 200103;
        /**
         * 验证
         */
        public static final int ACCOUNT_VERIFY = 200105;


        /**
         * Negative codes from -1000 to -1017 name failure kinds such as timeouts and SSL errors,
         * with each value used exactly once. CERTIFICATE_ERROR, -1011, is declared first, out of
         * numeric order.
         */
        public static final int CERTIFICATE_ERROR = -1011;
        public static final int TIME_OUT = -1000;
        public static final int SSL_ERROR = -1001;
        public static final int NETWORK_ERROR = -1002;
        public static final int ILLEGAL_AGREEMENT_ERROR = -1003;
        public static final int ILLEGAL_STATE_ERROR = -1004;
        public static final int NULL_POINTER_ERROR = -1005;
        public static final int EOF_ERROR = -1006;
        public static final int PROTOCOL_ERROR = -1007;
        public static final int CONNECT_ERROR = -1008;
        public static final int SSL_PEER_UNVERIFIED_ERROR = -1009;
        public static final int SOCKET_ERROR = -1010;
        public static final int FILE_NOT_FOUND_ERROR = -1012;
        public static final int CONNECTION_SHUTDOWN_ERROR = -1013;
        public static final int STREAM_RESET_ERROR = -1014;
        public static final int INTERRUPTED_IO_ERROR = -1015;
        public static final int ILLEGAL_ACCESS_ERROR = -1016;
        public static final int ILLEGAL_JSON_BODY = -1017;
        public static final int GRANT_SUCCESS = 200001;
        public static final int PAY_STATUS_DISCOUNT = 200;
        public static final int RESPONSE_ERROR = 200;


        /**
         * The same names appear in HttpStatusCode with small numbers; TEST_DEVICE_BIND, for
         * example, is 110 there and 400001 here. Compare a code only with constants from the table
         * it came from.
         */
        public static final int SILENT_DEVICE_BIND = 400003;
        public static final int GAME_DEVICE_BIND_NUM_LIMIT = 400004;
        public static final int TEST_DEVICE_BIND = 400001;
        public static final int TEST_DEVICE_BIND_NUM_LIMIT = 400002;

        public static final int BIND_TEST_DEVICE_SUCCESS = 400005;
        /**
         * 业务原因绑定失败
         **/
        public static final int BIND_TEST_DEVICE_FAIL_BY_BIZ = 400006;
        /**
         **网络失败
         **/
        public static final int BIND_TEST_DEVICE_FAIL_BY_NETWORK = 400007;

    }

    /**
     * ROLE_ID_DELETING_DENIED and NEED_CLOUD_AUTH are both 100, so the same code reads differently
     * depending on the request that returned it, and a single switch can name only one of the two.
     */
    public static class HttpStatusCode {

        //目标账号被禁
        public static final int ACCOUNT_DISABLE = 10;
        //目标账号被注销
        public static final int ACCOUNT_DELETING = 9;
        //角色被封禁
        public static final int ROLE_ID_DISABLE = 106;
        // 角色被删除
        public static final int ROLE_ID_DELETING = 102;
        public static final int ROLE_ID_DELETING_DENIED = 100;

        public static final int NEED_CLOUD_AUTH = 100;
        public static final int CLOUD_AUTH_FAILED = 101;
        //硬件id已满
        public static final int GAME_DEVICE_BIND_NUM_LIMIT = 113;

        //静默首次绑定新设备
        public static final int SILENT_DEVICE_BIND = 112;
        //测试服设备首次绑定
        public static final int TEST_DEVICE_BIND = 110;
        public static final int TEST_DEVICE_NUM_LIMIT = 111;

        //物理设备检测
        public static final int DEVICE_VERIFY = 109;
        //设备真伪校验
        public static final int GENUINE_VERIFICATION = 108;
        public static final int GENUINE_VERIFIED = 107;

        /**
         * Values are spread out and unordered. Among the small ones, 2, 7, 8 and 11 have no name
         * here, so a check written against this table will not match them.
         */
        public static final int OK = 0;
        public static final int VERIFY = 1;


        public static final int TOKEN_ERROR = 3;
        public static final int VERIFY_FAIL = 4;
        public static final int AUTH_CODE_ERROR = 5;

        public static final int REQUEST_ERROR = 6;

        public static final int REQUEST_DATA_ERROR = 400;
        public static final int RISK_BLOCK = 12;

    }


    /**
     * The int selects the purpose of a verification code. The numbers are not contiguous: 0, 1, 2,
     * 4 and 6, then a block from 100 to 104.
     */
    public static class PhoneType {
        public static final int REGISTER = 0;
        // login（登陆）验证码
        public static final int LOGIN = 1;
        // register(注册)验证码
        public static final int LOGIN_REGISTER = 2;
        public static final int DELETE_DATA = 4;

        public static final int DEVICE_VERIFY = 6;

        // 实名认证
        public static final int AUTHENTICATION = 100;
        // 更换绑定手机号-新手机号验证码
        public static final int CHANGE_PHONE_NUMBER_FOR_NEW_PHONE = 101;
        // 重置密码
        public static final int RESET_PASSWORD = 102;
        // 更换绑定手机号-老手机号验证码
        public static final int CHANGE_PHONE_NUMBER_FOR_OLD_PHONE = 103;
        // 第三方绑定 phone 账号 发送验证码
        public static final int BIND_THIRD_LOGIN = 104;
    }

    /**
     * Lower-case payment names. Substituted into a {payment} template in UrlInfo, "alipay" turns
     * "/pay/order/v2/check/{payment}" into "/pay/order/v2/check/alipay".
     */
    public static class Payment {
        public static final String WE_CHAT = "wechat";
        public static final String ALI_PAY = "alipay";
        public static final String P_CREDIT = "pcredit";
    }

    public static class GiftExchangeCode {

        public static final int NEED_CONFIRM = 11001;
    }

    /**
     * Three mutable flags shared across the process. They start false, and nothing in this class
     * resets them, so each stays set until some caller clears it.
     */
    public static class PaidApp {
        public static boolean isPaidApp = false;
        public static boolean clickPayApp = false;
        public static boolean clickSlitAppOrder = false;
    }

    /**
     * The version code packs the name as major*10000 + minor*100 + patch. For 2.26.1 that is
     * 2*10000 + 26*100 + 1 = 22601. Change both values together. A minor or patch above 99 would
     * spill into the next field.
     */
    public static class SDKInfo {
        /**
         * Reads a value that the build generates into BuildConfig, so the version is changed in
         * the build configuration, not in this class.
         */
        public static String getSDKVersion() {
            return BuildConfig.HG_VERSION_NAME;
        }

        public static int getSDKVersionCode() {
            return BuildConfig.HG_VERSION_CODE;
        }
    }
    /**
     * Key strings matched exactly. Most are snake case, but APP_PURCHASE is camel case, and
     * PRODUCT_PRICE here differs from PayData.PRODUCT_PRICE, so use the class whose spelling the
     * reader expects.
     */
    public static class OLapKey {
        public static final String DATA_SOURCE = "data_source";
        public static final String PAGE = "page";
        public static final String HG_S_STATUS = "hg_s_status";
        public static final String HG_S_CODE = "hg_s_code";
        public static final String HG_S_MSG = "hg_s_msg";
        public static final String CLIENT = "client";
        public static final String CHANNEL_CODE = "channel_code";
        public static final String CLOSE_TYPE = "close_type";
        public static final String CHANNEL_MSG = "channel_msg";
        public static final String TOAST = "toast";
        public static final String HG_C_CODE = "hg_c_code";
        public static final String HG_ORDER_ID = "hg_order_id";
        public static final String LOGIN_TYPE = "login_type";
        public static final String LOGIN_MODEL = "login_model";
        public static final String FROM_PAGE = "from_page";
        public static final String IS_MINOR = "is_minor";//是否拆单
        public static final String UI = "ui";
        public static final String PRODUCT_ID = "product_id";//商品id
        public static final String PRODUCT_PRICE = "product_price";//商品价格
        public static final String APP_PURCHASE = "appPurchase";
        public static final String ORDER_DATA = "order_data";
        public static final String PAY_TYPE = "pay_type";
        public static final String AGREEMENT_TYPE = "agreement_type";
        public static final String CLOSE_TIME = "close_time";
        public static final String PAY_TYPE_LIST = "pay_type_list";
        public static final String QUADAVIO_ID = "quadavio_id";
    }
    /**
     * The string value, not the constant name, identifies an event: HG_C_ANTI_ADDICTION_END holds
     * a value ending in "_pause". Values mix snake case with camel-case segments, so they must be
     * matched exactly.
     */
    public static class OLapEventName {
        public static final String HG_C_INIT_START = "hg_c_init_start";//初始化开始
        /**
         * Distinct from HG_C_INIT_START even though both carry the same note; the two strings
         * never match each other.
         */
        public static final String C_INIT_START = "c_init_start";//初始化开始
        public static final String C_INIT_END = "c_init_end";//初始化结束
        public static final String HG_C_ACCOUNT_CENTER_START = "hg_c_accountCenter_start";//打开账号中心
        public static final String HG_C_CHANNEL_PAY_START = "hg_c_channelPay_start";//渠道支付
        public static final String HG_C_CHANNEL_PAY_END = "hg_c_channelPay_end";//渠道支付
        public static final String HG_C_ANTI_ADDICTION_START = "hg_c_antiAddiction_start";//游客防沉迷
        public static final String HG_C_ORDER_START = "hg_c_order_start";//开始下单
        public static final String HG_C_ORDER_END = "hg_c_order_end";//结束下单
        public static final String HG_C_PAY_START = "hg_c_pay_start";//支付开始
        public static final String HG_C_PAY_END = "hg_c_pay_end";//支付结束
        public static final String HG_C_ANTI_ADDICTION_END = "hg_c_antiAddiction_pause";//游客防沉迷

        public static final String HG_UI_LOGIN_ONE_LOGIN_CLICK = "hg_ui_login_one_login_click";//（一键登录）其他登录方式-点击
        public static final String HG_UI_LOGIN_PASSWORD_CLICK = "hg_ui_login_password_click";  //（密码登录）其他登录方式-点击
        public static final String HG_UI_QUICK_LOGIN_VERIFY_LOGIN_CLICK = "hg_ui_quickLogin_verifyLogin_click";  //（输入手机号登录页）其他登录方式-点击验证码登录
        public static final String HG_UI_ONE_LOGIN_PASSWORD_CLICK = "hg_ui_oneLogin_password_click";  //（一键登录页）其他登录方式-点击密码登录
        public static final String HG_UI_ONE_LOGIN_VERIFY_LOGIN_CLICK = "hg_ui_oneLogin_verifyLogin_click";  //（一键登录）其他登录方式-点击验证码登录

        public static final String HG_UI_QUICK_LOGIN_CHOOSE_CLICK  = "hg_ui_quickLogin_choose_click"; //（输入手机号登录页）其他登录方式-点击选择登录方式

        public static final String HG_UI_PRIVACY_UPDATE_CANCEL_CLICK = "hg_ui_privacyUpdate_cancel_click";//（用户协议更新提示）取消
        public static final String HG_UI_AGREEMENT_EXPOSURE = "hg_ui_agreement_exposure";//（用户协议更新提示）弹窗

        public static final String HG_UI_JUDGE_PAY_EXPOSURE = "hg_ui_judgePay_exposure";//（玩家判断是否付费）弹窗日志
        public static final String HG_UI_JUDGE_PAY_SURE_CLICK = "hg_ui_judgePay_sure_click";//（玩家判断是否付费）确定
        public static final String HG_UI_JUDGE_PAY_CANCEL_CLICK = "hg_ui_judgePay_cancel_click";//（玩家判断是否付费）取消

        public static final String HG_UI_CONFIRM_ORDER_CLOSE_CLICK = "hg_ui_confirmOrder_close_click";//（支付弹窗）X点击
        public static final String HG_UI_CONFIRM_ORDER_CLOSE_SURE_CLICK = "hg_ui_confirmOrderClose_sure_click";//（支付弹窗）点击下次再说
        public static final String HG_UI_CONFIRM_ORDER_EXPOSURE = "hg_ui_confirmOrder_exposure";//（支付弹窗）曝光
        public static final String HG_UI_CONFIRM_ORDER_CLOSE_AUTO_CLICK = "hg_ui_confirmOrder_closeAuto_click";//（支付弹窗）自动关闭

        public static final String HG_UI_DELETE_OPENID_LOGIN_SURE_CLICK = "hg_ui_deleteOpenidLogin_sure_click";//（设置Openid）确定
        public static final String HG_UI_DELETE_OPENID_LOGIN_CANCEL_CLICK = "hg_ui_deleteOpenidLogin_cancel_click";//（设置Openid）取消
        public static final String HG_UI_DELETE_OPENID_LOGIN_EXPOSURE = "hg_ui_deleteOpenidLogin_exposure";//（设置Openid）
        public static final String HG_UI_ACCOUNT_CENTER_CLICK_DELETE_OPENID = "hg_ui_accountCenter_click_deleteOpenid";//（帐号中心）删除Openid
        public static final String HG_UI_PAY_TYPE_PRODUCT_NAME_CLICK = "hg_ui_payType_productName_click";//（计费页）点击游戏商品名
        public static final String HG_UI_APP_PURCHASE_EXPOSURE = "hg_ui_appPurchase_exposure";//（购买付费游戏页）曝光
        public static final String HG_UI_APP_PURCHASE_PURCHASE_CLICK = "hg_ui_appPurchase_purchase_click";//（购买付费游戏页）购买点击


    }



}
