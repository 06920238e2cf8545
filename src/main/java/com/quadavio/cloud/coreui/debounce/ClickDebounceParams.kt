package com.quadavio.cloud.coreui.debounce

/**
 * 解析后的防抖参数快照。
 */
internal data class ClickDebounceParams(
    val scope: String,
    val intervalMs: Long,
)
