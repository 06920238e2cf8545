/*
 * Computes a file's MD5 digest by feeding it to MessageDigest in 8 KB chunks, so a large file
 * never has to fit in memory. toHex then turns the 16 digest bytes into 32 uppercase hex
 * characters. Any failure is logged and returns an empty string instead of throwing.
 */
package com.quadavio.gameupdate.utils

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object DecodeUtils {
    /**
     * Generate MD5 on file by streaming
     */
    fun getFileMd5(filePath: String): String {
        try {
            // Buffer size: 8KB
            val buffer = ByteArray(8192)

            val messageDigest = MessageDigest.getInstance("MD5")

            val fileInputStream = FileInputStream(File(filePath))

            // Read chunk and update
            while (true) {
                // fileInputStream return -1 presents stream is over
                val readLength = fileInputStream.read(buffer)
                if (readLength == -1) {
                    break
                }
                // Only the first readLength bytes are hashed, because the last chunk usually fills
                // the buffer only partly.
                messageDigest.update(buffer, 0, readLength)
            }
            fileInputStream.close()

            val md5Bytes = messageDigest.digest()

            return toHex(md5Bytes)
        } catch (e: Exception) {
            LogHelper.e("getFileMd5 exception: ${e.stackTraceToString()}")
            return ""
        }
    }

    val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    fun toHex(data: ByteArray): String {
        val chars = CharArray(data.size * 2)
        for (i in data.indices) {
            // The mask removes sign-extension bits. Byte 0xAF becomes Int -81, and shr 4 keeps it
            // negative, but and 0x0F leaves 10, which gives 'A'. The low nibble is 15, which gives
            // 'F', so the pair is "AF".
            chars[i * 2] = HEX_DIGITS[(data[i].toInt() shr 4) and 0x0F]
            chars[i * 2 + 1] = HEX_DIGITS[data[i].toInt() and 0x0F]
        }
        return String(chars)
    }
}
