package com.quadavio.cloud.coreui.debounce

import android.os.SystemClock

/**
 * 点击防抖工具。所有防抖检查与记录都操作同一份内部状态，
 * 既适用于 View 点击防抖，也可手动调用 [checkAndRecord] 管理。
 *
 * 基于 scope（默认 "global"）独立计时，不同场景的防抖互不干扰。
 * 支持自定义 scope 进行更细粒度的防抖控制。
 */
object ClickDebounceUtil {

    const val GLOBAL_SCOPE = "global"

    const val DEFAULT_INTERVAL_MS = 500L

    private val lock = Any()

    /**
     * A missing scope reads as 0, so its first click passes once elapsedRealtime exceeds the
     * interval.
     */
    @Volatile
    private var lastClickTimeMap: MutableMap<String, Long> = mutableMapOf(GLOBAL_SCOPE to 0L)

    /**
     * 检查指定 scope 是否可以执行操作（距上次执行超过间隔）。
     * 此方法不会记录点击时间，只做判断。
     *
     * @param scope 防抖作用域，默认为全局
     * @param intervalMs 防抖间隔，默认 500ms
     */
    fun canPerformClick(scope: String = GLOBAL_SCOPE, intervalMs: Long = DEFAULT_INTERVAL_MS): Boolean {
        // elapsedRealtime counts from boot and is not changed by wall clock adjustments.
        val now = SystemClock.elapsedRealtime()
        synchronized(lock) {
            val lastClickTime = lastClickTimeMap[scope] ?: 0L
            // Example: last 1000, interval 500: now 1499 is blocked, 1500 passes. A zero or
            // negative interval always passes.
            return (now - lastClickTime) >= intervalMs
        }
    }

    /**
     * 记录指定 scope 当前时间为上次点击时间。
     * 建议在防抖判断通过后调用。
     */
    fun recordClick(scope: String = GLOBAL_SCOPE) {
        val now = SystemClock.elapsedRealtime()
        synchronized(lock) {
            lastClickTimeMap[scope] = now
        }
    }

    /**
     * 检查并记录：在检查防抖条件通过后，自动记录本次点击。
     * 用于手动管理防抖场景。
     *
     * @param scope 防抖作用域，默认为全局
     * @param intervalMs 防抖间隔，默认 500ms
     * @return true = 通过了防抖检查；false = 处于防抖期内
     */
    fun checkAndRecord(scope: String = GLOBAL_SCOPE, intervalMs: Long = DEFAULT_INTERVAL_MS): Boolean {
        if (!canPerformClick(scope, intervalMs)) {
            return false
        }
        recordClick(scope)
        return true
    }
}
