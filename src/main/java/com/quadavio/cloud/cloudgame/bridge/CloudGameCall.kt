package com.quadavio.cloud.cloudgame.bridge

/**
 * Match on value, not on the constant name. They differ for GAME_KICK_OUT_USER, whose value is
 * "GameKickOutUser".
 */
enum class CloudGameCall(val value: String) {
    RequestLaunchInfo("RequestLaunchInfo"), //请求游戏启动数据
    RequestLogin("RequestLogin"), //请求登录
    RequestPay("RequestPay"), //充值
    ShowUserCenter("ShowUserCenter"),  //打开用户中心
    SubmitGameData("SubmitGameData"), //推送游戏数据
    OpenCustomService("OpenCustomService"),  //打开客服
    OpenGameProtocol("OpenGameProtocol"),  //打开协议
    GetUnreadMessageCount("GetUnreadMessageCount"), //获取未读消息数
    SetU8Token("SetU8Token"), //设置U8Token
    CloudBulletinEvent("CloudBulletinEvent"), //公告上报
    CloudWebPortalEvent("CloudWebPortalEvent"), //本地门户网上报
    CloudBrowserEvent("CloudBrowserEvent"), //落地页上报
    OpenWebview("OpenWebview"), //通过内置webview打开网页
    OpenExternalBrowser("OpenExternalBrowser"), //通过外部浏览器打开网页
    OpenKeyboard("OpenKeyboard"), //打开键盘
    CloseKeyboard("CloseKeyboard"), //关闭键盘
    /**
     * Same string as GameUIEventKey.GAME_KICK_OUT_USER. OpenKeyboard, CloseKeyboard and
     * SensorSwitch also appear in both enums.
     */
    GAME_KICK_OUT_USER("GameKickOutUser"), //游戏服被挤下线
    CloudShareEvent("CloudShareEvent"), //分享上报
    GetSafeArea("GetSafeArea"), //获取安全区域
    GetGamepad("GetGamepad"), //获取GamePad
    GamepadChange("GamepadChange"), //GamePad变化
    SendEventLog("SendEventLog"), //发送事件日志
    SetLanguage("SetLanguage"), //设置语言
    SensorSwitch("SensorSwitch"); //设置传感器
}
