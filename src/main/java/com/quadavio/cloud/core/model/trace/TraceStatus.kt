/*
 * Trace outcomes, each carrying the lowercase string held in value.
 */
package com.quadavio.cloud.core.model.trace

enum class TraceStatus(val value: String) {
    OK("ok"),
    ERROR("error"),
    CANCELLED("cancelled"),
    TIMEOUT("timeout")
}
