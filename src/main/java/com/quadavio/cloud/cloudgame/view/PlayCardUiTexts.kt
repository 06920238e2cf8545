package com.quadavio.cloud.cloudgame.view

/**
 * 游玩卡按钮文案与状态描述。
 */
data class PlayCardUiTexts(
    val playCardLabel: String,
    val playCardValue: String,
    val playCardAction: String,
    val isTrialActive: Boolean
)
