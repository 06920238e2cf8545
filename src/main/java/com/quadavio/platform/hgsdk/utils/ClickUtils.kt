/*
 * Throttles repeated clicks per view id. A click that comes within 500 ms of the last accepted
 * click on the same id is rejected.
 */
package com.quadavio.platform.hgsdk.utils

import android.util.SparseArray
import android.view.View

/**
 * 防快速多次点击工具类
 */
object ClickUtils {

    //默认间隔
    private const val DEFAULT_THROTTLE_INTERVAL = 500L

    //记录每次点击的时间
    private val viewClickTimes: SparseArray<Long> = SparseArray()

    /**
     * 是否应该拦截
     */
    fun shouldThrottle(view:View): Boolean {
        val millis = System.currentTimeMillis()
        val viewId = view.id
        val lastClickTime: Long = viewClickTimes[viewId, 0L]
        // Rejected clicks don't update the stored time, and views that share an id share one
        // timestamp.
        if (millis - lastClickTime < DEFAULT_THROTTLE_INTERVAL) {
            return true
        }
        viewClickTimes.put(viewId, millis);
        return false
    }

}
