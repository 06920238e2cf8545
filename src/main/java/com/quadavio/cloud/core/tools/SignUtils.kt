package com.quadavio.cloud.core.tools

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Hashes for request signing.
 */
object SignUtils {

    /**
     * HMAC-SHA256 of the UTF-8 data keyed with the UTF-8 key. An empty key is padded to one zero
     * byte, as HMAC pads short keys anyway, since the JCE rejects empty keys.
     */
    @JvmStatic
    fun encryptHMACSHA256(data: String, key: String): ByteArray {
        val keyBytes = key.toByteArray(Charsets.UTF_8).takeIf { it.isNotEmpty() } ?: ByteArray(1)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(keyBytes, "HmacSHA256"))
        return mac.doFinal(data.toByteArray(Charsets.UTF_8))
    }

    @JvmStatic
    fun encryptSHA256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    @JvmStatic
    fun byte2hexLowercase(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
