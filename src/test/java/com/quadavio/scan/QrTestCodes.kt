/*
 * Test helper that turns text into a black-and-white QR bitmap and decodes such a bitmap back to
 * text, so tests can feed codes to the camera and gallery paths and check codes drawn by views.
 */
package com.quadavio.scan

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter

/** Draws a QR code bitmap with zxing (with its quiet zone), and reads one back. */
object QrTestCodes {
    /**
     * margin is the quiet zone in modules, passed as zxing's MARGIN hint. The matrix is encoded at
     * exactly size by size, so each pixel maps to one matrix cell.
     */
    fun draw(text: String, size: Int = 240, margin: Int = 4): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to margin))
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in 0 until size) for (y in 0 until size) {
            bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
        return bitmap
    }

    fun read(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // PURE_BARCODE makes the reader treat the bitmap as nothing but the code and its margin;
        // when no code is found, decode throws rather than returning text.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }
}
