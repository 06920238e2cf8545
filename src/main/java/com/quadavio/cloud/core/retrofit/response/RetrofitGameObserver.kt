/*
 * Treats code 0 as success and any other code as a BUSINESS_EXCEPTION failure that carries the
 * server's code and message.
 */
package com.quadavio.cloud.core.retrofit.response

/**
 * 主要处理CloudGame接口基本的业务错误码代理类(带有errcode code msg结构)
 */
abstract class RetrofitGameObserver<T: IGameResponse> : RetrofitBaseObserver<T>() {
    override fun onNext(t: T) {
        if (t.code == 0) {
            onSuccess(t)
        } else {
            onFail(HttpErrorBean(t.code, t.msg, HttpErrorType.BUSINESS_EXCEPTION.type))
        }
    }
}
