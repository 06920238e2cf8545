/*
 * Holds a trace's identity and root span, with a thread-safe sequence counter and an end flag.
 */
package com.quadavio.cloud.core.model.trace

import java.util.concurrent.atomic.AtomicLong

class TraceSession(
        val traceId: String,
        val flowType: String,
        val component: String,
        val rootSpan: TraceSpan
) {
    /**
     * Volatile so that markEnded on one thread is seen by isEnded on other threads.
     */
    @Volatile
    private var ended = false
    private val seqCounter = AtomicLong(0)

    /** 原子自增，返回新值（第一次调用返回 1）。 */
    fun nextSeq(): Long = seqCounter.incrementAndGet()

    fun markEnded() {
        ended = true
    }

    fun isEnded(): Boolean = ended
}
