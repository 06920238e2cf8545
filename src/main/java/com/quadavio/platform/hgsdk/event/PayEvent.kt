/*
 * Holds payment analytics event names as String constants: client-side c_* start/end pairs for
 * each step of a purchase, then ui_* events for the checkout, retention and order-confirmation
 * screens. As in HGEventConst, each const val is inlined into callers at compile time, and none of
 * these values carries the hg_ prefix.
 */
package com.quadavio.platform.hgsdk.event

object PayEvent {
    // 游戏内触发支付
    // 支付流程打点参数
    // 预下单
    const val EVENT_C_PRE_ORDER_START = "c_pre_order_start"
    const val EVENT_C_PRE_ORDER_END = "c_pre_order_end"

    // 客户端下单
    const val EVENT_C_ORDER_START = "c_order_start"
    const val EVENT_C_ORDER_END = "c_order_end"

    // 渠道支付
    const val EVENT_C_CHANNEL_PAY_START = "c_channel_pay_start"
    const val EVENT_C_CHANNEL_PAY_END = "c_channel_pay_end"

    // 支付
    const val EVENT_C_PAY_START = "c_pay_start"
    const val EVENT_C_PAY_END = "c_pay_end"

    // 支付结果轮询
    const val EVENT_C_ORDER_STATE_QUERY_START = "c_order_state_query_start"
    const val EVENT_C_ORDER_STATE_QUERY_END = "c_order_state_query_end"


    // 用户触发支付
    // 支付页面
    const val EVENT_UI_CHECKOUT_POPUP = "ui_checkout_popup"

    const val EVENT_UI_CHECKOUT_CLOSE_CLICK = "ui_checkout_close_click"

    const val EVENT_UI_CHECKOUT_SHOW = "ui_checkout_show"

    const val EVENT_UI_PAY_FOLD_CLICK = "ui_pay_fold_click"
    const val EVENT_UI_PAY_TYPE_PRODUCT_NAME_CLICK = "ui_pay_type_product_name_click"

    /**
     * Its value uses the retain_pay stem, unlike the judge_pay stem of the retention page events
     * below.
     */
    const val EVENT_UI_RETAIN_PAY_GIVEUP = "ui_retain_pay_giveup"

    // 支付挽留页面
    const val EVENT_UI_JUDGE_PAY_EXPOSURE = "ui_judge_pay_exposure"

    const val EVENT_UI_JUDGE_PAY_SURE_CLICK = "ui_judge_pay_sure_click"

    const val EVENT_UI_JUDGE_PAY_CANCEL_CLICK = "ui_judge_pay_cancel_click"

    // 支付确认页面
    const val EVENT_UI_CONFIRM_ORDER_EXPOSURE = "ui_confirm_order_exposure"

    const val EVENT_UI_CONFIRM_ORDER_CLOSE_CLICK = "ui_confirm_order_close_click"
    /**
     * The auto-close event has no matching click, unlike the close events on either side of it.
     */
    const val EVENT_UI_CONFIRM_ORDER_AUTO_CLOSE = "ui_confirm_order_auto_close"

    const val EVENT_UI_CONFIRM_ORDER_CLOSE_SURE_CLICK = "ui_confirm_order_close_sure_click"
}
