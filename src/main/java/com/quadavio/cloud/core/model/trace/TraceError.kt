/*
 * Immutable value describing a trace failure by domain, numeric code and stage.
 */
package com.quadavio.cloud.core.model.trace

data class TraceError(
    val domain: String,
    val code: Long,
    val stage: String
)
