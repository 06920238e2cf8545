package com.quadavio.cloud.core.trace

/**
 * The request trace id of the current thread: begun when an Rx subscription starts on its io
 * thread and ended when it finishes, so every request made in between carries the same id.
 */
object RequestTraceScope {

    private val traceId = ThreadLocal<String?>()

    @JvmStatic
    fun begin(id: String) {
        traceId.set(id)
    }

    @JvmStatic
    fun end() {
        traceId.remove()
    }

    @JvmStatic
    fun current(): String? = traceId.get()
}
