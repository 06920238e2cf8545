/*
 * Converts dp values to integer pixels and sp values to float pixels.
 */
package com.quadavio.scan

interface ScanMetrics {
    fun dp2Px(v: Float): Int
    fun sp2Px(v: Float): Float
}
