/*
 * Wraps a function as a LiveData Observer. Equality and hash come from the wrapped function, so
 * two adapters built around the same function are treated as the same observer, for example by
 * removeObserver.
 */
package com.quadavio.cloud.home

internal class LifecycleObserverAdapter(private val function: (Any?) -> Unit) : androidx.lifecycle.Observer<Any?>, kotlin.jvm.internal.FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override val functionDelegate: kotlin.Function<*>
        get() = function

    /**
     * Matches any Observer that is also a FunctionAdapter and wraps an equal function delegate.
     */
    override fun equals(other: Any?): Boolean =
        other is androidx.lifecycle.Observer<*> && other is kotlin.jvm.internal.FunctionAdapter &&
                functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
