package com.quadavio.customerservice.cn.utils

import android.util.Log

/**
 * Logcat output of the customer service SDK, under the caller's tag.
 */
object ULog {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(tag: String, e: Exception) {
        Log.e(tag, e.toString(), e)
    }
}
