/*
 * Holds compile-time string keys and numeric codes for event logging, grouped into nested objects:
 * public parameter keys, tab codes, per-event parameter keys, event names, and scene codes for
 * config fetches and update checks. There is no state or behaviour here; every member is a const
 * val, so Kotlin inlines each value into the code that reads it, and a changed value reaches other
 * modules only after they are recompiled. Most key strings are the constant name in lower case, so
 * EventKey.SESSION_ID is "session_id".
 */
package com.quadavio.cloud.core.model

/**
 * 事件埋点相关常量定义
 */
object EventLogConstants {

    /**
     * NODE_ID here and EventKey.NODE_ID hold the same string "node_id", so either constant gives
     * the same key. APP_CODE is "appcode", while EventKey.WL_CODE, documented with the same
     * meaning, is "wlcode", so the value goes out under a different key string depending on which
     * object is used. USER_FREE_CARD and USER_VIP_CARD share the same 0 to 3 card code table.
     * USER_FREE_TIME marks unlimited time with -1, so a reader must test for -1 before treating
     * the value as minutes.
     */
    object PublicKey {

        /**
         * 云游戏应用码(wlcode)
         */
        const val APP_CODE = "appcode"

        /**
         * 当前玩的游戏
         */
        const val GAME = "game"

        /**
         * 用户id 纯数字
         */
        const val QUADAVIO_ID = "quadavio_id"

        /**
         * 游戏启动id
         */
        const val LAUNCH_ID = "launch_id"

        /**
         * 节点id
         */
        const val NODE_ID = "node_id"

        /**
         * 指示用户是否拥有周卡/月卡/季卡
         * 0:否
         * 1:周卡
         * 2:月卡
         * 3:季卡
         */
        const val USER_FREE_CARD = "user_free_card"

        /**
         * 今日用户剩余时长(单位:分钟)
         * 无限时长为-1
         */
        const val USER_FREE_TIME = "user_free_time"

        /**
         * 未消耗的付费总时长(单位:分钟)
         */
        const val USER_PAID_TIME = "user_paid_time"

        /**
         * 用户的标签，以”,”分隔
         */
        const val USER_TAG = "user_tag"

        /**
         * 0:否
         * 1:周卡
         * 2:月卡
         * 3:季卡
         */
        const val USER_VIP_CARD = "user_vip_card"
    }

    /**
     * The numbers 1 to 3 are the same codes documented for EventKey.TAB_ID, so a value taken from
     * here can be sent under that key unchanged. These are Int constants, unlike the Long scene
     * codes at the end of the file, so they compare directly with Int values.
     */
    object ConsumeTabId {

        /**
         * 免费卡tab
         */
        const val FREE_TAB = 1

        /**
         * 付费卡tab
         */
        const val PAYED_TAB = 2

        /**
         * 点卡tab
         */
        const val PLAY_CARD_TAB = 3
    }

    /**
     * Only the key names live here, with their code tables in the comments. FROM and TO form a
     * pair: a node switch uses FROM for the old node id and TO for the new one. Kotlin allows the
     * same constant name in separate nested objects, and NODE_ID here repeats the PublicKey
     * string. SCENE code 2 covers queueing from both the home page and the switching state, so it
     * does not by itself tell those two cases apart.
     */
    object EventKey {

        /**
         * 平均统计数据
         */
        const val AVG_STATISTICS_DATA = "avg_statistics_data"

        /**
         * 平均等待时间，单位为毫秒
         */
        const val AWT = "awt"

        /**
         * 近况运营位id
         */
        const val BANNER_ID = "banner_id"

        /**
         * 0:未知
         * 1:“退出”
         * 2:“想想再说”
         * 3:“确认撤出”
         * 4:“知道了”
         * 5:“仍然开始游戏”
         * 6:“修改区服”
         * 7:“重新调度”
         * 8:“提交”
         * 9:“下次再说”
         * 11:“重试”
         * 12:"重新打开"
         */
        const val BUTTON_TYPE = "button_type"

