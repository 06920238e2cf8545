/*
 * Holds the header names and fixed values used by HeaderInterceptor and HeaderSignatureUtil. The
 * names mix letter case, which does not matter because HTTP and OkHttp compare header names
 * case-insensitively.
 */
package com.quadavio.cloud.core.retrofit.interceptor

object HeaderConstants {
    // 必需的标准请求头
    const val HEADER_X_APP_CODE = "X-App-Code"
    const val HEADER_X_CLIENT_PLATFORM = "x-client-platform"
    const val HEADER_X_CLIENT_APP_VERSION = "x-client-app-version"
    const val HEADER_X_CLIENT_OS_VERSION = "x-client-os-version"
    const val HEADER_X_CLIENT_DEVICE_MODEL = "x-client-device-model"
    const val HEADER_AUTHORIZATION = "Authorization"
    const val HEADER_X_TIMESTAMP = "X-Timestamp"

    // 签名头（由 HeaderSignatureUtil 处理）
    const val HEADER_X_SIGNATURE = "X-Signature"

    // 平台标识
    const val PLATFORM_ANDROID = "android"

    // HTTP 标准头
    const val HEADER_CONNECTION = "Connection"
    /**
     * Sent as the Connection value on POST requests only.
     */
    const val VALUE_CONNECTION_KEEP_ALIVE = "keep-alive"
}
