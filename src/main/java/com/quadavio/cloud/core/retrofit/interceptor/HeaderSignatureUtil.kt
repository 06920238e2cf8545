/*
 * Computes an X-Signature header for a request that already carries its Authorization and
 * X-Timestamp headers, hashing the body and sorting the query into a canonical string that is
 * signed with HMAC-SHA256. getSignature joins five newline-separated parts and turns the HMAC
 * bytes into lowercase hex; the caller receives a fresh builder to continue with.
 */
package com.quadavio.cloud.core.retrofit.interceptor

import android.text.TextUtils
import com.quadavio.cloud.core.tools.SignUtils
import okhttp3.HttpUrl
import okhttp3.Request
import okio.Buffer

/**
 * 请求签名工具
 */
object HeaderSignatureUtil {

    /**
     * 为请求添加签名头（HMAC-SHA256）
     *
     * 签名算法：
     * canonical = METHOD\nPATH\nSORTED_QUERY\nTIMESTAMP\nSHA256_HEX(BODY)
     * signature = HMAC_SHA256(canonical, Authorization 头)
     */
    fun addSignatureHeader(request: Request): Request.Builder {

        val signature = getSignature(request)
        val builder = request.newBuilder()

        if (!TextUtils.isEmpty(signature)) {
            builder.header(HeaderConstants.HEADER_X_SIGNATURE, signature)
        }

        return builder
    }

    private fun getSignature(request: Request): String {
        // 1. HTTP 方法 (大写)
        val method = request.method.uppercase()

        // 2. URL 路径
        val path = request.url.encodedPath

        // 3. 排序的查询参数
        val sortedQuery = buildSortedQuery(request.url)

        // 4. 时间戳
        val timestamp = request.header(HeaderConstants.HEADER_X_TIMESTAMP) ?: ""

        // 5. 请求体 SHA256
        val bodyHash = getBodySha256Hex(request)

        // 构建待签名字符串
        val canonical =
            "$method\n$path\n$sortedQuery\n$timestamp\n$bodyHash"

        // 生成 HMAC-SHA256 签名
        val key = (request.header(HeaderConstants.HEADER_AUTHORIZATION) ?: "")
        val signature = SignUtils
            .encryptHMACSHA256(
                canonical,
                key
            )
        return SignUtils.byte2hexLowercase(signature)
    }

    /**
     * 构建排序的查询参数字符串
     *
     * @return 格式: key1=value1&key2=value2
     */
    private fun buildSortedQuery(url: HttpUrl): String {
        val keys = url.queryParameterNames
        if (keys.isEmpty()) {
            return ""
        }
        // Keys sort in plain string order, and because the names come as a set while
        // queryParameter returns a key's first value, a repeated key keeps only that value; e.g.
        // ?b=2&a=1&a=3 becomes a=1&b=2. Values here are decoded, while the path part uses the
        // encoded form.
        return keys.sorted()
            .joinToString("&") { key ->
                "$key=${url.queryParameter(key) ?: ""}"
            }
    }

    /**
     * 获取请求体 SHA256 哈希
     *
     * @return 十六进制小写哈希值
     */
    private fun getBodySha256Hex(request: Request): String {
        val requestBody = request.body
        // With no body, or if writing it fails, the hash is taken over zero bytes, so a GET and a
        // failed body read give the same body part in the canonical string.
        val bodyBytes = if (requestBody == null) {
            byteArrayOf()
        } else {
            try {
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                buffer.readByteArray()
            } catch (e: Exception) {
                byteArrayOf()
            }
        }

        val hash = SignUtils.encryptSHA256(bodyBytes)
        return SignUtils.byte2hexLowercase(hash)
    }
}
