/*
 * Bundles the string names of the scan screen's icons, texts and colours into one immutable value,
 * with each field defaulting to a constant from the companion object. A caller that wants other
 * assets passes named arguments or uses the data class copy, changing only the fields it needs
 * while the rest keep their defaults.
 */
package com.quadavio.scan

/**
 * Every field holds a name as a plain String rather than a compiled resource id, so a misspelled
 * name is not caught at build time; equals and copy cover all of these names.
 */
data class ScanResModel(
    val closeIconRes: String = SCAN_CLOSE_ICON,
    val scanBgIconRes: String = SCAN_BOX_BG,
    val scanLineIconRes: String = SCAN_LINE,
    val hintTextRes: String = SCAN_HINT_TEXT,
    val hintTextColorRes: String = COLOR_TEXT_WHITE,

    val cameraPermissionTipTitleRes: String = PERMISSION_TIP_TITLE,
    val cameraPermissionTipTextRes: String = PERMISSION_TIP_TEXT,
    val cameraPermissionTipCancelRes: String = PERMISSION_TIP_CANCEL,
    val cameraPermissionTipOkRes: String = PERMISSION_TIP_OK,

    val cameraPermissionRetainTitleRes: String = PERMISSION_RETAIN_TITLE,
    val cameraPermissionRetainTextRes: String = PERMISSION_RETAIN_TEXT,
    val cameraPermissionRetainRefuseRes: String = PERMISSION_RETAIN_REFUSE,
    val cameraPermissionRetainOkRes: String = PERMISSION_RETAIN_OK,

    val torchOnIconRes: String = TORCH_ON_ICON,
    val torchOffIconRes: String = TORCH_OFF_ICON,
    val torchOnTextRes: String = TORCH_ON_TEXT,
    val torchOffTextRes: String = TORCH_OFF_TEXT,
    val torchTextColorRes: String = COLOR_TEXT_WHITE,

    val galleryIconRes: String = GALLERY_ICON,
    val galleryTextRes: String = GALLERY_TEXT,
    val galleryTextColorRes: String = COLOR_TEXT_WHITE,

    val noCodeTitleRes: String = NO_CODE_TITLE,
    val noCodeTextRes: String = NO_CODE_TEXT,
    val noCodeButtonRes: String = NO_CODE_BUTTON,
) {
    /**
     * These are compile-time constants, so other code can reuse them, for example to reset a
     * single overridden field to its default.
     */
    companion object {

        const val SCAN_CLOSE_ICON = "scan_close_icon"
        const val SCAN_BOX_BG = "scan_box_bg"
        const val SCAN_LINE = "scan_line"
        const val SCAN_HINT_TEXT = "scan_hint_text"
        /**
         * One colour name is the default for the hint, torch and gallery text colours; overriding
         * one of those fields leaves the other two on this value.
         */
        const val COLOR_TEXT_WHITE = "scan_color_text_white"

        /**
         * The tip and retain groups each give a title, a body text and two button labels as
         * separate sets of four.
         */
        const val PERMISSION_TIP_TITLE = "scan_permission_tip_title"
        const val PERMISSION_TIP_TEXT = "scan_permission_tip_text"
        const val PERMISSION_TIP_CANCEL = "scan_permission_tip_cancel"
        const val PERMISSION_TIP_OK = "scan_permission_tip_ok"

        const val PERMISSION_RETAIN_TITLE = "scan_permission_retain_title"
        const val PERMISSION_RETAIN_TEXT = "scan_permission_retain_text"
        const val PERMISSION_RETAIN_REFUSE = "scan_permission_retain_refuse"
        const val PERMISSION_RETAIN_OK = "scan_permission_retain_ok"

        const val TORCH_ON_ICON = "scan_torch_on_icon"
        const val TORCH_OFF_ICON = "scan_torch_off_icon"
        /**
         * The torch text defaults are named with flashlight while the torch icons use torch, so
         * searches for one word miss the other.
         */
        const val TORCH_ON_TEXT = "scan_flashlight_on_text"
        const val TORCH_OFF_TEXT = "scan_flashlight_off_text"

        const val GALLERY_ICON = "scan_photo_icon"
        const val GALLERY_TEXT = "scan_album"

        /**
         * These three names fill the no-code fields: a title, a body text and a single button
         * label.
         */
        const val NO_CODE_TITLE = "scan_popup_title"
        const val NO_CODE_TEXT = "scan_popup_context_undefinedqr"
        const val NO_CODE_BUTTON = "scan_popup_button_confirm"
    }
}
