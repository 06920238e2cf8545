/*
 * Ties the enter-game state machine to one trace flow per run, with one span per state. Entering a
 * working state closes the previous span as OK and opens a span named after the new state. It
 * starts a new "enter_game" flow when none is open or the last one has ended. Done closes span and
 * flow as OK. Default or endIfActive closes them as ERROR when markError ran since the current
 * span opened, otherwise as CANCELLED. reset clears all fields afterwards, so a second end does
 * nothing.
 */
package com.quadavio.cloud.home.enter

import com.quadavio.cloud.core.di.ITraceService
import com.quadavio.cloud.core.model.trace.TraceError
import com.quadavio.cloud.core.model.trace.TraceSession
import com.quadavio.cloud.core.model.trace.TraceSpan
import com.quadavio.cloud.core.model.trace.TraceStatus

/**
 * 进入游戏 Trace 管理器。
 *
 * 把进入过程拆为两层：
 * - `enter_game`：贯穿 CheckNet 到 Done 的 flow。
 * - 各个状态：独立 span；成功结束记为 OK，异常只在外层回收时标记 ERROR。
 */
class EnterGameTraceHelper(private val traceService: ITraceService) {
    private var session: TraceSession? = null
    private var currentSpan: TraceSpan? = null
    private var currentStageName: String? = null
    private var pendingError: TraceError? = null

    val traceId: String?
        get() = session?.traceId

    fun onEnterState(state: EnterGameState) {
        when (state) {
            EnterGameState.Done -> complete()
            EnterGameState.Default -> endIfActive()
            else -> enterSpan(state)
        }
    }

    fun markError(domain: String, code: Long) {
        // The stage is the current span's state name, or empty before any state was entered. A
        // later call replaces an earlier error.
        pendingError = TraceError(domain = domain, code = code, stage = currentStageName.orEmpty())
    }

    fun endIfActive() {
        val value = session ?: return
        val spanError = pendingError
        val status = if (spanError != null) TraceStatus.ERROR else TraceStatus.CANCELLED
        currentSpan?.let { span ->
            traceService.endSpan(value, span, status, spanError)
        }
        traceService.endFlow(value, status, spanError)
        reset()
    }

    private fun enterSpan(state: EnterGameState) {
        var value = session
        if (value == null || value.isEnded()) {
            value = traceService.startFlow("enter_game", "home.enter")
            session = value
            // The pending error is cleared on every new span, so an error from an earlier stage
            // cannot turn a later cancellation into ERROR.
            pendingError = null
            currentSpan = traceService.startSpan(value, state.name)
        } else {
            currentSpan?.let { span ->
                traceService.endSpan(value, span, TraceStatus.OK)
            }
            pendingError = null
            currentSpan = traceService.startSpan(value, state.name)
        }
        currentStageName = state.name
    }

    private fun complete() {
        val value = session ?: return
        currentSpan?.let {span ->
            traceService.endSpan(value, span, status = TraceStatus.OK)
        }
        traceService.endFlow(value, status = TraceStatus.OK)
        reset()
    }

    private fun reset() {
        session = null
        currentSpan = null
        currentStageName = null
        pendingError = null
    }
}
