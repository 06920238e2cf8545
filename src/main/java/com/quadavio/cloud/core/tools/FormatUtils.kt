package com.quadavio.cloud.core.tools

import java.math.BigDecimal
import java.math.RoundingMode

object FormatUtils {
    /**
     * 将字节数转换为 MB
     * @param bytes 字节数
     * @return MB 值（保留1位小数）
     */
    fun bytesToMb(bytes: Long): Double {
        // Uses 1024-based MB rounded half up to one decimal. For example, 1310720 bytes is 1.25
        // and gives 1.3.
        return (bytes / 1024.0 / 1024.0).toBigDecimal().setScale(1, RoundingMode.HALF_UP).toDouble()
    }
}
