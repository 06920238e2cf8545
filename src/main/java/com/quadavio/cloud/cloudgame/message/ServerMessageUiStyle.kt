/*
 * Chooses the helper's presentation path: both full-screen styles use dialogs, while
 * PLAY_STREAM_COMPACT hands notices to a host presenter.
 */
package com.quadavio.cloud.cloudgame.message

/**
 * 服务器消息在不同场景下的展示风格枚举。
 *
 * 说明：
 * - [HOME_FULL_SCREEN]：首页风格，走全屏通用展示逻辑。
 * - [FULL_SCREEN]：通用全屏风格，走全屏通用展示逻辑。
 * - [PLAY_STREAM_COMPACT]：串流中的紧凑风格，运行态与停留到达消息交由宿主展示通道展示。
 */
enum class ServerMessageUiStyle {
    HOME_FULL_SCREEN,
    FULL_SCREEN,
    PLAY_STREAM_COMPACT,
}
