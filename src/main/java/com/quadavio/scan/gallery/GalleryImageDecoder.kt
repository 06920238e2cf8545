/*
 * Reads the picked image twice through the content resolver: first only its bounds, then its
 * pixels with a power-of-two sample size. Every failure is logged and returns null. On success,
 * the caller frees the bitmap through GalleryDecodeResult.recycle.
 */
package com.quadavio.scan.gallery

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.mlkit.vision.common.InputImage

/**
 * Decodes a picked gallery image into an [InputImage], sampled down until its bitmap fits in
 * maxImageBytes.
 */
object GalleryImageDecoder {

    fun decode(
        context: Context,
        uri: Uri,
        maxImageBytes: Long,
        bitmapConfig: Bitmap.Config,
        logger: (String, Throwable?) -> Unit,
    ): GalleryDecodeResult? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // A null stream decodes nothing, so the bounds stay unset and the check below returns
        // null.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            logger("decode.bounds.invalid ${bounds.outWidth}x${bounds.outHeight}", null)
            return null
        }
        // RGB_565 is counted as 2 bytes per pixel; every other config is estimated at 4.
        val bytesPerPixel = if (bitmapConfig == Bitmap.Config.RGB_565) 2 else 4
        var sampleSize = 1
        // Each doubling cuts the pixel count to a quarter. For example, 4000x3000 at 4 bytes is
        // 48,000,000 bytes. With a limit of 10,000,000, sample 2 gives 12,000,000 and sample 4
        // gives 3,000,000, where the loop stops. Long arithmetic keeps large products from
        // overflowing.
        while (bounds.outWidth.toLong() / sampleSize * (bounds.outHeight.toLong() / sampleSize) * bytesPerPixel > maxImageBytes) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = bitmapConfig
        }
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        if (bitmap == null) {
            logger("decode.bitmap.null sampleSize=$sampleSize", null)
            return null
        }
        logger("decode.bitmap ${bitmap.width}x${bitmap.height} sampleSize=$sampleSize", null)
        // Rotation 0 is passed, so the scanner sees the bitmap exactly as decoded.
        return GalleryDecodeResult(InputImage.fromBitmap(bitmap, 0), bitmap)
    }
}
