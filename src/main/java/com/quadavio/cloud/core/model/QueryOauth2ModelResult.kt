/*
 * OAuth2 query outcome codes from 1000 to 1003, starting with success.
 */
package com.quadavio.cloud.core.model

object QueryOauth2ModelResult {
    const val SUCCESS = 1000
    const val NET_WORK_ERROR = 1001
    const val SESSION_EXPIRE = 1002
    const val ACCOUNT_STATE_INVALID = 1003
}
