/*
 * Groups the bulletin module's constants in nested classes: event and result codes, URL parameter
 * names that BulletinConfigManager matches against a target's paramList, and analytics event names
 * and parameter keys of the kind BulletinEventLogManager.track reports.
 */
package com.quadavio.bulletin;

public class BulletinConstants {

    public static class BulletinEventCode {
        public static final int EVENT_RED_DOT = 0;
        public static final int EVENT_SCHEME_JUMP = 1;
    }

    /**
     * generateTargetUrl compares each paramList entry with these names; CHANNEL, SUB_CHANNEL,
     * PLATFORM and SERVER are also used as the query keys, while LANGUAGE is sent as lang.
     */
    public static class BulletinParamsKey {
        public static final String CHANNEL = "channel";
        public static final String SUB_CHANNEL = "subChannel";
        public static final String PLATFORM = "platform";
        public static final String LANGUAGE = "language";
        public static final String SERVER = "server";
        /**
         * generateTargetUrl does not match TOKEN; it appends the token as u8_token whenever one is
         * set.
         */
        public static final String TOKEN = "token";
    }

    public static class OpenBulletinCode {
        public static final int CLOSE = 0;
        public static final int ERROR = 1;
    }

    public static class OpenBulletinErrorCode {
        public static final int TYPE_ERROR = 0;
        public static final int INTERNAL_ERROR = 1;
        public static final int PAGE_ERROR = 2;
        public static final int PAGE_TIMEOUT = 3;
        public static final int WEBVIEW_SERVICE_NOT_INSTALL = 4;
    }

    public static class OpenBulletinEventCode {
        public static final int EVENT_LOADING_START = 0;
        public static final int EVENT_LOADING_END = 1;
    }

    public static class EventName {
        /**
         * Analytics event names; track passes whatever name it is given unchanged to
         * EventLog.event.
         */
        public static final String SDK_INIT_SUCCESS = "sdk_init_success";
        public static final String SDK_INIT_FAIL = "sdk_init_failed";
        public static final String SDK_PARAMS_SET = "sdk_params_set";
        public static final String RED_DOT_MONITOR = "reddot_monitor";
        public static final String RED_DOT_REFRESH_REQUEST = "reddot_refresh_request";
        public static final String RED_DOT_REQUEST_START = "reddot_status_query_start";
        public static final String RED_DOT_STATUS_QUERY = "reddot_status_query";
        public static final String RED_DOT_LONG_LINK_RECEIVE = "reddot_longlink_receive";
        public static final String LINK_CLICK = "link_click";
        public static final String BULLETIN_PRELOAD_START = "bulletin_preload_start";
        public static final String BULLETIN_PRELOAD_SUCCESS = "bulletin_preload_success";
        public static final String BULLETIN_PRELOAD_FAIL = "bulletin_preload_failed";
        public static final String BULLETIN_OPEN_REQUEST = "bulletin_open_request";
        public static final String BULLETIN_OPEN_SUCCESS = "bulletin_open_success";
        public static final String BULLETIN_OPEN_FAIL = "bulletin_open_failed";
        public static final String BULLETIN_CLOSE = "bulletin_close";
        public static final String TOAST_SHOW = "toast_show";

    }

    public static class EventParamKey {

        /**
         * URL is filled by track with the bulletin type's config entry when the caller supplies a
         * type but no URL.
         */
        public static final String URL = "url";
        public static final String LINK_TYPE = "link_type";

        // sdk_init_failed event
        public static final String ERROR_CODE = "error_code";
        public static final String ERROR_MESSAGE = "error_message";
        public static final String SYS_ERROR_CODE = "sys_error_code";

        // sdk_params_set event
        public static final String APP_CODE = "app_code";
        /**
         * SDK_VERSION and GAME_LANGUAGE, like APP_CODE above while a config is loaded, are
         * overwritten by track on every event.
         */
        public static final String SDK_VERSION = "sdk_version";
        public static final String GAME_LANGUAGE = "game_language";

        //reddot_status_query event
        public static final String WAIT_TIME = "wait_time_ms";
        public static final String PARAMS = "params_str";

        //toast_show event
        public static final String TOAST_MESSAGE = "toast_message";

        //bulletin_open_request event
        public static final String RED_DOT_STATUS = "reddot_status";
        public static final String POPUP_STATUS = "popup_status";

        public static final String TOAST_LEVEL = "toast_level";

        //bulletin_open_success event
        public static final String BULLETIN_TYPE = "bulletin_type";
        /**
         * BULLETIN_TYPE above is set by track on every event, even when the given type is null or
         * empty.
         */
        public static final String TARGET_URL = "target_url";
    }

}
