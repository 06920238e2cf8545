/*
 * Collects the relative endpoint paths for the cloud game store, banner, wallet, message and queue
 * session calls as compile-time constants, so the Retrofit annotations in CloudApiService can
 * reference them. Each path begins with a slash, so Retrofit resolves it against the host root
 * rather than appending it to any path in the base URL.
 */
package com.quadavio.cloud.core.retrofit.apisevice

object CloudApiPath {
    const val CLOUD_SHOP_HOME = "/api/v1/cloud_game_store/home"
    const val CLOUD_BANNER = "/api/v1/banner/get"
    const val WALLET_INFO = "/api/v1/user/wallet_info"
    const val EXCHANGE = "/api/v1/user/exchange"
    const val CONSUMER_HISTORY = "/api/v1/user/consume_history"
    const val NODE_LIST = "/api/v1/game/node_list"
    const val FETCH_MESSAGES = "/api/v1/user/fetch_messages"
    const val ACK_MESSAGES = "/api/v1/user/ack_messages"
    const val DISPATCH = "/api/v1/session/dispatch"
    const val CANCEL_QUEUE = "/api/v1/session/cancel"
    const val CHANGE_QUEUE = "/api/v1/session/change_queue"

    /** 创建云游戏商城订单 */
    const val CLOUD_PRODUCT_ORDER_CREATE = "/api/v1/cloud_game_store/product_order/create"

    /** 云游戏商城发货状态 */
    const val CLOUD_PRODUCT_DELIVERY_STATUS_GET =
        "/api/v1/cloud_game_store/product_order/delivery_status/get"
}
