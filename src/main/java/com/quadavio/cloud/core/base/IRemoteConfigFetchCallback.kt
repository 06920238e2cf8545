package com.quadavio.cloud.core.base

/**
 * Result of the remote config fetch.
 */
fun interface IRemoteConfigFetchCallback {
    fun onFetchResult(isSuccess: Boolean, code: Int, message: String?)
}
