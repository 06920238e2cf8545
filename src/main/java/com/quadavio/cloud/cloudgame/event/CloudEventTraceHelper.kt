package com.quadavio.cloud.cloudgame.event

import com.quadavio.cloud.core.di.ITraceService
import com.quadavio.cloud.core.model.trace.TraceError
import com.quadavio.cloud.core.model.trace.TraceStatus

/**
 * 云游戏事件总线 trace helper
 *
 * 为 [CloudEventDispatcher] 记录被丢弃的事件：每次事件开启一个临时 Flow（带 `event_type` 属性），
 * 在其下开启一个以事件 key 命名的 span，随后 span 与 Flow 都以 ERROR 结束。
 */
class CloudEventTraceHelper(
    private val traceService: ITraceService,
) {
    /**
     * 记录一次事件因 tryEmit / trySend 失败而被丢弃。
     *
     * @param eventType  事件类型，取值 [EVENT_TYPE_GAME_UI] / [EVENT_TYPE_APP_SERVICE] / [EVENT_TYPE_CLOUD_EVENT_LOG] / [EVENT_TYPE_NOTICE]
     * @param eventKey   事件 key
     */
    fun traceDropped(
        eventType: String,
        eventKey: String,
    ) {
        // Opens a fresh flow for every drop, so each drop is recorded as its own failed trace.
        val flow =
            traceService.startFlow(
                "cloud_message",
                "cloudgame.dispatcher",
                mapOf("event_type" to eventType),
            )
        val span = traceService.startSpan(flow, eventKey)
        // Source "local", code 1, and the event key as the message.
        val traceError = TraceError("local", EVENT_DROPPED_CODE, eventKey)
        // span 与 flow 都标记 ERROR
        traceService.endSpan(flow, span, TraceStatus.ERROR, traceError)
        // The span is ended before its flow, so the child closes first.
        traceService.endFlow(flow, TraceStatus.ERROR, traceError)
    }

    companion object {
        const val EVENT_TYPE_GAME_UI = "game_ui"
        const val EVENT_TYPE_APP_SERVICE = "app_service"
        const val EVENT_TYPE_CLOUD_EVENT_LOG = "cloud_eventlog"
        const val EVENT_TYPE_NOTICE = "notice"

        /** 事件丢弃时使用的 error code */
        private const val EVENT_DROPPED_CODE = 1L
    }
}
