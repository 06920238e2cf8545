/*
 * Holds the shared integer codes and string keys used across the web view SDK. Each integer option
 * group pairs its codes with a validList that lists every accepted value, so a configured number
 * can be checked by membership. The string groups name config keys, event log parameter keys and
 * the event names passed to EventLogManager.track, plus bridge, scheme, port and action constants.
 */
package com.quadavio.webviewcore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Constants {
    public static class EnterAnimation{
        public static final int DEFAULT = 0;
        public static final int SLIDE_UP = 1;

        /**
         * Every animation code in order; any other number, such as 2, is not among them.
         */
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(DEFAULT, SLIDE_UP));
    }

    public static class ScreenOrientation{
        public static final int LANDSCAPE = 0;
        public static final int PORTRAIT = 1;
        public static final int SENSOR = 2;

        /**
         * Every orientation code; a value such as 3 falls outside this list.
         */
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(LANDSCAPE, PORTRAIT, SENSOR));
    }

    public static class WebViewAppLoadingType{
        public static final int NONE = 0;     //无转圈
        public static final int ROTATE = 1;
        public static final int SCALE = 2;

        /**
         * Every loading style code from NONE to SCALE.
         */
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(NONE, ROTATE, SCALE));
    }

    public static class ThemeMode{
        public static final int AUTO = 0;
        public static final int DARK = 1;
        public static final int LIGHT = 2;

        /**
         * Every theme code; AUTO is 0, so an unset int field maps to it.
         */
        public static final List<Integer> validList = new ArrayList<>(Arrays.asList(AUTO, DARK, LIGHT));
    }

    public static final String SDK_VERSION = "4.2.0";

    public static final String HG_WEB_JS_CLASS = "__JSBridge__";

    public static final String HG_SCHEME_TAG = "uniwebview";

    public static final String HG_FONT_TAG = "font";

    public static final int HG_DEFAULT_LOCAL_SERVER_PORT = 51596;

    public static final String CLOSE_MINI_WEB_ACTION = "com.quadavio.webviewcore.CLOSE_MINI";

    /**
     * Keys of the parameter map handed to EventLogManager.track; for example,
     * WebViewSdk.setAudioConfig puts the audio string under KEY_AUDIO_CONFIG when it logs
     * EVENT_AUDIO_CONFIG_SET.
     */
    public static class EventLogKey{

        public static final String KEY_SDK_VERSION = "wv_sdk_ver";

        public static final String KEY_DUR = "dur";

        public static final String KEY_AUDIO_CONFIG = "audio_config";

        public static final String KEY_COST_TIME = "dur";

        public static final String KEY_NAV_URL = "nav_url";

        public static final String KEY_PRELOADED = "preloaded";

        public static final String KEY_URL = "url";

        public static final String KEY_RES_URL = "res_url";

        public static final String KEY_CODE = "code";

        public static final String KEY_REASON = "reason";

        public static final String KEY_TARGET_URL = "target_url";

        public static final String KEY_CURR_URL = "cur_url";

        public static final String KEY_ENTRY_URL = "entry_url";

        public static final String KEY_TYPE = "type";

        public static final String KEY_ERROR_CODE = "sys_err_code";
    }

    /**
     * Event names given as the first argument of EventLogManager.track, such as
     * EVENT_AUDIO_CONFIG_SET in WebViewSdk.setAudioConfig.
     */
    public static class EventName{

        public static final String EVENT_LOAD_URL = "wv_load_url";

        public static final String EVENT_AUDIO_CONFIG_SET = "wv_audio_config_set";

        public static final String EVENT_LOADING_START = "wv_loading_start";

        public static final String EVENT_LOADING_END = "wv_loading_end";

        public static final String EVENT_PAGE_PERF = "wv_page_perf";

        public static final String EVENT_PAGE_RES_ERROR = "wv_page_res_err";

        public static final String EVENT_PAGE_ERROR = "wv_page_err";

        public static final String EVENT_PAGE_NAV = "wv_page_nav";

        public static final String EVENT_PAGE_START = "wv_page_start";

        public static final String EVENT_PAGE_FINISH = "wv_page_finish";

        public static final String EVENT_PAGE_READY = "wv_page_ready";

        public static final String EVENT_PRELOAD_START = "preload_wv_start";

        public static final String EVENT_PRELOAD_DONE = "preload_wv_done";

        public static final String EVENT_MINI_WEB_OPEN = "mini_wv_open";

        public static final String EVENT_MINI_WEB_OPEN_FAILED = "mini_wv_open_failed";

        public static final String EVENT_MINI_WEB_NAV_BACK = "mini_wv_nav_back";

        public static final String EVENT_MINI_WEB_NAV_REFRESH = "mini_wv_nav_refresh";

        public static final String EVENT_MINI_WEB_NAV_CLOSE = "mini_wv_nav_close";

        public static final String EVENT_WEB_APP_START = "app_wv_start";

        public static final String EVENT_WEB_APP_EXIT = "app_wv_exit";

    }

    /**
     * Result codes, 0 and 1, for mini web view callbacks.
     */
    public static class MiniWebCallbackCode{
        public static final int MINI_WEB_CLOSE = 0;
        public static final int MINI_WEB_OPEN_FAIL = 1;
    }

    /**
     * Field names used in user action notifications.
     */
    public static class UserActionNotifyKey{
        public static final String TYPE = "type";
        public static final String TARGET = "target";
        public static final String URL = "url";
    }

    /**
     * Keys read from the mini web view config object, which WebViewSdk.setupSDKConfig nests under
     * a "mini_webview" key before parsing.
     */
    public static class MiniWebViewConfigKey{
        public static final String ORIENTATION = "orientation";
        public static final String ENTER_ANIM = "animation";
        public static final String THEME_MODE = "theme_mode";
        public static final String WHITE_LIST = "whitelist";
        public static final String ACCOUNT = "account";
        public static final String TOKEN_COOKIE_KEY = "token_cookie_key";
        public static final String TOKEN_COOKIE_PATH = "token_cookie_path";

        public static final String TITLE_BAR_VISIBLE = "title_bar";
    }

    /**
     * Keys read from the web view app config.
     */
    public static class WebViewAppConfigKey {
        public static final String LOADING_STYLE = "loading_style";
    }
}