        /**
         * 云游戏启动id	日志上传接口中的cloud_launch_id
         */
        const val CLOUD_LAUNCH_ID = "cloud_launch_id"

        /**
         * 回调剩余时长接口的返回码。
         */
        const val CODE = "code"

        /**
         * 调度返回的data
         */
        const val DATA = "data"

        /**
         * timing的耗时，单位为毫秒。
         */
        const val DELAY = "delay"

        /**
         * estimated_time
         */
        const val ETA = "eta"

        /**
         * 事件点id
         */
        const val EVENT_ID = "event_id"

        /**
         * 切换中：切换前的节点id
         */
        const val FROM = "from"

        /**
         * 功能类型
         */
        const val FUNC_TYPE = "func_type"

        /**
         * 是否是全局事件	true:是，false:否
         */
        const val IS_GLOBAL_EVENT = "is_global_event"

        /**
         * 请求redis key的时候的key，后台根据key判断是哪类请求。
         */
        const val KEY = "key"

        /**
         * 启动入库耗时，单位为毫秒
         */
        const val LAUNCH_SEC = "launch_sec"

        /**
         * Unlike SCENE or BUTTON_TYPE, this key has no documented value format; its string is
         * simply "message".
         */
        const val MESSAGE = "message"

        /**
         * 当前是融合渠道排队的第几分钟
         */
        const val MINUTE_COUNT = "minute_count"

        /**
         * 节点id
         */
        const val NODE_ID = "node_id"

        /**
         * 节点列表
         */
        const val NODE_LIST = "node_list"

        /**
         * 包大小
         */
        const val PACKAGE_SIZE = "package_size"

        /**
         * 当前面前点击的排队层级
         * 0:海内主站
         * 1:海内全渠道
         * 2:海外全渠道
         */
        const val QUEUE_LEVEL = "queue_level"

        /**
         * The key string is "reason", and no code table is given for the values sent under it.
         */
        const val REASON = "reason"

        /**
         * 推送id
         */
        const val REGISTRATION_ID = "registration_id"

        /**
         * 结果
         */
        const val RESULT = "result"

        /**
         * 0:首页
         * 1:切换中
         * 2:排队中（首页&切换中的重新调度）
         * 3:游戏内
         * 4:停留页
         */
        const val SCENE = "scene"

        /**
         * 席位号
         */
        const val SEAT_NO = "seat_no"

        /**
         * 会话id
         */
        const val SESSION_ID = "session_id"

        /**
         * 画质增强, true开启 false关闭
         */
        const val SETTINGS_ENHANCE = "settings_enhance"

        /**
         * 帧率设置, 如30fps,60fps
         */
        const val SETTINGS_FPS = "settings_fps"

        /**
         * 画质设置, 如超清1080P
         */
        const val SETTINGS_GRAPHIC = "settings_graphic"

        /**
         * 网络设置, 如网络1-网络2
         */
        const val SETTINGS_NETWORK = "settings_network"

        /**
         * 统计数据
         */
        const val STATISTICS_DATA = "statistics_data"

        /**
         * 事件操作结果	成功为true，失败为false
         */
        const val STATUS = "status"

        /**
         * 切换类型
         */
        const val SWITCH_TYPE = "switch_type"

        /**
         * 1 免费卡tab
         * 2 付费卡tab
         * 3 点卡tab
         */
        const val TAB_ID = "tab_id"

        /**
         * 目标分数
         */
        const val TARGET_SCORE = "target_score"

        /** 切换中：切换后的节点id */
        const val TO = "to"

        /**
         * 该节点是不是默认节点，true:是 false:不是
         */
        const val IS_DEFAULT_NODE = "is_default_node"

        /**
         * 云游戏应用码
         */
        const val WL_CODE = "wlcode"

        /**
         * 是否使用默认节点
         */
        const val USE_DEFAULT_NODE = "use_default_node"
    }

