/*
 * Declares the analytics contract: setup with env, region and app id, then named events, ad-track
 * events, exception reports, login state and game-session updates, plus a trace service for timing
 * flows.
 */
package com.quadavio.cloud.core.di

import com.quadavio.cloud.core.model.AdTrackEvent
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.model.ExtraGameData

/**
 * Event properties are HashMap<String, Any>, so every value must be non-null; adtrackEvent lets
 * callers leave out the map entirely.
 */
interface IEventLogService {
    /** 静态属性JSON */
    val staticPresetProperties: String
    /** Trace 服务 */
    val traceService: ITraceService

    /** 初始化 */
    fun init(env: String, region: String, appId: String)
    /** 事件埋点 */
    fun event(name: String, args: HashMap<String, Any>)
    /** 事件埋点 */
    fun adtrackEvent(event: AdTrackEvent, property: HashMap<String, Any>? = null)
    /** 上报异常 */
    fun reportBusinessException(throwable: Throwable)

    /** 用户登录 */
    fun trackUserLogin(u8Id: String)

    /** 用户退出登录 */
    fun trackUserLogout()

    /** 同步上下文到 CrashSight */
    fun syncCrashSightContext()

    /** 应用启动 */
    fun appStart()

    /** 游戏会话建实例 */
    fun createGameInstance()

    /** 更新 nodeId */
    fun updateNodeId(nodeId: String)

    /** 上报游戏数据 */
    fun submitGameData(model: AppCommandModel<ExtraGameData>)

    /** 云游开放的事件埋点 */
    fun onCloudEventLogEvent(commandModel: AppCommandModel<String>)

    /**
     * 上报游戏会话结束事件（云游戏结束）。
     */
    fun cloudAppEnd()
}
