package com.quadavio.cloud.core.retrofit.interceptor

import com.quadavio.cloud.core.trace.RequestTraceScope
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp Interceptor: Add x-client-trace-id for all requests.
 * - If in RequestTraceScope, use the same traceId; otherwise generate a new one.
 */
class TraceInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // An empty scope id counts as absent, so the header never carries an empty value.
        val traceId = RequestTraceScope.current()?.takeIf { it.isNotEmpty() } ?: generateTraceId()
        val newRequest = chain.request().newBuilder()
            .header(HEADER_X_CLIENT_TRACE_ID, traceId)
            .build()
        return chain.proceed(newRequest)
    }

    private fun generateTraceId(): String {
        // A 36-character UUID minus its 4 hyphens gives 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "")
    }

    companion object {
        private const val HEADER_X_CLIENT_TRACE_ID = "x-client-trace-id"
    }
}
