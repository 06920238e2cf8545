/*
 * Adds String.md5, which hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
 */
package com.quadavio.cloud.core.tools

import java.security.MessageDigest

fun String.md5(): String {
    val digest = MessageDigest.getInstance("MD5")
    val bytes = digest.digest(this.toByteArray(Charsets.UTF_8))
    return bytes.joinToString("") { "%02x".format(it) }
}
