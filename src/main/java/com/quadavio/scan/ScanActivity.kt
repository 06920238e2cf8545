package com.quadavio.scan

import java.math.RoundingMode

private const val SCAN_BOX_SCALE = 0.6f
private const val SCAN_LINE_HEIGHT_NUMERATOR = 240
private const val SCAN_LINE_HEIGHT_DENOMINATOR = 960

/**
 * 计算扫码控制按钮要避让的系统安全区。
 *
 * @param baseMargin 业务期望的基础边距。
 * @param safeInset 当前系统安全区边距。
 * @param minSpacing 控件距离安全区的最小间距。
 * @return 控件最终使用的边距。
 */
fun resolveSafeControlMargin(baseMargin: Int, safeInset: Int, minSpacing: Int): Int {
    // The margin is never smaller than the inset plus spacing. For example, base 16, inset 24 and
    // spacing 8 give 32.
    return maxOf(baseMargin, safeInset + minSpacing)
}

/**
 * 根据扫码页容器尺寸计算扫码框边长。
 *
 * @param rootWidth 容器宽度，单位：px。
 * @param rootHeight 容器高度，单位：px。
 * @param fallbackMinEdge 容器尺寸未准备完成时的兜底边长，单位：px。
 * @return 扫码框边长，单位：px。
 */
fun resolveScanBoxSize(rootWidth: Int, rootHeight: Int, fallbackMinEdge: Int): Int {
    // A zero or negative size means the container has not been measured yet. For example,
    // 1080x1920 gives 1080 * 0.6 = 648.
    val minEdge = if (rootWidth > 0 && rootHeight > 0) {
        minOf(rootWidth, rootHeight)
    } else {
        fallbackMinEdge
    }
    return (minEdge * SCAN_BOX_SCALE).toInt()
}

/**
 * 根据扫码框边长计算动画线高度。
 *
 * @param scanBoxSize 扫码框边长，单位：px。
 * @return 动画线高度，单位：px。
 */
fun resolveScanLineHeight(scanBoxSize: Int): Int {
    // This is a quarter of the box edge, truncated by integer division. For example, 650 gives
    // 156000 / 960 = 162.
    return scanBoxSize * SCAN_LINE_HEIGHT_NUMERATOR / SCAN_LINE_HEIGHT_DENOMINATOR
}

/**
 * 计算归一化扫码框，除法结果固定保留两位小数。
 *
 * @param rootWidth 容器宽度，单位：px。
 * @param rootHeight 容器高度，单位：px。
 * @param scanBoxLeft 扫码框左边，单位：px。
 * @param scanBoxTop 扫码框上边，单位：px。
 * @param scanBoxRight 扫码框右边，单位：px。
 * @param scanBoxBottom 扫码框下边，单位：px。
 * @return 归一化扫码框数组，依次为左、上、右、下；容器尺寸无效时全为 0。
 */
fun resolveScanFilterBoxArray(
    rootWidth: Int,
    rootHeight: Int,
    scanBoxLeft: Int,
    scanBoxTop: Int,
    scanBoxRight: Int,
    scanBoxBottom: Int,
): FloatArray {
    // Invalid sizes return four zeros instead of dividing by zero.
    return if (rootWidth <= 0 || rootHeight <= 0) {
        FloatArray(4)
    } else {
        floatArrayOf(
            scanBoxLeft.divideToTwoDecimals(rootWidth),
            scanBoxTop.divideToTwoDecimals(rootHeight),
            scanBoxRight.divideToTwoDecimals(rootWidth),
            scanBoxBottom.divideToTwoDecimals(rootHeight),
        )
    }
}

/**
 * 将两个整数相除并固定保留两位小数。
 *
 * @param denominator 除数，必须大于 0。
 * @return 保留两位小数后的相除结果。
 */
private fun Int.divideToTwoDecimals(denominator: Int): Float {
    // For example, 216 / 1080 gives 0.20 and 1 / 8 rounds HALF_UP to 0.13. The Float conversion
    // may not hold the decimal exactly.
    return toBigDecimal()
        .divide(denominator.toBigDecimal(), 2, RoundingMode.HALF_UP)
        .toFloat()
}
