/*
 * Holds the resource names, texts and dp dimensions for a QR code view in its loading, refresh,
 * generation-failed and scan-success states. Every property has a default, so callers set only
 * what differs, and copy() can derive variants. Resource properties hold names as strings rather
 * than resolved IDs.
 */
package com.quadavio.scan.qrcode

/**
 * The three state texts default to empty strings, and all three text colors share the primary text
 * color name. A 140 dp code with 10 dp padding leaves 120 dp for the code itself if the padding is
 * applied inside that size.
 */
data class QRCodeUIResModel(
    val defaultBackgroundIconRes: String = DEFAULT_BACKGROUND_ICON_RES,
    val loadingIconRes: String = LOADING_ICON_RES,
    val refreshIconRes: String = REFRESH_ICON_RES,
    val scanSuccessIconRes: String = SCAN_SUCCESS_ICON_RES,
    val loadingBackgroundColorRes: String = LOADING_BACKGROUND_COLOR_RES,
    val qrCodeBorderColorRes: String = QR_CODE_BORDER_COLOR_RES,
    val refreshTextColor: String = TEXT_PRIMARY_COLOR_RES,
    val genFailedTextColor: String = TEXT_PRIMARY_COLOR_RES,
    val scanSuccessTextColor: String = TEXT_PRIMARY_COLOR_RES,
    val refreshText: String = "",
    val refreshTextSize: Float = 12f,
    val genFailedText: String = "",
    val genFailedTextSize: Float = 12f,
    val scanSuccessText: String = "",
    val scanSuccessTextSize: Float = 12f,
    val qrCodeSizeDp: Float = 140f,
    val qrCodePaddingDp: Float = 10f,
    val qrCodeBorderWidthDp: Float = 1f,
    val qrCodeBorderRadiusDp: Float = 4f,
    val loadingBoxSizeDp: Float = 76f,
    val loadingBoxRadiusDp: Float = 6f,
    val loadingIconSizeDp: Float = 56f,
    val statusIconWidthDp: Float = 42f,
    val statusIconHeightDp: Float = 42f,
    val statusTextTopGapDp: Float = 6f
) {
    /**
     * These names supply the constructor defaults above.
     */
    companion object {
        const val DEFAULT_BACKGROUND_ICON_RES = "qrcode_bg"
        const val LOADING_ICON_RES = "scan_loading_white"
        const val REFRESH_ICON_RES = "qrcode_refresh_icon"
        const val SCAN_SUCCESS_ICON_RES = "qrcode_success_icon"
        const val LOADING_BACKGROUND_COLOR_RES = "scan_color_icon_primary"
        const val QR_CODE_BORDER_COLOR_RES = "scan_color_line_border"
        const val TEXT_PRIMARY_COLOR_RES = "scan_color_text_primary"

        /**
         * Each state has two text names, numbered 1 and 2, which the constructor does not use as
         * defaults.
         */
        const val REFRESH_TEXT_1_RES = "scaned_qrcodeExpired_tip1"
        const val REFRESH_TEXT_2_RES = "scaned_qrcodeExpired_tip2"
        const val GEN_FAILED_TEXT_1_RES = "scaned_qrcodeLoadFail_tip1"
        const val GEN_FAILED_TEXT_2_RES = "scaned_qrcodeLoadFail_tip2"
        const val SCAN_SUCCESS_TEXT_1_RES = "scaned_qrcodeScanSuccess_text1"
        const val SCAN_SUCCESS_TEXT_2_RES = "scaned_qrcodeScanSuccess_text2"
    }
}
