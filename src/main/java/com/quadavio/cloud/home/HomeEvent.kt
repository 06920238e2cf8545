/*
 * Sends home-page analytics events to an IEventLogService, with one fixed event name per method
 * and the logging service passed in on every call rather than held by the object. Most methods
 * send an empty parameter map; only the scan result, logout confirmation and settings switch
 * methods attach Long-valued parameters.
 */
package com.quadavio.cloud.home

import com.quadavio.cloud.core.di.IEventLogService

object HomeEvent {
    fun trackHomePageShow(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_homepage_page_show", hashMapOf())
    }
    fun trackScanClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_homepage_scan_click", hashMapOf())
    }
    fun trackScanResult(eventLog: IEventLogService, hgScanCode: Int) {
        // 0 means the scan succeeded
        val status = if (hgScanCode == 0) 0L else 1L
        // Any non-zero code is reported as status 1, so codes 5 and -1 both log status=1; the raw
        // code itself is not sent.
        eventLog.event("cloudgame_homepage_homepage_scan_result", hashMapOf("status" to status))
    }
    fun trackCardChargeClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_homepage_cardcharge_click", hashMapOf())
    }
    fun trackTimeChargeClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_homepage_timecharge_click", hashMapOf())
    }
    fun trackNoticeClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_funclist_notice_click", hashMapOf())
    }
    fun trackUserCenterClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_funclist_usercenter_click", hashMapOf())
    }
    fun trackSettingsClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_funclist_settings_click", hashMapOf())
    }
    fun trackDownloadGameClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_funclist_downloadgame_click", hashMapOf())
    }
    fun trackCustomerServiceClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_funclist_cs_click", hashMapOf())
    }
    fun trackLogoutClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_funclist_logout_click", hashMapOf())
    }
    fun trackLogoutConfirmShow(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_funclist_logoutconfirm_show", hashMapOf())
    }
    /**
     * buttonType is forwarded unchanged under button_type; the caller decides which Long stands
     * for which button.
     */
    fun trackLogoutConfirmClick(eventLog: IEventLogService, buttonType: Long) {
        eventLog.event("cloudgame_homepage_funclist_logoutconfirm_click", hashMapOf("button_type" to buttonType))
    }
    fun trackStartGameClick(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_startgame_startgame_click", hashMapOf())
    }
    fun trackSettingsPageShow(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_settings_page_show", hashMapOf())
    }
    fun trackSettingsPageClose(eventLog: IEventLogService) {
        eventLog.event("cloudgame_homepage_settings_page_close", hashMapOf())
    }
    /**
     * The setting type and the before and after states go under the keys switch_type, from and to,
     * so a change from 0 to 1 logs from=0, to=1.
     */
    fun trackSettingsSwitchResult(eventLogService: IEventLogService, settingType: Long, oldStatus: Long, newStatus: Long) {
        eventLogService.event(
            "cloudgame_homepage_settings_switch_result",
            hashMapOf("switch_type" to settingType, "from" to oldStatus, "to" to newStatus)
        )
    }
}
