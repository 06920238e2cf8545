/*
 * Holds a dialog's title, message, button labels and click actions; only the right button action
 * has no default.
 */
package com.quadavio.cloud.core.model

data class CommonDialogInfo(
    val isSingle: Boolean = true,
    val title: String = "",
    val message: String = "",
    val rightText: String = "",
    val rightBtnAction: () -> Unit,
    val leftText: String = "",
    val leftBtnAction: (() -> Unit)? = null,
    val tag: String? = null,
)
