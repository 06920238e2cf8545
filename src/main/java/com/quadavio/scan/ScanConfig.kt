/*
 * Options for one scan call: which controls appear, the UI resources, tracking and logging hooks,
 * gallery decoding limits, and whether the page stays open after a camera permission denial.
 */
package com.quadavio.scan

import android.graphics.Bitmap

data class ScanConfig(
    val barcodeFormats: Int = 256,
    val enableTorch: Boolean = true,
    val enableGallery: Boolean = true,
    val res: ScanResModel = ScanResModel(),
    val tracker: ScanTracker? = null,
    val logger: ScanLogger? = null,
    val galleryMaxImageBytes: Long = 40_000_000L,
    val galleryBitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888,
    val stayOnPermissionDenied: Boolean = false,
    val trackHandler: TrackHandler? = null
)
