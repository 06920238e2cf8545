/*
 * Sends a banner click analytics event through the IEventLogService it is given, with the banner
 * id under a single key.
 */
package com.quadavio.cloud.home.banner

import com.quadavio.cloud.core.di.IEventLogService

/**
 * 首页 banner 埋点。
 */
object HomeBannerEvent {

    private const val EVENT_BANNER_CLICK = "cloudgame_homepage_homepage_banner_click"

    private const val KEY_BANNER_ID = "banner_id"

    /** Banner 点击事件。 */
    fun trackBannerClick(eventLog: IEventLogService, bannerId: Long) {
        eventLog.event(EVENT_BANNER_CLICK, hashMapOf(KEY_BANNER_ID to bannerId))
    }
}
