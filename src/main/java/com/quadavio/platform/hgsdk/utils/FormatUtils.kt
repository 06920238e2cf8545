/*
 * Normalizes user-entered gift codes by keeping only letters and digits, upper-casing the letters,
 * and capping the length.
 */
package com.quadavio.platform.hgsdk.utils

object FormatUtils {

    /**默认Gift code最大长度*/
    const val GIFT_CODE_LENGTH = 16

    // 格式化礼包码：只保留字母（转为大写）和数字，最多保留 GIFT_CODE_LENGTH 位
    @JvmStatic
    fun formatGifCode(str: String): String {
        val builder = StringBuilder()
        for (c in str) {
            if ((c in 'a'..'z') || (c in 'A'..'Z')) {
                builder.append(c.uppercaseChar())
            }
            if (c.isDigit()) {
                builder.append(c)
            }
            // Example: "ab-12 cd" gives "AB12CD". Reading stops as soon as 16 characters are kept.
            if (builder.length == GIFT_CODE_LENGTH) {
                return builder.toString()
            }
        }
        return builder.toString()
    }

}
