package com.quadavio.cloud.usercenter.menu

import androidx.annotation.DrawableRes

/**
 * One row of the user center menu; [showRedNode] marks the row with a red dot.
 */
data class UserCenterMenuItem(
    val id: Int,
    val title: String,
    @param:DrawableRes val iconRes: Int,
    val showRedNode: Boolean = false,
)
