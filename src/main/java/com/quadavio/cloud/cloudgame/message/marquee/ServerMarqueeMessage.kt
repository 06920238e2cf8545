package com.quadavio.cloud.cloudgame.message.marquee

/**
 * 一条可播放的走马灯消息：文案与滚动轮数（已 clamp 到 [MIN_DISPLAY_COUNT]..[MAX_DISPLAY_COUNT]）。
 */
data class ServerMarqueeMessage(
    val content: String,
    val displayCount: Int,
)
