package com.quadavio.cloud.core.base

/**
 * Result of an asynchronous call with no value.
 */
interface ICallback2 {
    fun onSuccess()

    fun onFail(code: Int, message: String?)
}
