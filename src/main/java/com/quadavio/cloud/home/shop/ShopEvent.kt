/*
 * Sends shop and payment analytics events through an IEventLogService that the caller supplies,
 * with one track method per event. Private objects hold the event names and argument keys, so
 * every call spells them the same way. Public constants give callers the numeric tab IDs and close
 * reasons to pass in. Each method builds a fresh hashMapOf from its arguments and hands it to
 * eventLog.event, widening Int arguments to Long first, so every numeric value in a map is a Long.
 * The object keeps no state, so calls can come in any order.
 */
package com.quadavio.cloud.home.shop

import com.quadavio.cloud.core.di.IEventLogService

object ShopEvent {

    // ── 打点用常量 ─────────────────────────
    private object EventName {
        /**
         * These names are passed as-is to IEventLogService.event, so renaming a value changes what
         * gets logged.
         */
        const val FETCHSHOP_RESULT  = "cloudgame_shop_shop_fetchshop_result"
        const val PAGE_SHOW         = "cloudgame_shop_shop_page_show"
        const val PRODUCT_CLICK     = "cloudgame_shop_shop_product_click"
        const val PAYMENT_CREATE    = "cloudgame_shop_payment_payment_create"
        const val PAYMENT_HGPAY     = "cloudgame_shop_payment_payment_hgpay"
        const val PAYMENT_HGPAYRESULT = "cloudgame_shop_payment_payment_hgpayresult"
        const val PAYMENT_QUERY     = "cloudgame_shop_payment_payment_query"
        const val PAGE_CLOSE        = "cloudgame_shop_shop_page_close"
    }

    /**
     * These are the argument keys for the maps; the result code uses a literal "code" key instead
     * of an entry here.
     */
    private object EventKey {
        const val SHOP_OPEN_SCENE   = "shop_open_scene"   // 打开窗口场景
        const val SHOP_TAB_ID      = "shop_tab_id"      // 打开tab的id
        const val PRODUCT_CODE      = "product_code"         // 商品编号（String）
        const val PRODUCT_NAME      = "product_name"         // 商品名称（String）
        const val PRICE             = "price"              // 商品价格（Number）
        const val HG_STATUS         = "hg_status"
        const val HG_DATA_STATUS    = "hg_data_status"
        const val SHOP_CLOSE_REASON = "shop_close_reason"
    }

    // ── 标签 ID 常量 ─────────────────
    const val SHOP_TAB_ID_PROMOTIONAL = 1   // 优惠商品
    /**
     * Pass one of these tab IDs as shopTabId to trackShopPageShow, which logs it as a Long.
     */
    const val SHOP_TAB_ID_REGULAR     = 2   // 普通商品

    // ── 关闭原因常量 ──────────────────────────────────────────────────
    const val SHOP_CLOSE_REASON_USER        = 1   // 用户手动关闭
    /**
     * These three values are what trackShopPageClose expects as shopCloseReason.
     */
    const val SHOP_CLOSE_REASON_ENTER_QUEUE = 2   // 进入排队
    const val SHOP_CLOSE_REASON_OTHER       = 3   // 其他

    /**
     * Logs only the result code, under the plain "code" key, with no product fields.
     */
    fun trackFetchShopResult(eventLog: IEventLogService, code: Long) {
        eventLog.event(name = EventName.FETCHSHOP_RESULT, args = hashMapOf(
            "code" to code,
        ))
    }

    fun trackShopPageShow(eventLog: IEventLogService, shopTabId: Int, shopOpenScene: Int) {
        // For example, shopTabId 2 and shopOpenScene 5 are sent as 2L and 5L under their keys.
        eventLog.event(name = EventName.PAGE_SHOW, args = hashMapOf(
            EventKey.SHOP_TAB_ID to shopTabId.toLong(),
            EventKey.SHOP_OPEN_SCENE to shopOpenScene.toLong(),
        ))
    }

    fun trackProductClick(eventLog: IEventLogService, productCode: String, productName: String, price: Long) {
        eventLog.event(name = EventName.PRODUCT_CLICK, args = hashMapOf(
            EventKey.PRODUCT_CODE to productCode,
            EventKey.PRODUCT_NAME to productName,
            EventKey.PRICE to price,
        ))
    }

    /**
     * Sends the result code plus the same three product fields as trackPaymentHgPay;
     * trackPaymentQuery builds the same map under a different event name.
     */
    fun trackPaymentCreate(eventLog: IEventLogService, code: Long, productCode: String,
                           productName: String, price: Long) {
        eventLog.event(name = EventName.PAYMENT_CREATE, args = hashMapOf(
            "code" to code,
            EventKey.PRODUCT_CODE to productCode,
            EventKey.PRODUCT_NAME to productName,
            EventKey.PRICE to price,
        ))
    }

    fun trackPaymentHgPay(eventLog: IEventLogService, productCode: String,
                          productName: String, price: Long) {
        eventLog.event(name = EventName.PAYMENT_HGPAY, args = hashMapOf(
            EventKey.PRODUCT_CODE to productCode,
            EventKey.PRODUCT_NAME to productName,
            EventKey.PRICE to price,
        ))
    }

    fun trackPaymentHgPayResult(eventLog: IEventLogService, hgStatus: Int, hgDataStatus: Int,
                                productCode: String, productName: String, price: Long) {
        // Both status Ints are widened to Long and sent beside the product code, name and price.
        eventLog.event(name = EventName.PAYMENT_HGPAYRESULT, args = hashMapOf(
            EventKey.HG_STATUS to hgStatus.toLong(),
            EventKey.HG_DATA_STATUS to hgDataStatus.toLong(),
            EventKey.PRODUCT_CODE to productCode,
            EventKey.PRODUCT_NAME to productName,
            EventKey.PRICE to price,
        ))
    }

    fun trackPaymentQuery(eventLog: IEventLogService, code: Long, productCode: String,
                          productName: String, price: Long) {
        eventLog.event(name = EventName.PAYMENT_QUERY, args = hashMapOf(
            "code" to code,
            EventKey.PRODUCT_CODE to productCode,
            EventKey.PRODUCT_NAME to productName,
            EventKey.PRICE to price,
        ))
    }

    /**
     * Sends only the close reason, widened to Long.
     */
    fun trackShopPageClose(eventLog: IEventLogService, shopCloseReason: Int) {
        eventLog.event(name = EventName.PAGE_CLOSE, args = hashMapOf(
            EventKey.SHOP_CLOSE_REASON to shopCloseReason.toLong(),
        ))
    }

}
