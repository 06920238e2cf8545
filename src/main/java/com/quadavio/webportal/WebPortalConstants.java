/*
 * Groups the constants the portal SDK shares: result codes for each public operation, page events,
 * URL query parameter names, and analytics event names and property keys. Integer codes only have
 * meaning within their own nested class, since the same number stands for different outcomes in
 * different groups.
 */
package com.quadavio.webportal;

public class WebPortalConstants {
    /**
     * Same path that WebPortalConfigManager.getSurveyStateUrl appends to the configured host.
     */
    public static final String QUERY_SURVEY_STATE_PATH = "/server/v3/center/survey/status";

    /**
     * Results of reading metadata; 0 means success and the failure codes start at 1000.
     */
    public static class GetMetadataErrorCode {
        public static final int SUCCESS = 0;
        public static final int SDK_NOT_INIT = 1000;
        public static final int CONFIG_READ_ERROR = 1002;
    }

    /**
     * Progress events reported while a portal page opens, kept apart from the error and close
     * codes below.
     */
    public static class OpenPortalEventCode {
        public static final int EVENT_LOADING_START = 0;
        public static final int EVENT_LOADING_END = 1;
    }
    public static class OpenPortalErrorCode {
        public static final int TYPE_ERROR = 0;     // 不支持的类型
        public static final int INTERNAL_ERROR = 1; // SDK内部错误
        public static final int PAGE_ERROR = 2;     // 页面加载异常
        public static final int PAGE_TIMEOUT = 3;   // 页面加载超时
        public static final int WEBVIEW_SERVICE_NOT_INSTALL = 4; // Android端，未安装WebView
    }

    public static class OpenPortalCode {
        public static final int CLOSE = 0;        // 正常关闭
        public static final int ERROR = 1;        // 异常关闭
        public static final int DOMAIN_NOT_SUPPORT = 2;
    }

    /**
     * 1002 here means a request is already running, while in GetMetadataErrorCode it means a
     * config read error, so a code must be read together with its group.
     */
    public static class QuerySurveyStatusErrorCode {
        public static final int SUCCESS = 0;
        public static final int SDK_NOT_INIT = 1000;
        public static final int SURVEY_IDS_EMPTY = 1001;    // 需要查询的surveyId为空
        public static final int REQUESTING = 1002;          // 正在请求中
        public static final int NET_ERROR = 1003;           // 网络异常
        public static final int CONFIG_READ_ERROR = 1004;   // 配置异常
    }

    /**
     * NOT_SUPPORT is 1, below the 1000 range that the failure codes here use, and the network
     * error is 1100 rather than the 1003 used for survey queries.
     */
    public static class RequestRedDotStateErrorCode {
        public static final int NOT_SUPPORT = 1;    //不支持红点
        public static final int SUCCESS = 0;        //获取红点成功
        public static final int SDK_NOT_INIT = 1000;  //未初始化SDK
        public static final int REQUESTING = 1001;    //重复请求
        public static final int CONFIG_READ_ERROR = 1002;   //配置异常
        public static final int NET_ERROR = 1100;   //请求异常
    }

    /**
     * Names that a target's paramList may list; generateTargetUrl matches against them to decide
     * which query parameters to add, sending LANGUAGE as lang and adding TOKEN whenever a token is
     * set.
     */
    public static class WebPortalParamsKey {
        public static final String CHANNEL = "channel";
        public static final String SUB_CHANNEL = "subChannel";
        public static final String PLATFORM = "platform";
        public static final String LANGUAGE = "language";
        public static final String SERVER = "server";
        public static final String TOKEN = "u8_token";
    }

    public static class EventName {
        public static final String SDK_INIT_SUCCESS = "sdk_init_success";
        public static final String SDK_INIT_FAIL = "sdk_init_failed";
        public static final String SDK_PARAMS_SET = "sdk_params_set";

        public static final String SURVEY_QUERY_START = "survey_query_start";
        public static final String SURVEY_QUERY_SUCCESS = "survey_query_success";
        public static final String SURVEY_QUERY_FAILED = "survey_query_failed";

        public static final String SDK_OPEN_MINI_WEBVIEW = "miniwebview_open";
        public static final String SDK_LAUNCH = "sdk_launch";
        public static final String SDK_LAUNCH_SUCCESS = "sdk_launch_success";
        public static final String SDK_LAUNCH_FAIL = "sdk_launch_failed";
        public static final String SDK_CLOSE = "sdk_close";
        public static final String TOAST_SHOW = "toast_show";
        public static final String LINK_CLICK = "link_click";
        public static final String SDK_REDDOT_STATUS_QUERY_START = "reddot_status_query_start";
        public static final String SDK_REDDOT_STATUS_QUERY_END = "reddot_status_query_end";
    }

    /**
     * Keys are in snake case, so SUB_CHANNEL is sub_channel here while the query key is
     * subChannel; track fills SDK_VERSION, GAME_LANGUAGE, CHANNEL, SUB_CHANNEL and SERVER on every
     * event.
     */
    public static class EventParamKey {
        public static final String CACHE_HIT = "cache_hit";
        public static final String CHANNEL = "channel";
        public static final String SUB_CHANNEL = "sub_channel";
        public static final String SERVER = "server";
        public static final String SDK_VERSION = "sdk_version";
        public static final String GAME_LANGUAGE = "game_language";
        public static final String ERROR_CODE = "error_code";
        public static final String SYS_ERROR_CODE = "sys_error_code";
        public static final String TARGET = "target";
        public static final String TOAST_LEVEL = "toast_level";
        public static final String TOAST_MESSAGE = "toast_message";
        public static final String RESULT = "result";
        public static final String ERROR_MESSAGE = "error_message";
        public static final String LINK_TYPE = "link_type";
        public static final String REDDOT_STATUS = "reddot_status";
        public static final String REDDOT_COUNT = "reddot_count";
        public static final String PARAMS = "params";
        public static final String SURVEY_IDS = "survey_ids";
        public static final String TARGET_URL = "target_url";
    }
}
