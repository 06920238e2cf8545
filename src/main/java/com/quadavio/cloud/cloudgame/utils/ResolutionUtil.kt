/*
 * Parses a width-x-height string into an Int pair, returning null for any other shape.
 */
package com.quadavio.cloud.cloudgame.utils

object ResolutionUtil {

    private const val SEPARATOR = "x"

    /**
     * 解析分辨率字符串，支持 "{width}x{height}" 格式。
     */
    fun parse(message: String?): Pair<Int, Int>? {
        if (message.isNullOrBlank()) return null
        // The split ignores case, so "1280X720" works, while "1x2x3" gives three parts and returns
        // null.
        val parts = message.split(SEPARATOR, ignoreCase = true).toTypedArray()
        if (parts.size != 2) return null
        val width = parts[0].trim().toIntOrNull()
        val height = parts[1].trim().toIntOrNull()
        return if (width != null && height != null) {
            Pair(width, height)
        } else {
            null
        }
    }

}
