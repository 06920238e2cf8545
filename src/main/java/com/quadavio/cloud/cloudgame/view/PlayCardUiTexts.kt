package com.quadavio.cloud.cloudgame.view

/**
 * 游玩卡按钮文案与状态描述。
 */
data class PlayCardUiTexts(
    val payCardLabel: String,
    val statusText: String,
    val renewButtonText: String,
    val useTrialCardIcon: Boolean
)
