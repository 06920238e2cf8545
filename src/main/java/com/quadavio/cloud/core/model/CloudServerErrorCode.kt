/*
 * Holds the integer error codes the cloud server can return as named constants, so response
 * handling can compare against names. Values cluster by range: 111xx and 112xx for request header,
 * signature and timestamp checks, 120xx for game and login sessions, 121xx for account and client
 * checks, 122xx for service stops, and 2xxxx for user, queue, wallet and shop errors.
 */
package com.quadavio.cloud.core.model

/**
 * Constants are listed alphabetically, not by value; all values differ, so they can serve as
 * distinct when branches.
 */
object CloudServerErrorCode {
    const val ACCOUNT_FORBIDDEN = 12102
    const val APP_CODE_NOT_EXIST = 11123
    const val CLIENT_VERSION_TOO_LOW = 12107
    const val CLOUD_ACCOUNT_FORBIDDEN = 12103
    const val CLOUD_GAME_STOP_SERVICE = 12202
    const val CLOUD_SHOP_CLOSED = 12204
    /**
     * The CLOUD_SHOP_HG_* codes span 24501 to 24508.
     */
    const val CLOUD_SHOP_HG_APP_INVALID = 24502
    const val CLOUD_SHOP_HG_GAME_ACCOUNT_ABNORMAL = 24505
    const val CLOUD_SHOP_HG_GAME_ROLE_ABNORMAL = 24506
    const val CLOUD_SHOP_HG_MAINTENANCE = 24508
    const val CLOUD_SHOP_HG_NETWORK_ERROR = 24507
    const val CLOUD_SHOP_HG_PASS_STATUS_ABNORMAL = 24504
    const val CLOUD_SHOP_HG_USER_NOT_EXIST = 24503
    const val CLOUD_SHOP_PRODUCT_UNQUALIFIED = 24501
    const val CLOUD_TEST_FINISHED = 12203
    /**
     * EMPTY_DATA and UNKNOWN_ERROR are the only negative codes.
     */
    const val EMPTY_DATA = -1001
    const val GAME_SESSION_CREATE_ERROR = 12002
    const val GAME_SESSION_NOT_FOUND = 12001
    const val GAME_SESSION_QUERY_ERROR = 12005
    const val GAME_SESSION_QUEUING_KICK_OUT = 22002
    const val GAME_SESSION_QUEUING_TIMEOUT = 22001
    const val GAME_SESSION_TRANSIT_ERROR = 12004
    const val GAME_SESSION_UPDATE_ERROR = 12003
    const val GAME_STOP_SERVICE = 12201
    const val GET_BASIC_INFO_ERROR = 12101
    const val GET_USER_INFO_ERROR = 20001
    const val HG_ID_IS_DEACTIVATED = 12106
    const val INVALID_AUTHORIZATION = 11122
    const val INVALID_X_APP_CODE = 11120
    const val INVALID_X_SIGNATURE = 11200
    const val INVALID_X_TIMESTAMP = 11121
    const val LOGIN_SESSION_CREATE_ERROR = 12006
    const val LOGIN_SESSION_EXPIRED = 12010
    const val LOGIN_SESSION_NOT_FOUND = 12007
    const val LOGIN_SESSION_QUERY_ERROR = 12009
    const val LOGIN_SESSION_RENEW_ERROR = 12008
    const val NEED_AUTHORIZATION = 11102
    const val NEED_X_APP_CODE = 11101
    const val NEED_X_SIGNATURE = 11104
    const val NEED_X_TIMESTAMP = 11103
    const val NO_TEST_PERMISSION = 12108
    const val OPERATION_TOO_FREQUENTLY = 12105
    const val QUEUE_FINISHED = 24401
    const val SAVE_GAME_IN_PROGRESS = 21002
    const val SESSION_NOT_QUEUING = 23001
    const val TEEN_AGE_FORBIDDEN = 12104
    const val TOO_MANY_IN_QUEUE = 21003
    const val UNKNOWN_ERROR = -1000
    const val USER_GAME_EXHAUSTED = 21001
    const val USER_WALLET_INSUFFICIENT_BALANCE = 24005
    /**
     * X_TIMESTAMP_EXPIRED shares the 112xx range only with INVALID_X_SIGNATURE.
     */
    const val X_TIMESTAMP_EXPIRED = 11201
}
