/*
 * Delivers one asynchronous result: either a value of T, or a failure code with a message.
 */
package com.quadavio.cloud.cloudgame.base

/**
 * 可以获取数据的接口回调
 */
interface IResultCallback<T> {
    fun onSuccess(result: T)
    fun onFail(code: Int, message: String)
}
