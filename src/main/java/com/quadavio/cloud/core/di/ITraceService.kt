package com.quadavio.cloud.core.di

import com.quadavio.cloud.core.model.trace.TraceError
import com.quadavio.cloud.core.model.trace.TraceSession
import com.quadavio.cloud.core.model.trace.TraceSpan
import com.quadavio.cloud.core.model.trace.TraceStatus

/**
 * One TraceSession from startFlow is passed to every later startSpan, endSpan and endFlow call. A
 * span started with a null parent has no parent span.
 */
interface ITraceService {
    /**
     * 启动处理流程，创建TraceSession
     * @param flowType 主流程类型
     * @param component 主流程所属组件
     * @param attrs 主流程初始属性
     */
    fun startFlow(
        flowType: String,
        component: String,
        attrs: Map<String, Any?>? = null
    ): TraceSession

    /**
     * 结束处理流程
     * @param session 主流程对象
     * @param status 结束状态
     * @param error 错误信息
     */
    fun endFlow(
        session: TraceSession,
        status: TraceStatus,
        error: TraceError? = null,
    )

    /**
     * 启动子流程，创建TraceSpan
     * @param session 主流程对象
     * @param spanName 阶段名称
     * @param parent 父流程对象
     * @param attrs 初始属性
     */
    fun startSpan(
        session: TraceSession,
        spanName: String,
        parent: TraceSpan? = null,
        attrs: Map<String, Any?>? = null
    ): TraceSpan

    /**
     * Ends a span from startSpan within the same session. error defaults to null.
     */
    fun endSpan(
        session: TraceSession,
        span: TraceSpan,
        status: TraceStatus,
        error: TraceError? = null,

    )
}
