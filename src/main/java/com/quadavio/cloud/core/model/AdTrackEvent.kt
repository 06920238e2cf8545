package com.quadavio.cloud.core.model

/**
 * 广告追踪事件类型
 */
enum class AdTrackEvent {
    /**
     * 游戏启动
     */
    START,

    /**
     * 账号注册
     */
    REGISTER,

    /**
     * 账号登录
     */
    LOGIN,

    /**
     * 充值/购买
     */
    PURCHASE,
}
