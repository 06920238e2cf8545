package com.quadavio.cloud.core.retrofit.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor(private val maxRetry: Int = 1) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only idempotent methods are retried.
        if (request.method != "GET" && request.method != "HEAD") return chain.proceed(request)

        var lastException: Exception? = null
        var lastResponse: Response? = null
        // The loop runs maxRetry + 1 times, so the default of 1 gives one call plus one retry, and
        // 0 gives no retry.
        for (attempt in 0..maxRetry) {
            try {
                // A retryable response is closed before the next attempt starts, so only the
                // newest one stays open.
                lastResponse?.close()
                lastResponse = null
                val response = chain.proceed(request)
                if (response.isSuccessful || response.code !in 500..599 && response.code != 408) {
                    return response
                }
                lastResponse = response
            } catch (e: Exception) {
                lastException = e
            }
        }
        // A 5xx or 408 response is returned even after every retry. An exception is thrown only
        // when the last attempt produced no response.
        return lastResponse ?: throw (lastException ?: RuntimeException("Unknown network error"))
    }
}
