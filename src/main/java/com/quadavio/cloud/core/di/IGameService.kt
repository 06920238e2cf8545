package com.quadavio.cloud.core.di

import com.quadavio.cloud.core.model.CloudCallResultCode

/**
 * Game 模块服务接口
 * 定义与游戏交互的抽象方法
 */
interface IGameService {

    /**
     * 发送消息到游戏
     */
    fun sendMessageToGame(
        key: String,
        isGlobalEvent: Boolean,
        eventId: Int,
        data: Any,
        resultCode: CloudCallResultCode = CloudCallResultCode.SUCCESS
    )

    /**
     * 发送高频数据到游戏
     */
    fun sendHighFqDataToGame(
        key: String,
        isGlobalEvent: Boolean,
        eventId: Int,
        data: Any,
        resultCode: CloudCallResultCode = CloudCallResultCode.SUCCESS
    )

    /**
     * 停止游戏保持活跃
     */
    fun stopKeepAlive()
}
