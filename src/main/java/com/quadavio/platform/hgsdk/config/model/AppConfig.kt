/*
 * Holds one app configuration as a mutable data class: feature switches, ID and URL strings, two
 * integer modes, and lists of scan-app and game-agreement items.
 */
package com.quadavio.platform.hgsdk.config.model

/**
 * Every property has a default, so AppConfig() alone builds a full instance; only
 * enableUnbindGrant and enableGiftCode default to true, strings and lists start empty, and both
 * Int modes start at 0.
 */
data class AppConfig(
    var enablePayment: Boolean = false,
    var enableAutoLogin: Boolean = false,
    var enableAuthenticate: Boolean = false,
    var enableAntiAddiction: Boolean = false,
    var enableUnbindGrant: Boolean = true,
    var wechatAppId: String = "",
    var alipayAppId: String = "",
    var oneLoginAppId: String = "",
    var enablePaidApp: Boolean = false, // default false
    var needShowName: Boolean = false,
    var customerServiceUrl: String = "",
    var needAntiAddictionAlert: Boolean = false, // default false
    var enableScanLogin: Boolean = false,
    var appPurchaseUrl: String = "",
    var deviceCheckMode: Int = 0,
    var enableGiftCode: Boolean = true,
    var giftCodeUrl: String = "",
    var enableScanAppList: List<ScanAppItem> = listOf(),
    var gameAgreement: List<GameAgreementItem> = listOf(),
    var enableScanCamera: Boolean = false,
    var showCustomerService: Boolean = false,
    var showAccountAgreement: Boolean = false,
    var storeRatingDisplayMode: Int = 0
)
