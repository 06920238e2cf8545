package com.quadavio.cloud.coreui.debounce

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

/**
 * 点击防抖配置注解。打在类上或单个方法上，用于配置防抖间隔和作用域。
 *
 * - [intervalMs]：防抖间隔（毫秒），默认 500
 * - [scope]：防抖作用域，用于独立计时。不同 scope 互不影响。
 *   常用内置值：[ClickDebounceUtil.GLOBAL_SCOPE]（全局共享）
 */
@Target(AnnotationTarget.FILE, AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class ClickDebounce(
    val intervalMs: Long = ClickDebounceUtil.DEFAULT_INTERVAL_MS,
    val scope: String = ClickDebounceUtil.GLOBAL_SCOPE,
)
