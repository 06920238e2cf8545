package com.quadavio.cloud.cloudgame.bridge

/**
 * Compare by key. GAME_KICK_OUT_USER and KEEP_ALIVE_GAME have keys that differ from their constant
 * names.
 */
enum class GameUIEventKey(val key: String) {
    OpenKeyboard("OpenKeyboard"), //打开键盘
    CloseKeyboard("CloseKeyboard"), //关闭键盘
    GAME_KICK_OUT_USER("GameKickOutUser"), //游戏服被挤下线
    StartGameScreen("StartGameScreen"), //游戏开始
    SuperResolution("SuperResolution"), //超分
    ShowToast("ShowToast"), //显示toast
    LongTimeNoOption("LongTimeNoOption"), //长时间无操作
    KEEP_ALIVE_GAME("KeepAliveGame"), //游戏保活
    GameReconnect("GameReconnect"), //游戏重连
    SensorSwitch("SensorSwitch"); //设置传感器
}
