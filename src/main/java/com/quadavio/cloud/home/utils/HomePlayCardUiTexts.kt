/*
 * Carries the play-card area's texts, icon resource and row visibility as one value.
 */
package com.quadavio.cloud.home.utils

data class HomePlayCardUiTexts(
    val usingPlayCardText: String,
    val playCardStatusText: CharSequence,
    val renewButtonText: String,
    val playCardIconRes: Int,
    val usingPlayCardRowVisible: Boolean,
)
