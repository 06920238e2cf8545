package com.quadavio.cloud.cloudgame.bridge

/**
 * Values are not in numeric order, so lookups by value must scan every entry rather than rely on
 * ordinal.
 */
enum class WLGameErrorCode(val value: Int) {
    KICK_OUT_USER(1001), //用户被踢，顶号
    LOGIN_ON_OTHER_DEVICE(1010), //在其它设备登陆中断
    GAME_EXIT_1011(1011), //游戏退出
    GAME_EXIT_1012(1012),
    GAME_EXIT_1013(1013),
    GAME_EXIT_1017(1017),
    GAME_EXIT_1018(1018),
    GAME_EXIT_1019(1019), // 游戏退出
    USER_LONG_TIME_NO_OPTION(1020), // 用户长时间无操作退出
    GAME_START_TOO_SLOW(1030), //游戏启动超时
    GAME_BLACK_SCREEN(1040), //游戏播放黑屏回收
    WL_ERROR_1080(1080), //解码失败，播放失败
    WL_ERROR_1090(1090), // 游戏收看无操作退出提示页
    WL_ERROR_1100(1100), //游戏转菊花超时退出
    WL_ERROR_1110(1110), //控制权服务端回收
    WL_ERROR_1111(1111), //控制权超限
    WL_ERROR_1112(1112), //控制权移交失败
    WL_ERROR_1113(1113), //非控制权下不能移交控制权
    WL_ERROR_1114(1114), //游戏未启动无法移交控制权，倒计时中移交控制权
    WL_ERROR_1115(1115), //传入游戏AppID错误
    CONNECT_SERVER_FAILED(6041), //连接服务器失败
    CONNECT_SERVER_TIMEOUT(6043), //连接超时失败
    CLIENT_CHECK_FAILED(6064), // 游戏端身份校验失败
    GAME_SERVER_CONNECT_CLOSED(6075), // 游戏服连接断开
    GAME_STREAM_DECODE_FAILED(6095), // 游戏视频流解码失败
    GAME_START_GAME_ERROR(6100), // 启动游戏错误
    GAME_START_GAME_ERROR_6101(6101), // 启动游戏错误
    GAME_START_GAME_ERROR_6102(6102), // 启动游戏错误
    GAME_START_GAME_ERROR_6103(6103), // 启动游戏错误
    GAME_START_GAME_ERROR_6104(6104), // 启动游戏错误
    GAME_START_GAME_ERROR_6108(6108), // 启动游戏错误
    /**
     * 6106 is listed after 6108. 6105 and 6107 are not here but in WLMessageCode.
     */
    GAME_RECONNECT_FAILED(6106), // 游戏重连失败
    DISPATCH_MSG_CHECK(6120), //启动游戏中下发game Msg 无效
    WL_ERROR_7012(7012), // 帧率过低启动超时回收
    WL_ERROR_7103(7103), // 刷新排队码，播放失败
    WL_ERROR_7104(7104), // 游戏挤占时间中断退出
}
