/*
 * Builds and sends tracing events for multi-step flows: a flow gets a trace id and a root span,
 * later spans hang off that root or off a given parent, and each reported step becomes one map
 * handed to the injected eventReporter under a fixed event name. startFlow must run first, because
 * the TraceSession it returns carries the trace id, component and sequence counter that every
 * later report reads. Spans are only reported when they end: startSpan sends nothing, and endSpan
 * sends one "span_end" event with the measured duration. endFlow only marks the session ended and
 * writes a local log line; it sends no event.
 */
package com.quadavio.cloud.eventlog

import android.text.TextUtils
import com.quadavio.cloud.core.di.ITraceService
import com.quadavio.cloud.core.model.trace.TraceError
import com.quadavio.cloud.core.model.trace.TraceSession
import com.quadavio.cloud.core.model.trace.TraceSpan
import com.quadavio.cloud.core.model.trace.TraceStatus
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import java.util.UUID
import org.json.JSONObject

internal class TraceService(
    private val eventReporter: (eventName: String, content: HashMap<String, Any?>) -> Unit,
) : ITraceService {

    override fun startFlow(
        flowType: String,
        component: String,
        attrs: Map<String, Any?>?,
    ): TraceSession {
        // The start time is read once and shared by the root span and the "flow_start" event, so
        // both carry the same value.
        val traceId = newTraceId()
        val startTime = System.currentTimeMillis()

        val rootSpan = TraceSpan(
            spanId = newSpanId(),
            spanName = flowType,
            parent = null,
            startUnixMs = startTime,
            attrs = attrs,
        )

        val session = TraceSession(
            traceId = traceId,
            flowType = flowType,
            component = component,
            rootSpan = rootSpan,
        )

        // The flow start is reported at once with duration 0 and status OK. Any later endSpan on
        // the root span sends a separate "span_end" event for it.
        report(
            session = session,
            kind = "flow_start",
            spanName = flowType,
            spanId = rootSpan.spanId,
            parentSpanId = rootSpan.parentSpanId,
            startUnixMs = startTime,
            durationMs = 0,
            status = TraceStatus.OK,
            error = null,
            attrs = attrs,
        )

        localLogger.d(TAG, "startFlow traceId=$traceId flowType=$flowType")
        return session
    }

    override fun startSpan(
        session: TraceSession,
        spanName: String,
        parent: TraceSpan?,
        attrs: Map<String, Any?>?,
    ): TraceSpan {
        // When no parent is given, the span hangs off the session's root span, so every span
        // chains up to the flow. Nothing is reported here; the span only exists locally until
        // endSpan.
        val span = TraceSpan(
            spanId = newSpanId(),
            spanName = spanName,
            parent = parent ?: session.rootSpan,
            startUnixMs = System.currentTimeMillis(),
            attrs = attrs,
        )

        localLogger.d(TAG, "startSpan traceId=${session.traceId} spanName=$spanName")
        return span
    }

    override fun endSpan(
        session: TraceSession,
        span: TraceSpan,
        status: TraceStatus,
        error: TraceError?,
    ) {
        val endTime = System.currentTimeMillis()
        // The duration is clamped to 0 so a wall clock that steps backwards can't produce a
        // negative value. For example, start 1000 and end 990 gives 0, not -10.
        val durationMs = (endTime - span.startUnixMs).coerceAtLeast(0)

        report(
            session = session,
            kind = "span_end",
            spanName = span.spanName,
            spanId = span.spanId,
            parentSpanId = span.parentSpanId,
            startUnixMs = span.startUnixMs,
            durationMs = durationMs,
            status = status,
            error = error,
            attrs = span.attrs,
        )

        localLogger.d(
            TAG,
            "endSpan traceId=${session.traceId} spanName=${span.spanName} status=${status.value} durationMs=${durationMs}"
        )
    }

    override fun endFlow(
        session: TraceSession,
        status: TraceStatus,
        error: TraceError?,
    ) {
        // A second endFlow on the same session returns here, so the session is marked ended and
        // logged only once.
        if (session.isEnded()) return

        session.markEnded()

        localLogger.d(TAG, "endFlow traceId=${session.traceId} status=${status.value}")
    }

    private fun report(
        session: TraceSession,
        kind: String,
        spanName: String?,
        spanId: String?,
        parentSpanId: String?,
        startUnixMs: Long,
        durationMs: Long,
        status: TraceStatus,
        error: TraceError?,
        attrs: Map<String, Any?>?,
    ) {
        // Every event carries the trace, flow, span and component identity plus "seq" from
        // session.nextSeq(), so the order of events within one session can be rebuilt on the
        // receiving side.
        val content = hashMapOf<String, Any?>(
            "trace_id" to session.traceId,
            "flow_type" to session.flowType,
            "span_name" to spanName,
            "span_id" to spanId,
            "parent_span_id" to parentSpanId,
            "seq" to session.nextSeq(),
            "kind" to kind,
            "component" to session.component,
            "schema_version" to "1.0",
            "start_unix_ms" to startUnixMs,
        )

        // Only "flow_start" and "span_end" reach this method, so trace_status is set on every
        // event.
        when (kind) {
            "flow_start", "span_end" -> {
                content["trace_status"] = status.value
            }
        }

        // duration_ms is added only to "span_end"; a "flow_start" event carries no duration key.
        if (kind == "span_end") {
            content["duration_ms"] = durationMs
        }

        // The session id is read from MMKV on each report, and the key is left out while the
        // stored value is empty.
        val sessionId = MMKVWrapper.getString(MMKVKey.SESSION_ID.key, "")
        if (!TextUtils.isEmpty(sessionId)) {
            content["session_id"] = sessionId
        }

        // Error fields are added only when an error is given and the status is not OK, so an error
        // passed together with OK is dropped.
        if (error != null && status != TraceStatus.OK) {
            content["error_domain"] = error.domain
            content["error_code"] = error.code
            content["error_stage"] = error.stage
        }

        // Attributes travel as one JSON string under "attrs", and the key is omitted when there
        // are no attributes.
        val attrsJson = serializeAttrs(attrs)
        if (attrsJson != null) {
            content["attrs"] = attrsJson
        }

        eventReporter("cloudgame_tech_trace", content)
    }

    private fun serializeAttrs(attrs: Map<String, Any?>?): String? {
        // Returns null for a null or empty map, which makes report leave out the "attrs" key.
        if (attrs.isNullOrEmpty()) return null

        val json = JSONObject()
        attrs.forEach { (key, value) ->
            json.put(key, value)
        }

        var attrsJson = json.toString()
        // The text is cut by character count. A 3000-character JSON string keeps only its first
        // 2048 characters, and a warning with the original length is logged.
        if (attrsJson.length > MAX_ATTRS_LENGTH) {
            localLogger.w(TAG, "attrs truncated, length=${attrsJson.length}")
            attrsJson = attrsJson.substring(0, MAX_ATTRS_LENGTH)
        }

        return attrsJson
    }

    private fun newTraceId(): String {
        // A random UUID with its four hyphens removed, which gives 32 hex characters; newSpanId
        // builds span ids the same way.
        return UUID.randomUUID().toString().replace("-", "")
    }

    private fun newSpanId(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    companion object {
        private const val TAG = "TraceHelper"
        private const val MAX_ATTRS_LENGTH = 2048
    }
}
