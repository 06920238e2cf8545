/*
 * Logs each HTTP exchange passing through it as boxed debug lines: method, URL, headers and body
 * of the request, then status, elapsed time, headers and a peeked body of the response. Errors
 * raised while building log text are caught and logged, so they never change the outcome of the
 * request, while a failure from proceed is logged and rethrown unchanged. The elapsed time covers
 * everything downstream of this interceptor in the chain.
 */
package com.quadavio.cloud.core.retrofit.interceptor

import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

/**
 * 请求日志拦截器
 * 用于打印HTTP请求和响应的详细信息
 */
class LoggerInterceptor : Interceptor {

    private val logger: ILogger = HGLoggerFactory.getLogger("Retrofit")
    private val tag = "LoggerInterceptor"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val startTime = System.currentTimeMillis()

        // 打印请求信息
        logRequest(request)

        // 执行请求
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logger.e(tag, "Request failed: ${e.message}")
            // Rethrown so the caller still receives the original failure; no response logging
            // happens in that case.
            throw e
        }

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime

        // 打印响应信息
        logResponse(response, duration)

        return response
    }

    /**
     * 打印请求信息
     */
    private fun logRequest(request: Request) {
        try {
            val url = request.url.toString()
            val method = request.method
            val headers = request.headers

            logger.d(tag, "┌────── Request ──────")
            logger.d(tag, "│ $method $url")

            // 打印请求头（令牌不输出）
            if (headers.size > 0) {
                logger.d(tag, "│ Headers:")
                for ((key, value) in headers) {
                    // Only the Authorization header is masked; every other request header is
                    // printed as is.
                    val shown = if (key.equals(HeaderConstants.HEADER_AUTHORIZATION, ignoreCase = true)) "***" else value
                    logger.d(tag, "│   $key: $shown")
                }
            }

            // 打印请求体
            val requestBody = request.body
            if (requestBody != null) {
                try {
                    val buffer = Buffer()
                    val contentType = requestBody.contentType()
                    // The body is written into a separate buffer only to read it as UTF-8 text; a
                    // failure here logs a placeholder line and does not stop the rest of the
                    // request log.
                    requestBody.writeTo(buffer)
                    var bodyString = buffer.readUtf8()

                    if (bodyString.isNotEmpty()) {
                        logger.d(tag, "│ Body (${contentType ?: "unknown"}):")
                        // 限制日志长度，避免日志过长
                        if (bodyString.length > 1000) {
                            bodyString = bodyString.substring(0, 1000) + "... (truncated)"
                        }
                        bodyString.split("\n").forEach { line ->
                            logger.d(tag, "│   $line")
                        }
                    }
                } catch (e: Exception) {
                    logger.d(tag, "│ Body: (unable to read: ${e.message})")
                }
            }

            logger.d(tag, "└─────────────────────")
        } catch (e: Exception) {
            logger.e(tag, "Error logging request: ${e.message}")
        }
    }

    /**
     * 打印响应信息
     */
    private fun logResponse(response: Response, duration: Long) {
        try {
            val url = response.request.url.toString()
            val code = response.code
            val message = response.message
            val headers = response.headers

            logger.d(tag, "┌────── Response ──────")
            logger.d(tag, "│ $url")
            logger.d(tag, "│ Status: $code $message")
            logger.d(tag, "│ Duration: ${duration}ms")

            // 打印响应头
            if (headers.size > 0) {
                logger.d(tag, "│ Headers:")
                for ((key, value) in headers) {
                    // Response headers are printed unmasked, unlike the Authorization rule for
                    // requests.
                    logger.d(tag, "│   $key: $value")
                }
            }

            // 打印响应体
            val responseBody = response.body
            if (responseBody != null) {
                // peekBody copies at most 8192 bytes into a new body without consuming the
                // original, so the caller can still read the full response; a longer body is cut
                // there before the 2000-character limit below applies.
                val responseBodyString = response.peekBody(8192).string()
                if (responseBodyString.isNotEmpty()) {
                    logger.d(tag, "│ Body:")
                    var bodyString = responseBodyString
                    if (bodyString.length > 2000) {
                        bodyString = bodyString.substring(0, 2000) + "... (truncated)"
                    }
                    bodyString.split("\n").forEach { line ->
                        logger.d(tag, "│   $line")
                    }
                }
            }

            logger.d(tag, "└─────────────────────")
        } catch (e: Exception) {
            logger.e(tag, "Error logging response: ${e.message}")
        }
    }

}
