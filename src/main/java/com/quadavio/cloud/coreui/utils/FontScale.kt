/*
 * Returns a context with its font scale fixed at 1.0 so sp sizes ignore the system font setting.
 * The receiver is reused when the scale is already 1.0; otherwise a copied configuration is used.
 */
package com.quadavio.cloud.coreui.utils

import android.content.Context
import android.content.res.Configuration

private const val FIXED_FONT_SCALE = 1.0f

/**
 * 防止系统大字号导致 sp 文本尺寸放大。
 */
fun Context.wrapWithFixedFontScale(): Context {
    val configuration = resources.configuration
    if (configuration.fontScale == FIXED_FONT_SCALE) {
        return this
    }
    val adjustedConfiguration = Configuration(configuration).apply {
        fontScale = FIXED_FONT_SCALE
    }
    return createConfigurationContext(adjustedConfiguration)
}
