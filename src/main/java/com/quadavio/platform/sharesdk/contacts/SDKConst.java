/*
 * Constant tables for the share SDK. They cover result codes for share calls, share API calls and
 * initialization, size limits, result and platform keys, configuration and event-log keys, SDK
 * version info and share content types. ShareResultCode and ShareApiResultCode reuse names with
 * different numbers: LEGAL_PARAMS is 6 versus 1 and NEED_INIT is 4 versus 8. A code must therefore
 * be read against the table it came from.
 */
package com.quadavio.platform.sharesdk.contacts;

public class SDKConst {


    /**
     * Values 0 to 6, each one distinct, with SUCCESS at 0.
     */
    public static class ShareResultCode {
        public static final int SUCCESS = 0;
        public static final int CANCEL = 1;
        public static final int FILE_NOT_EXIST = 2;
        public static final int IMAGE_OVER_SIZE = 3;
        public static final int NEED_INIT = 4;
        public static final int REPEATED_CALLS = 5;
        public static final int LEGAL_PARAMS = 6;

    }

    /**
     * Values 0 to 9, each one distinct. Platform outcomes such as not configured, not supported,
     * not installed and share failed each get their own code.
     */
    public static class ShareApiResultCode {
        public static final int SUCCESS = 0;
        public static final int LEGAL_PARAMS = 1;
        public static final int FILE_NOT_EXIST = 2;
        public static final int IMAGE_OVER_SIZE = 3;
        public static final int PLATFORM_NOT_CONFIGURATION = 4;
        public static final int PLATFORM_NOT_SUPPORT = 5;
        public static final int PLATFORM_NOT_INSTALL = 6;
        public static final int PLATFORM_SHARE_FAILED = 7;
        public static final int NEED_INIT = 8;
        public static final int IMAGE_SAVE_FAILED = 9;
    }

    /**
     * IS_INIT (1) is separate from INIT_FAILED (2), so an already initialized SDK is reported as
     * its own outcome.
     */
    public static class InitResultCode {
        public static final int INIT_SUCCESS = 0;
        public static final int IS_INIT = 1;
        public static final int INIT_FAILED = 2;
        public static final int LEGAL_PARAMS = 3;
    }

    public static class SDKConfig {
        /**
         * 5 * 1024 * 1024 evaluates to 5,242,880. The save-photo limit below is 20,971,520, four
         * times larger.
         */
        public static final int MAXSIZE = 5 * 1024 * 1024;
        public static final int MAXSIZE_SAVE_PHOTO = 20 * 1024 * 1024;
    }

    /**
     * Two distinct int keys that tell an activity result apart from a permission result.
     */
    public static class RESULT_KEY {
        public static final int ACTIVITY_RESULT = 0;
        public static final int PERMISSION_RESULT = 1;
    }

    /**
     * The keys are case-sensitive and mix casing ("weChat", "skLand", "redNote"), so comparisons
     * must match exactly.
     */
    public static class PLATFORM_KEY {
        public static final String SAVE_PHOTO = "save";
        public static final String WEIBO = "weibo";
        public static final String WECHAT = "weChat";
        public static final String QQ = "qq";
        public static final String DOU_YIN = "douyin";
        public static final String TAP_TAP = "taptap";
        public static final String BILI_BILI = "bilibili";
        public static final String SK_LAND = "skLand";
        public static final String KUAI_SHOU = "kuaishou";
        public static final String RED_NOTE = "redNote";
    }

    /**
     * The codes are not listed in numeric order: RED_NOTE is 14, KUAI_SHOU 15 and DOU_YIN_VIDEO
     * 16, and 10 to 13 are unassigned here. WeChat and QQ each have two codes, friend and zone,
     * under a single platform key.
     */
    public static class PLATFORM_CODE {
        public static final int SAVE_PHOTO = 0;
        public static final int WE_CHAT_FRIEND = 1;
        public static final int WE_CHAT_ZONE = 2;
        public static final int QQ_FRIEND = 3;
        public static final int QQ_ZONE = 4;
        public static final int WEI_BO = 5;
        public static final int DOU_YIN = 6;
        public static final int TAP_TAP = 7;
        public static final int BILI_BILI = 8;
        public static final int SK_LAND = 9;
        public static final int KUAI_SHOU = 15;
        public static final int RED_NOTE = 14;
        public static final int DOU_YIN_VIDEO = 16;

    }

