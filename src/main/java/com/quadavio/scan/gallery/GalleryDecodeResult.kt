/*
 * Pairs the image given to ML Kit with its source bitmap. The isRecycled check makes a second
 * recycle call do nothing.
 */
package com.quadavio.scan.gallery

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage

/**
 * A decoded gallery image and the bitmap behind it; recycle frees the bitmap once scanning ends.
 */
class GalleryDecodeResult(val inputImage: InputImage, private val bitmap: Bitmap) {
    fun recycle() {
        if (!bitmap.isRecycled) bitmap.recycle()
    }
}
