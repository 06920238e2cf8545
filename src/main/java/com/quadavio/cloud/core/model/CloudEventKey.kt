/*
 * Names cloud game event keys, each entry carrying its wire string in key. Most keys equal the
 * entry name, but CloudLogin, CloudPay and CloudEventLogEvent carry RequestLogin, RequestPay and
 * SendEventLog, so matching a received string must compare key rather than name().
 */
package com.quadavio.cloud.core.model

/**
 * 云游戏事件Key
 */
enum class CloudEventKey(val key: String) {
    /**
     * 登录
     */
    CloudLogin("RequestLogin"),

    /**
     * 支付
     */
    CloudPay("RequestPay"),

    /**
     * 显示账号中心
     */
    ShowUserCenter("ShowUserCenter"),

    /**
     * 角色信息上报
     */
    SubmitGameData("SubmitGameData"),

    /**
     * 打开在线客服
     */
    OpenCustomService("OpenCustomService"),

    /**
     * 图片分享
     */
    CloudShareImage("CloudShareImage"),

    /**
     * 游戏协议页面
     */
    OpenGameProtocol("OpenGameProtocol"),

    /**
     * 获取未读消息数目
     */
    GetUnreadMessageCount("GetUnreadMessageCount"),

    /**
     * 设置U8Token
     */
    SetU8Token("SetU8Token"),

    /**
     * 云游戏公告
     */
    CloudBulletinEvent("CloudBulletinEvent"),

    /**
     * 云游戏 Web Portal
     */
    CloudWebPortalEvent("CloudWebPortalEvent"),

    /**
     * 云游戏内置浏览器
     */
    CloudBrowserEvent("CloudBrowserEvent"),

    /**
     * - 打开webview
     */
    OpenWebview("OpenWebview"),

    /**
     * - 打开外部浏览器
     */
    OpenExternalBrowser("OpenExternalBrowser"),
    /**
     * 分享
     */
    CloudShareEvent("CloudShareEvent"),

    /**
     * - 上报埋点
     */
    CloudEventLogEvent("SendEventLog"),

    /**
     * The wire string equals the entry name, as it does for most entries here.
     */
    SetLanguage("SetLanguage"),
    /**
     * 传感器开关
     */
    SensorSwitch("SensorSwitch"),
}