    /**
     * Each event name is a string that starts with "cloudgame_", followed by a page segment
     * (homepage, launch or streaming) and then lower-case segments joined by underscores. Most
     * names end in an action such as show, click or result. The Kotlin names drop the "cloudgame_"
     * prefix and do not always keep the page segment, so the page has to be read from the string,
     * not from the constant name.
     */
    object EventName {

        /**
         * Worked example: "cloudgame_homepage_homepage_page_show" splits into cloudgame, homepage,
         * homepage, page and show. The constant name is HOME followed by only the last three of
         * those segments.
         */
        const val HOME_HOMEPAGE_PAGE_SHOW = "cloudgame_homepage_homepage_page_show"
        const val HOME_HOMEPAGE_SCAN_CLICK = "cloudgame_homepage_homepage_scan_click"
        const val HOME_HOMEPAGE_SCAN_RESULT = "cloudgame_homepage_homepage_scan_result"
        const val HOME_HOMEPAGE_TIMECHARGE_CLICK =
            "cloudgame_homepage_homepage_timecharge_click"
        const val HOME_HOMEPAGE_CARDCHARGE_CLICK =
            "cloudgame_homepage_homepage_cardcharge_click"
        /**
         * Here the string repeats startgame ("cloudgame_homepage_startgame_startgame_click") while
         * the name contains it once. A HOME_ name therefore cannot be turned back into its string
         * by adding a fixed prefix.
         */
        const val HOME_STARTGAME_CLICK = "cloudgame_homepage_startgame_startgame_click"
        const val HOME_FUNCLIST_USERCENTER_CLICK =
            "cloudgame_homepage_funclist_usercenter_click"
        const val HOME_FUNCLIST_SETTINGS_CLICK =
            "cloudgame_homepage_funclist_settings_click"
        const val HOME_FUNCLIST_DOWNLOADGAME_CLICK =
            "cloudgame_homepage_funclist_downloadgame_click"
        const val HOME_FUNCLIST_LOGOUT_CLICK =
            "cloudgame_homepage_funclist_logout_click"
        const val HOME_FUNCLIST_LOGOUTCONFIRM_SHOW =
            "cloudgame_homepage_funclist_logoutconfirm_show"
        const val HOME_FUNCLIST_LOGOUTCONFIRM_CLICK =
            "cloudgame_homepage_funclist_logoutconfirm_click"
        const val HOME_FUNCLIST_NOTICE_CLICK =
            "cloudgame_homepage_funclist_notice_click"
        const val HOME_FUNCLIST_CS_CLICK = "cloudgame_homepage_funclist_cs_click"
        const val HOME_SETTINGS_PAGE_SHOW = "cloudgame_homepage_settings_page_show"
        const val HOME_SETTINGS_PAGE_CLOSE = "cloudgame_homepage_settings_page_close"
        const val HOME_SETTINGS_SWITCH_RESULT =
            "cloudgame_homepage_settings_switch_result"

