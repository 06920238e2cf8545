/*
 * Adapts a plain function into a lifecycle Observer whose equality and hash come from the wrapped
 * function, so two wrappers around the same function count as one observer.
 */
package com.quadavio.cloud.cloudgame.view

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * 将函数适配为 [Observer]，按函数本身判断相等。
 */
class FunctionObserver(private val function: (Any?) -> Unit): Observer<Any?>, FunctionAdapter{

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
                this.functionDelegate == other.functionDelegate
    }
    override fun getFunctionDelegate(): Function<*> = function
    override fun hashCode():Int = functionDelegate.hashCode()
    override fun onChanged(o: Any?) = function(o)
}
