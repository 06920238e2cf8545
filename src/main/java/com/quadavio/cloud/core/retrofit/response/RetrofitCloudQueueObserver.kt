/*
 * Observer for game responses that lets callers consume nonzero codes before they become a
 * business failure. If a handler returns true, the response goes to onErrorCodeHandled and onFail
 * is skipped. Otherwise onFail receives a BUSINESS_EXCEPTION bean.
 */
package com.quadavio.cloud.core.retrofit.response

abstract class RetrofitCloudQueueObserver<T: BaseGameResponse>(
    private val errorHandler: ((Int, String) -> Boolean)? = null,
    private val errorCodeHandler: ((Int, ResponseErrorData) -> Boolean)? = null,
    // 当资源走errorHandler拿不到对应配置时，可决定直接走onFail，还是走errorCodeHandler
    private val enableErrorFilter: Boolean = false
) : RetrofitGameObserver<T>() {
    /**
     * Replaces the parent check. A nonzero code goes first to errorHandler, then to
     * errorCodeHandler, but only if enableErrorFilter is set.
     */
    override fun onNext(response: T) {
        if (response.code == 0) {
            onSuccess(response)
        } else {
            // 优先处理公共错误码
            if (errorHandler?.invoke(response.code, response.msg) == true) {
                onErrorCodeHandled(response)
                return
            } else if (enableErrorFilter) {
                // 允许自定义code提供errorData给外层业务预处理
                errorCodeHandler?.invoke(response.code, response.errorData ?: ResponseErrorData()).let {
                    // A missing errorCodeHandler yields null, which counts as not handled.
                    if (it == true) {
                        onErrorCodeHandled(response)
                        return
                    }
                }
            }
            // This runs when no handler claims the code, for example when errorHandler returns
            // false and enableErrorFilter is false.
            onFail(HttpErrorBean(response.code, response.msg, HttpErrorType.BUSINESS_EXCEPTION.type))
        }
    }

    /**
     * error code被处理之后的回调，默认为空
     */
    protected open fun onErrorCodeHandled(response: T) {
    }
}