        // 排队中 事件状态
        const val ENTER_DISPATCH_CANCELQUEUE_CLICK =
            "cloudgame_homepage_dispatch_cancelqueue_click"
        /**
         * The ENTER_DISPATCH_ names map to strings that begin "cloudgame_homepage_dispatch_". The
         * ENTER part appears in none of these strings, so a string search for "enter" finds none
         * of these events.
         */
        const val ENTER_DISPATCH_COLLAPSE_CLICK =
            "cloudgame_homepage_dispatch_collapse_click"
        const val ENTER_DISPATCH_EXPAND_CLICK =
            "cloudgame_homepage_dispatch_expand_click"
        const val ENTER_DISPATCH_MINIMIZE_CLICK =
            "cloudgame_homepage_dispatch_minimize_click"
        const val ENTER_DISPATCH_CROWDED_SHOW =
            "cloudgame_homepage_dispatch_crowded_show"
        const val ENTER_DISPATCH_CROWDED_CLICK =
            "cloudgame_homepage_dispatch_crowded_click"
        const val ENTER_DISPATCH_SPEEDTEST_SHOW =
            "cloudgame_homepage_dispatch_speedtest_show"
        const val ENTER_DISPATCH_SPEEDTEST_RESULT =
            "cloudgame_homepage_dispatch_speedtest_result"
        const val ENTER_DISPATCH_SPEEDTEST_CHANGENODE =
            "cloudgame_homepage_dispatch_speedtest_changenode"
        const val ENTER_DISPATCH_POLL_SHOW = "cloudgame_homepage_dispatch_poll_show"
        const val ENTER_DISPATCH_POLL_RESULT =
            "cloudgame_homepage_dispatch_poll_result"
        const val ENTER_DISPATCH_DISPATCH_RESULT =
            "cloudgame_homepage_dispatch_dispatch_result"
        const val ENTER_DISPATCH_CHANGEQUEUE_CLICK =
            "cloudgame_homepage_dispatch_changequeue_click"
        const val ENTER_DISPATCH_CHANGEQUEUE_RESULT =
            "cloudgame_homepage_dispatch_changequeue_result"
        const val ENTER_DISPATCH_CANCELCONFIRM_SHOW =
            "cloudgame_homepage_dispatch_cancelconfirm_show"
        const val ENTER_DISPATCH_CANCELCONFIRM_CLICK =
            "cloudgame_homepage_dispatch_cancelconfirm_click"
        const val ENTER_DISPATCH_CANCELCONFIRM_RESULT =
            "cloudgame_homepage_dispatch_cancelconfirm_result"
        const val ENTER_DISPATCH_BANNER_CLICK =
            "cloudgame_homepage_dispatch_banner_click"

        // 游戏启动页
        const val PLAY_GAMELAUNCH_LAUNCHPAGE_SHOW =
            "cloudgame_homepage_gamelaunch_launchpage_show"

        // hg平台登录
        const val LAUNCH_MAINPROC_LOGIN_HGLOGIN = "cloudgame_launch_mainproc_login_hglogin"
        /**
         * The launch strings follow a simple rule: "cloudgame_" plus the lower-cased constant
         * name. This one gives "cloudgame_launch_mainproc_login_hgresult".
         * LAUNCH_AURORA_INIT_FINISH below has no mainproc segment, unlike the other launch
         * strings.
         */
        const val LAUNCH_MAINPROC_LOGIN_HGRESULT = "cloudgame_launch_mainproc_login_hgresult"
        const val LAUNCH_MAINPROC_LOGIN_EXRESULT = "cloudgame_launch_mainproc_login_exresult"
        const val LAUNCH_MAINPROC_FETCHCONFIG_RESULT =
            "cloudgame_launch_mainproc_fetchconfig_result"
        const val LAUNCH_MAINPROC_CHECKUPDATE_SHOW =
            "cloudgame_launch_mainproc_checkupdate_show"
        const val LAUNCH_MAINPROC_CHECKUPDATE_CONFIRM =
            "cloudgame_launch_mainproc_checkupdate_confirm"
        const val LAUNCH_MAINPROC_CHECKUPDATE_SKIP =
            "cloudgame_launch_mainproc_checkupdate_skip"
        const val LAUNCH_MAINPROC_CHECKUPDATE_RESULT =
            "cloudgame_launch_mainproc_checkupdate_result"
        const val LAUNCH_MAINPROC_DOWNLOAD_START =
            "cloudgame_launch_mainproc_download_start"
        const val LAUNCH_MAINPROC_DOWNLOAD_FINISH =
            "cloudgame_launch_mainproc_download_finish"
        const val LAUNCH_AURORA_INIT_FINISH = "cloudgame_launch_aurora_init_finish"

