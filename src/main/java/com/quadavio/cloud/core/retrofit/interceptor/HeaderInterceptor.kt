/*
 * Rewrites every outgoing OkHttp request: it sets Authorization from the stored session id, then
 * the app code, timestamp and client info headers, signs the result through HeaderSignatureUtil,
 * and for POST adds a keep-alive Connection header before proceeding. Signing must run on a
 * request that already carries the final Authorization and X-Timestamp values, because the
 * signature reads both back from the headers.
 */
package com.quadavio.cloud.core.retrofit.interceptor

import android.text.TextUtils
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.core.tools.DeviceUtils
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 请求头拦截器
 * 负责为所有请求添加必需的标准请求头
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // addCommonHeaders returns the builder produced after signing, so anything added from here
        // on, such as the POST Connection header, is set after X-Signature was computed.
        val requestBuilder = addCommonHeaders(originalRequest)

        // 为POST请求添加额外头
        if (originalRequest.method.equals("POST", ignoreCase = true)) {
            addPostHeaders(requestBuilder, originalRequest)
        }

        val request = requestBuilder.build()
        return chain.proceed(request)
    }

    /**
     * 添加公共请求头（所有请求）
     */
    private fun addCommonHeaders(
        originalRequest: Request
    ): Request.Builder {
        // Read on every request, so a session id saved or cleared during a run applies to the next
        // call without rebuilding the client.
        val sessionId = MMKVWrapper.getString(MMKVKey.SESSION_ID.key, "")

        val builder = originalRequest.newBuilder()
        
        // 添加token头
        if (!TextUtils.isEmpty(sessionId))
            // header() replaces any Authorization the caller set; without a session id the header
            // is still present but empty, and signing uses that value as its key.
            builder.header(
                HeaderConstants.HEADER_AUTHORIZATION,"Bearer $sessionId"
            )
        else
            builder.header(
                HeaderConstants.HEADER_AUTHORIZATION,""
            )

        // 添加 App Code（从配置读取）
        builder.header(
            HeaderConstants.HEADER_X_APP_CODE,
            RuntimeConfigManager.getRemoteConfig().cloudServer.serverAppCode
        )

        // 添加时间戳头（秒级时间戳，自动跟随服务器时间校准）
        builder.header(
            HeaderConstants.HEADER_X_TIMESTAMP,
            DateUtils.currentServerTimeSeconds().toString()
        )

        // 添加客户端信息头
        builder.header(
            HeaderConstants.HEADER_X_CLIENT_PLATFORM,
            HeaderConstants.PLATFORM_ANDROID
        )
        builder.header(
            HeaderConstants.HEADER_X_CLIENT_APP_VERSION,
            AppUtils.getAppVersionName(ContextHolder.application)
        )
        builder.header(
            HeaderConstants.HEADER_X_CLIENT_OS_VERSION,
            DeviceUtils.getAndroidOsVersion()
        )
        builder.header(
            HeaderConstants.HEADER_X_CLIENT_DEVICE_MODEL,
            DeviceUtils.getDeviceName()
        )

        // 添加请求签名（根据方法、路径、时间戳、请求体生成）
        return HeaderSignatureUtil.addSignatureHeader(builder.build())
    }

    /**
     * 添加POST请求专用头
     */
    private fun addPostHeaders(
        builder: Request.Builder,
        originalRequest: Request
    ) {
        // 保持连接
        builder.header(HeaderConstants.HEADER_CONNECTION, HeaderConstants.VALUE_CONNECTION_KEEP_ALIVE)
        // Content-Type 由 Body 决定，不需要手动设置
    }


}
