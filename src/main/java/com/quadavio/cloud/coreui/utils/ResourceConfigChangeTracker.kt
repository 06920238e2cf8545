/*
 * Remembers the last smallest screen width and density, and reports whether a new Configuration
 * differs in either one. The stored pair is updated only on a change, so each change is reported
 * once.
 */
package com.quadavio.cloud.coreui.utils

import android.content.res.Configuration

/**
 * 只关注会影响资源匹配的配置变化。
 * 例如横竖屏切换不会改变 sw<width>dp 这类资源限定符。
 */
class ResourceConfigChangeTracker(
    configuration: Configuration
) {
    private var lastSmallestScreenWidthDp = configuration.smallestScreenWidthDp
    private var lastDensityDpi = configuration.densityDpi

    /**
     * Changes in other fields, such as orientation or locale, are ignored.
     */
    fun hasResourceAffectingChange(configuration: Configuration): Boolean {
        val hasChanged = configuration.smallestScreenWidthDp != lastSmallestScreenWidthDp ||
            configuration.densityDpi != lastDensityDpi
        if (hasChanged) {
            lastSmallestScreenWidthDp = configuration.smallestScreenWidthDp
            lastDensityDpi = configuration.densityDpi
        }
        return hasChanged
    }
}
