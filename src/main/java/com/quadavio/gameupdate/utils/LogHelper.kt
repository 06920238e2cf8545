/*
 * Writes SDK log lines under one fixed tag. Info, warning and error always go to Logcat. Debug
 * lines appear only after setDebug(true) or when the host application is debuggable.
 */
package com.quadavio.gameupdate.utils

import android.content.pm.ApplicationInfo
import android.util.Log
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

object LogHelper {

    private const val TAG = "GameUpdateSdk"
    private var isDebug = false

    @JvmStatic
    fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    fun d(message: String) {
        // Checking the flags needs GameUpdateGlobalContext.application to be set before the first
        // call.
        if (isDebug || GameUpdateGlobalContext.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            Log.d(TAG, message)
        }
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }
}
