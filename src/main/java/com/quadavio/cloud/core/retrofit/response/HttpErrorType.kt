/*
 * Numbers the error kinds stored in HttpErrorBean.type, with DEFAULT as 0.
 */
package com.quadavio.cloud.core.retrofit.response

enum class HttpErrorType(val type: Int) {
    DEFAULT(0),
    BUSINESS_EXCEPTION(1),
    STREAM_ERROR(2),
    NET_ERROR(3),
}
