/*
 * Base Rx observer that sends each network result to onSuccess or onFail and then to onFinally.
 * Values go straight to onSuccess. Errors are logged and turned into an HttpErrorBean whose type
 * depends on the exception class. onFinally runs right after onFail on error and again on
 * completion, so it fires once per terminal event.
 */
package com.quadavio.cloud.core.retrofit.response

import com.quadavio.cloud.core.coreLogger

import io.reactivex.observers.DisposableObserver

import okhttp3.internal.http2.StreamResetException

import retrofit2.HttpException

/**
 * rxJava服务器请求请求状态统一管理基类
 * 错误都有日志上报
 */
abstract class RetrofitBaseObserver<T: Any> : DisposableObserver<T>() {

    override fun onNext(response: T) {
        onSuccess(response)
    }

    override fun onError(throwable: Throwable) {
        coreLogger.e(TAG, "throwable=$throwable")
        when (throwable) {
            is HttpException -> {
                // Only an HTTP failure keeps its status code and message. The other branches carry
                // just the throwable's text.
                onFail(HttpErrorBean(throwable.code(), throwable.message(), HttpErrorType.DEFAULT.type))
                onFinally()
            }
            is StreamResetException -> {
                onFail(HttpErrorBean(throwable.toString(), HttpErrorType.STREAM_ERROR.type))
                onFinally()
            }
            else -> {
                onFail(HttpErrorBean(throwable.toString(), HttpErrorType.NET_ERROR.type))
                onFinally()
            }
        }
    }

    override fun onComplete() {
        // On the success path, onFinally is reached only here, because onNext never calls it.
        onFinally()
    }

    /**
     * 请求成功会返回对应的Data类性
     */
    protected abstract fun onSuccess(response: T)

    /**
     * 请求失败返回必须要有错误类型
     */
    protected abstract fun onFail(errorBean: HttpErrorBean)

    /**
     * 请求结束后的回调
     */
    protected open fun onFinally() {

    }

    companion object {
        private const val TAG = "RetrofitBaseObserver"
    }
}
