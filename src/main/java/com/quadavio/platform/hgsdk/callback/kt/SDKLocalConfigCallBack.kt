/*
 * Callback with one method that receives a Context when the work finishes.
 */
package com.quadavio.platform.hgsdk.callback.kt

import android.content.Context

interface SDKLocalConfigCallBack {
    fun onFinish(context : Context)
}
