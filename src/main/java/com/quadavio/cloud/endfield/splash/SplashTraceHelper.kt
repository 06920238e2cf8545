/*
 * Wraps ITraceService to record the splash launch as one "launch" flow with at most one open span
 * tracked at a time. startFlowAndEnter opens a flow if none is live and starts a span for the
 * given step. transition ends the current span as OK and opens the next. abort and complete close
 * the span and the flow, then clear the session, so transition, resumeAtLogin, abort and complete
 * do nothing until startFlowAndEnter runs again.
 */
package com.quadavio.cloud.endfield.splash

import com.quadavio.cloud.core.di.ITraceService
import com.quadavio.cloud.core.model.trace.TraceError
import com.quadavio.cloud.core.model.trace.TraceSession
import com.quadavio.cloud.core.model.trace.TraceSpan
import com.quadavio.cloud.core.model.trace.TraceStatus

/**
 * 统一 trace 包装：
 * - startFlow 只在 ensureStarted 时调用
 * - 步骤切换只 transition，不开新 flow
 * - abort/complete 兜底，避免悬空 flow
 */
internal class SplashTraceHelper(
    private val traceService: ITraceService,
    private val retryCountProvider: () -> Long
) {
    /**
     * Null before the first start and after abort or complete; every public method except
     * startFlowAndEnter returns early then.
     */
    private var session: TraceSession? = null
    private var currentSpan: TraceSpan? = null

    val traceId: String? get() = session?.traceId

    fun startFlowAndEnter(step: LaunchStep) {
        ensureStarted()
        enter(step)
    }

    fun transition(to: LaunchStep) {
        val s = session ?: return
        // When there is no open span, the next one is simply started.
        currentSpan?.let { traceService.endSpan(s, it, TraceStatus.OK) }
        currentSpan = traceService.startSpan(s, to.name, attrs = buildAttrs(to))
    }

    fun abort(status: TraceStatus, error: TraceError? = null) {
        val s = session ?: return
        currentSpan?.let {
            traceService.endSpan(s, it, status, error)
            currentSpan = null
        }
        traceService.endFlow(s, status, error)
        session = null
    }

    fun complete() {
        val s = session ?: return
        currentSpan?.let {
            traceService.endSpan(s, it, TraceStatus.OK)
            currentSpan = null
        }
        traceService.endFlow(s, TraceStatus.OK)
        session = null
    }

    /**
     * 以给定状态结束当前 span，并在当前 flow 中重新开启 Login span。
     */
    fun resumeAtLogin(status: TraceStatus, error: TraceError? = null) {
        // Keeps the flow open and starts a span named "Login" with no attributes, whatever step
        // was running.
        val s = session ?: return
        currentSpan?.let { traceService.endSpan(s, it, status, error) }
        currentSpan = traceService.startSpan(s, "Login")
    }

    private fun ensureStarted() {
        // A live session is reused, so repeated startFlowAndEnter calls add spans to the same
        // flow.
        if (session == null || session?.isEnded() == true) {
            session = traceService.startFlow(
                flowType = "launch",
                component = "app.splash",
            )
            // A span from an ended session belongs to that session, so it is dropped here.
            currentSpan = null
        }
    }

    private fun enter(step: LaunchStep) {
        val s = session ?: return
        currentSpan = traceService.startSpan(s, step.name, attrs = buildAttrs(step))
    }

    private fun buildAttrs(step: LaunchStep): Map<String, Any>? = when (step) {
        // The provider is called each time a FetchConfig span starts, so the attribute records the
        // retry count at that moment.
        LaunchStep.FetchConfig -> mapOf("retry_count" to retryCountProvider())
        else -> null
    }
}
