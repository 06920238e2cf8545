package com.quadavio.cloud.cloudgame.bridge

/**
 * Values are not sorted: 6134 precedes 6112. Codes 6105 and 6107 live here, while 6106 is an error
 * code.
 */
enum class WLMessageCode(val value: Int) {
    LONG_TIME_NO_OPTION(6066), //长时间无操作回调
    ON_INPUT_FOCUS(6077), //输入框获取焦点
    ON_RECEIVE_IMAGE(6078), //接收图片
    OPEN_BROWSER(6079), //打开浏览器
    SDK_NET_INFO(6087), //SDK网络信息
    CLOUD_GAME_RESTART(6089), //云游戏重启
    ON_GAME_RECONNECT(6105), //游戏重连
    ON_GAME_RECONNECT_FINISHED(6107), //游戏重连结束
    COPY_TO_CLIPBOARD(6134), // 复制到剪切板
    ON_SERVER_RESOLUTION_CHANGED(6112), // 服务端分辨率变化
    ON_GAMEPAD_CHANGE(6185), //gamePad变化
    ON_FRAME_DROP(6200), // 掉帧
    PIPE_STATE_CHANTED(6252), // 流管道状态变化
    ON_PRE_OPEN(6254),
    ON_CLIENT_RESOLUTION_CHANGED(6426),  // 客户端分辨率变化
    ENABLE_SUPER_RESOLUTION(6449) // 是否打开超分
}