    public static class SDKKey {
        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String TAG_LIST = "tagList";
        public static final String PLATFORM = "platform";
        public static final String PROD = "prod";
        public static final String APP_KEY = "appKey";
        public static final String SECRET = "secret";
        public static final String LAUNCH_SOURCE = "launchSource";
        public static final String MAX_DESC = "maxText";
        public static final String MAX_TITLE = "maxTitle";
        public static final String DEFAULT = "content_limit_default";
        public static final String REGION_CODE = "regionCode";
        public static final String GAME_ID = "gameId";
        public static final String CLIENT_ID = "clientId";
        public static final String BOARD_ID = "boardId";
        public static final String CLIENT_TOKEN = "clientToken";
        public static final String EVENT_LOG_CONFIG = "eventLogConfig";
        public static final String EVENT_LOG_GAME_CONFIG = "eventLogGameConfig";
        public static final String APP_ID = "appid";
        /**
         * LOCAL_CONFIG_FILE is a bare file name. CACHE_IMG_PATH starts with "/", so it can be
         * appended to a directory path without adding a separator.
         */
        public static final String LOCAL_CONFIG_FILE = "HGShareSDKConfig.json";
        public static final String CACHE_IMG_PATH = "/hgShareImgCache.png";

    }

    /**
     * Field names used when building event-log entries. The event names they belong to are in
     * EVENT_LOG_EVENT_KEY below.
     */
    public static class EVENT_LOG_KEY {
        public static final String SHARE_CHANNEL = "share_channel";
        public static final String TITLE_LENGTH = "title_length";
        public static final String MAIN_TEXT_LENGTH = "maintext_length";
        public static final String IMG_SIZE = "img_size";
        public static final String SHARE_DATA_TYPE = "share_data_type";
        public static final String CUSTOM_DATA = "custom_data";
        public static final String SHARE_CHANNEL_LIST = "share_channel_list";
        public static final String SHARE_CHANNEL_CODE = "share_channel_code";
        public static final String SHARE_C_CODE = "share_c_code";
        public static final String SHARE_SDK_TRACK_ID = "sharesdk_track_id";
        public static final String SHARE_SDK_VN = "sharesdk_vn";
        public static final String SHARE_SDK_VC = "sharesdk_vc";
        public static final String STATUS = "status";
        public static final String CHANNEL_INDEX = "channel_index";
        public static final String PARAMS = "params";
    }

    /**
     * Unlike the other tables, these fields are static but not final, so any code can reassign
     * them and later readers see the last value set.
     */
    public static class EVENT_LOG_EVENT_KEY {
        public static String SHARE_C_SHARE_CHANNEL_START = "share_c_share_channel_start";
        public static String SHARE_C_SHARE_CHANNEL_END = "share_c_share_channel_end";
        public static String SHARE_C_SHARE_IMG_START = "share_c_share_img_start";
        public static String SHARE_C_SHARE_IMG_END = "share_c_share_img_end";
        public static String SHARE_C_INIT_END = "share_c_init_end";
        public static String SECTION_VIEW = "section_view";
        public static String CHANNEL_RETURN = "channel_return";
        public static String RESULT_RETURN = "result_return";
        public static String CLICK = "click";
    }

    public static class SDKInfo {
        /**
         * SDK_VC is SDK_VN with the dots removed, and both are kept as strings.
         */
        public static final String SDK_VN = "1.7.1";
        public static final String SDK_VC = "171";
    }


    /**
     * Content types a platform can accept. TEXT, IMAGE, IMAGE_AND_TEXT and VIDEO are distinct
     * non-empty strings.
     */
    public static class SupportShareType {
        public static final String DEFAULT = "";
        public static final String TEXT = "text";
        public static final String IMAGE = "image";
        public static final String IMAGE_AND_TEXT = "imageAndText";
        public static final String VIDEO = "video";
    }


}
