/*
 * Root size and its derived scan box edge; data-class equality lets ScanActivity skip resizing
 * when nothing changed.
 */
package com.quadavio.scan

internal data class ScanLayoutMetrics(
    val rootWidth: Int,
    val rootHeight: Int,
    val scanBoxSize: Int,
)
