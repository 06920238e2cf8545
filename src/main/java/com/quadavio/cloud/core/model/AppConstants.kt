package com.quadavio.cloud.core.model

/**
 * 跨模块共享的常量。
 */
object AppConstants {
    /** 游戏会话 ID */
    const val GAME_SESSION_ID = "game_session_id"

    /** 游戏启动开始时间，用于计算各阶段耗时 */
    const val LAUNCH_START_TIME = "launch_start_time"

    /** 节点 ID */
    const val NODE_ID = "node_id"

    /** 节点名称 */
    const val NODE_NAME = "node_name"

    /** SDK 状态日志消息 */
    const val SDK_MSG = "sdk_msg"
}
