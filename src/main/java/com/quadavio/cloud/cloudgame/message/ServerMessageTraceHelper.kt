/*
 * Records a fetch-then-acknowledge exchange as one trace flow, and records each shown message as
 * its own short flow. startFetch opens a flow with a FetchMessage span. The fetch outcome methods
 * close that flow as OK or with a local or remote error. enterAck swaps the span for AckMessage,
 * and ackOkAndEnqueue adds an instant Enqueue span with counts and closes the flow. The two fields
 * hold the single in-progress flow, and every closing call clears them, so outcome calls made
 * without a new startFetch do nothing; traceDisplay does not touch this state.
 */
package com.quadavio.cloud.cloudgame.message

import com.quadavio.cloud.core.di.ITraceService
import com.quadavio.cloud.core.model.trace.TraceError
import com.quadavio.cloud.core.model.trace.TraceSession
import com.quadavio.cloud.core.model.trace.TraceSpan
import com.quadavio.cloud.core.model.trace.TraceStatus
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem

/**
 * Traces the server-message fetch/ack flow and message display through [ITraceService].
 */
class ServerMessageTraceHelper(
    private val traceService: ITraceService,
) {
    /**
     * Set by startFetch and reset to null by every closing call; a null session is what turns the
     * outcome methods into no-ops.
     */
    private var fetchSession: TraceSession? = null
    private var fetchSpan: TraceSpan? = null

    val fetchTraceId: String? get() = fetchSession?.traceId

    fun startFetch(trigger: ServerMessagePollTrigger) {
        // A fetch still open from an earlier trigger is closed as CANCELLED, so only one fetch
        // flow is tracked at a time; two polls in a row give one cancelled flow and one live flow.
        endFetchIfActive(TraceStatus.CANCELLED, null)
        val session = traceService.startFlow(
            flowType = "fetch_message",
            component = "cloudgame.message",
            attrs = mapOf("poll_trigger" to trigger.name),
        )
        fetchSession = session
        fetchSpan = traceService.startSpan(session, SPAN_FETCH_MESSAGE)
    }

    fun fetchServiceNull() {
        endFetchIfActive(
            TraceStatus.ERROR,
            TraceError("local", CODE_SERVICE_NULL, SPAN_FETCH_MESSAGE),
        )
    }

    fun fetchDoneNoMessage() {
        endFetchIfActive(TraceStatus.OK, null)
    }

    fun fetchInvalidSeq() {
        endFetchIfActive(
            TraceStatus.ERROR,
            TraceError("local", CODE_INVALID_SEQ, SPAN_FETCH_MESSAGE),
        )
    }

    fun fetchFailed(domain: String, code: Long) {
        endFetchIfActive(
            TraceStatus.ERROR,
            TraceError(domain, code, SPAN_FETCH_MESSAGE),
        )
    }

    fun enterAck() {
        val session = fetchSession ?: return
        // FetchMessage ends as OK before AckMessage opens in the same session, so the two phases
        // appear as consecutive spans.
        fetchSpan?.let { traceService.endSpan(session, it, TraceStatus.OK) }
        fetchSpan = traceService.startSpan(session, SPAN_ACK_MESSAGE)
    }

    fun ackFailed(domain: String, code: Long) {
        // The error names AckMessage even if enterAck was never called, in which case the span
        // actually ended here is still FetchMessage.
        endFetchIfActive(
            TraceStatus.ERROR,
            TraceError(domain, code, SPAN_ACK_MESSAGE),
        )
    }

    fun ackOkAndEnqueue(rawCount: Int, appendedCount: Int) {
        val session = fetchSession ?: return
        fetchSpan?.let { traceService.endSpan(session, it, TraceStatus.OK) }
        fetchSpan = null
        val span = traceService.startSpan(
            session,
            SPAN_ENQUEUE,
            attrs = mapOf(
                "raw_count" to rawCount.toLong(),
                "appended_count" to appendedCount.toLong(),
            ),
        )
        // The Enqueue span is started and ended at once, so it marks a point carrying the counts
        // rather than measuring a duration.
        traceService.endSpan(session, span, TraceStatus.OK)
        traceService.endFlow(session, TraceStatus.OK)
        fetchSession = null
    }

    fun traceDisplay(item: ServerMessageItem) {
        // Each message gets a fresh flow, so display tracing never ends or replaces the fetch
        // flow.
        val displaySession = traceService.startFlow(
            flowType = "message_display",
            component = "cloudgame.message",
        )
        val displaySpan = traceService.startSpan(displaySession, displayTypeName(item.dataType))
        traceService.endSpan(displaySession, displaySpan, TraceStatus.OK)
        traceService.endFlow(displaySession, TraceStatus.OK)
    }

    /**
     * Common close path for every fetch outcome except success: it ends the current span and the
     * flow with the same status and error, then clears both fields.
     */
    private fun endFetchIfActive(status: TraceStatus, error: TraceError?) {
        val session = fetchSession ?: return
        fetchSpan?.let { traceService.endSpan(session, it, status, error) }
        traceService.endFlow(session, status, error)
        fetchSession = null
        fetchSpan = null
    }

    // Maps the message data type to the span name used for display tracing.
    private fun displayTypeName(dataType: Int): String = when (dataType) {
        ServerMessageDataType.RUNTIME_NOTICE -> DISPLAY_RUNTIME_NOTICE
        ServerMessageDataType.DURATION_ARRIVAL -> DISPLAY_DURATION_ARRIVAL
        ServerMessageDataType.LOCAL_MESSAGE -> DISPLAY_LOCAL_MESSAGE
        else -> DISPLAY_UNKNOWN
    }

    companion object {
        const val SPAN_FETCH_MESSAGE: String = "FetchMessage"
        const val SPAN_ACK_MESSAGE: String = "AckMessage"
        const val SPAN_ENQUEUE: String = "Enqueue"

        const val DISPLAY_LOCAL_MESSAGE: String = "LocalMessage"
        const val DISPLAY_DURATION_ARRIVAL: String = "DurationArrival"
        const val DISPLAY_RUNTIME_NOTICE: String = "RuntimeNotice"
        const val DISPLAY_UNKNOWN: String = "Unknown"

        /**
         * Codes for failures detected on the device, always reported under the "local" domain.
         */
        private const val CODE_SERVICE_NULL: Long = 1
        private const val CODE_INVALID_SEQ: Long = 2
    }
}
