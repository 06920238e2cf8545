/*
 * Hashes UTF-8 text with MD5 and writes bytes as lowercase hex, two characters per byte.
 */
package app.crypto

import java.nio.charset.Charset
import java.security.MessageDigest

val hexDigits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f")

/**
 * 返回形式为数字跟字符串
 */
fun toHexString(bByte: ByteArray?): String {
    val sBuffer = StringBuffer()
    // A null array yields an empty string.
    bByte?.forEach {
        var iRet = it.toInt()
        // Bytes are signed, so -1 becomes 255, which gives digits 15 and 15 and writes "ff".
        if (iRet < 0) iRet += 256
        val iD1 = iRet / 16
        val iD2 = iRet % 16
        sBuffer.append(hexDigits[iD1] + hexDigits[iD2])
    }
    return sBuffer.toString()
}

/**
 * @param content 内容数据格式以utf-8编码转换成byte[] 返回md5生成的byte转换成String hexString。
 * @return md5生成的byte转换成String hexString。
 */
fun md5(content: String): String {
    // A 16-byte digest gives 32 characters. Any exception is printed, and an empty string is
    // returned.
    return try {
        val data = content.toByteArray(Charset.forName("utf-8"))
        var resultString = ""
        try {
            resultString = toHexString(MessageDigest.getInstance("MD5").digest(data))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return resultString
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
