package com.quadavio.cloud.core.model.trace

/**
 * 一次 span 的元数据。
 */
data class TraceSpan(
        val spanId: String,
        val spanName: String,
        /** null 表示 root span。 */
        val parent: TraceSpan?,
        val startUnixMs: Long,
        val attrs: Map<String, Any?>? = null
) {
    /** String 形式的父 spanId（root 时为 "root"）。 */
    val parentSpanId: String
        get() = parent?.spanId ?: "root"
}