        // Usercenter page
        const val USERCENTER_PAGE_SHOW = "cloudgame_homepage_usercenter_page_show"
        /**
         * Unlike the launch and streaming groups, these names leave out the homepage segment that
         * their strings carry. For example, USERCENTER_PAGE_SHOW is
         * "cloudgame_homepage_usercenter_page_show".
         */
        const val USERCENTER_PAGE_CLOSE = "cloudgame_homepage_usercenter_page_close"
        const val USERCENTER_REDEEM_CLICK = "cloudgame_homepage_usercenter_redeem_click"
        const val USERCENTER_CHECKUPDATE_CLICK =
            "cloudgame_homepage_usercenter_checkupdate_click"
        const val USERCENTER_ABOUT_CLICK = "cloudgame_homepage_usercenter_about_click"
        const val USERCENTER_TRANSACTION_CLICK =
            "cloudgame_homepage_usercenter_transaction_click"
        const val USERCENTER_PASSPORT_CLICK =
            "cloudgame_homepage_usercenter_passport_click"
        const val USERCENTER_TRANSACTION_SHOW =
            "cloudgame_homepage_usercenter_transaction_show"
        const val USERCENTER_TRANSACTION_CLOSE =
            "cloudgame_homepage_usercenter_transaction_close"
        const val USERCENTER_TRANSACTION_RESULT =
            "cloudgame_homepage_usercenter_transaction_result"

        /**
         * 游戏中画质，帧率设置
         */
        const val STREAMING_GAMING_GRAPHICS_SHOW = "cloudgame_streaming_gaming_graphics_show"
        const val STREAMING_GAMING_GRAPHICS_EXIT = "cloudgame_streaming_gaming_graphics_exit"

        /**
         * 游戏中网络设置
         */
        const val STREAMING_GAMING_NETWORK_RECORD = "cloudgame_streaming_gaming_network_record"
        const val STREAMING_GAMING_NETWORK_AVGRECORD =
            "cloudgame_streaming_gaming_network_avgrecord"

        /**
         * As with the launch group, every STREAMING_ string is "cloudgame_" plus the lower-cased
         * name. For this constant that gives "cloudgame_streaming_floatingball_banner_click".
         */
        const val STREAMING_FLOATINGBALL_BANNER_CLICK =
            "cloudgame_streaming_floatingball_banner_click"
        const val STREAMING_FLOATINGBALL_MENU_CLICK =
            "cloudgame_streaming_floatingball_menu_click"
        const val STREAMING_FLOATINGBALL_MENU_SHOW =
            "cloudgame_streaming_floatingball_menu_show"

        /**
         * Pipeline状态上报
         */
        const val STREAMING_PIPELINE_UPSTREAM_RESULT =
            "cloudgame_streaming_pipeline_upstream_result"
        const val STREAMING_PIPELINE_DOWNSTREAM_RESULT =
            "cloudgame_streaming_pipeline_downstream_result"

        /**
         * 域名防劫持回调
         */
        const val STREAMING_WELINKSDK_CALLBACK_RESULT =
            "cloudgame_streaming_welinksdk_callback_result"
        const val STREAMING_LOGIN_REFRESHTOKEN_RESULT =
            "cloudgame_streaming_login_refreshtoken_result"

    }

    /**
     * The scene code 1L here equals SplashCheckUpdateScene.SPLASH_VIEW_MODEL. A bare number
     * therefore does not show which of the two objects it came from; only the place where it is
     * used can tell them apart.
     */
    object SplashFetchConfigScene {
        /**
         * The type is Long, so in Kotlin an Int variable cannot be compared to it with == until it
         * is converted with toLong().
         */
        const val SPLASH_VIEW_MODEL = 1L
    }

    /**
     * The update-check scene codes are 1L and 2L. USER_CENTER is the only one whose value is not
     * shared with SplashFetchConfigScene.
     */
    object SplashCheckUpdateScene {
        const val SPLASH_VIEW_MODEL = 1L
        const val USER_CENTER = 2L
    }
}
