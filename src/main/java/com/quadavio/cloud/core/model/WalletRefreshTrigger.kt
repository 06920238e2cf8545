package com.quadavio.cloud.core.model

/**
 * Wallet snapshot refresh trigger enum.
 */
enum class WalletRefreshTrigger {
    /** 主页回到前台。 */
    HOME_PAGE_RESUME,

    /** 打开云商店。 */
    OPEN_CLOUD_MALL,

    /** 关闭云商店。 */
    CLOSE_CLOUD_MALL,

    /** 开始进游戏流程。 */
    DISPATCH_START,

    /** 进游戏页面。 */
    START_GAME_SCREEN,

    /** 打开游戏设置。 */
    OPEN_GAME_SETTING,

    /** 游戏设置可见时定时刷新。 */
    PERIODIC_WITH_GAME_SETTING_VISIBLE,

    /** 时长到账消息触发的更新。 */
    DURATION_ARRIVAL_MESSAGE,

    /** 商店购买后刷新。 */
    SHOP_PURCHASE,

    /** 未归类入口。 */
    UNKNOWN,
}
