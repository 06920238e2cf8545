/*
 * Holds one shared IEventLogService and a session-id provider, both set by init. Until init runs,
 * eventLogOrNull returns null.
 */
package com.quadavio.cloud.cloudgame.view

import com.quadavio.cloud.core.di.IEventLogService

/**
 * 埋点桥接：共享同一份 [IEventLogService] 实例及 session_id / nodeId 提供者。
 */
object PlayGameEventBridge {
    private var eventLog: IEventLogService? = null
    private var sessionProvider: () -> String = { "" }
    private var nodeIdProvider: () -> Long = { 0L }

    fun init(log: IEventLogService, session: () -> String, nodeId: () -> Long = { 0L }) {
        this.eventLog = log
        this.sessionProvider = session
        this.nodeIdProvider = nodeId
    }

    /**
     * The provider is invoked on every call, so the returned id can change between calls.
     */
    fun sessionId(): String = sessionProvider()

    fun eventLogOrNull(): IEventLogService? = eventLog
}
