/*
 * Sends each request once, stores the server clock offset from the response's X-Timestamp header,
 * and retries once when a successful JSON response carries one of two timestamp error codes. The
 * retry is a copy with a fresh timestamp and a new signature, and its offset is recorded too. The
 * retry count is read from a request header, so a request already marked as retried passes
 * straight through. The body is read with a bounded peek, which leaves the body of the returned
 * response unread. Any exception on the retry path returns the first response.
 */
package com.quadavio.cloud.core.retrofit.interceptor

import com.quadavio.cloud.core.coreLogger
import com.quadavio.cloud.core.model.CloudServerErrorCode
import com.quadavio.cloud.core.tools.DateUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class TimeRetryInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val retryCount = getRetryCount(original)

        // Always execute the first request and update local/server offsets.
        val response = chain.proceed(original)
        updateServerTimeDiff(response)

        // A header showing MAX_RETRY_COUNT (1) stops any further retry; a missing or non-numeric
        // header counts as 0.
        if (retryCount >= MAX_RETRY_COUNT) return response
        if (!response.isSuccessful) return response

        val contentType = response.body?.contentType() ?: return response
        // Parameters are not part of type and subtype, so "application/json; charset=utf-8" still
        // matches.
        if (contentType.type != "application" || contentType.subtype != "json") return response

        try {
            // Non-destructive peek: avoids replacing response body or buffering unbounded content.
            val jsonString = response.peekBody(1024 * 1024).string()

            val businessCode = parseBusinessCode(jsonString)
            if (!shouldRetry(businessCode)) return response

            coreLogger.d(TAG, "start retry request, code=$businessCode")
            // The first response is closed because the retry replaces it.
            response.close()

            // header() replaces existing values, so the count goes from 0 to 1 and the timestamp
            // uses the offset just updated.
            val retryRequest = original.newBuilder()
                .header(HEADER_RETRY_COUNT, (retryCount + 1).toString())
                .apply {
                    // Re-generate timestamp with accurate server time
                    header("X-Timestamp", DateUtils.currentServerTimeSeconds().toString())
                }
                .build()

            // Signing comes after the new timestamp is set, so the signature is computed from the
            // updated request.
            val resignedRequest = HeaderSignatureUtil.addSignatureHeader(retryRequest).build()
            val retryResponse = chain.proceed(resignedRequest)
            updateServerTimeDiff(retryResponse)
            return retryResponse
        } catch (e: Exception) {
            coreLogger.e(TAG, "e=$e")
            return response
        }
    }

    private fun updateServerTimeDiff(response: Response) {
        val timestampHeader = response.header("X-Timestamp")
        coreLogger.d(TAG, "updateServerTimeDiff(), timestampHeader=$timestampHeader")
        // An absent or empty header leaves the stored offset unchanged, and the catch below drops
        // non-numeric values.
        if (timestampHeader.isNullOrEmpty()) return

        try {
            DateUtils.updateServerTimeDiff(timestampHeader.toLong())
        } catch (e: Exception) {
            // Ignore parse errors
        }
    }

    private fun getRetryCount(request: Request): Int =
        request.header(HEADER_RETRY_COUNT)?.toIntOrNull() ?: 0

    /**
     * Returns null for invalid JSON, a missing "code" key or a non-numeric code.
     */
    private fun parseBusinessCode(jsonString: String): Int? = try {
        val json = JSONObject(jsonString)
        if (json.has("code")) json.getInt("code") else null
    } catch (_: Exception) {
        null
    }

    /**
     * A null code never matches, so unparsable bodies are not retried.
     */
    private fun shouldRetry(code: Int?): Boolean =
        code == CloudServerErrorCode.INVALID_X_TIMESTAMP || code == CloudServerErrorCode.X_TIMESTAMP_EXPIRED

    companion object {
        private const val TAG = "TimeRetryInterceptor"
        private const val HEADER_RETRY_COUNT = "X-Timestamp-Retry-Count"
        private const val MAX_RETRY_COUNT = 1
    }
}
