package com.quadavio.cloud.home.enter

/** 排队累计耗时（毫秒）；[anchorMs] 为排队起点，[nowMs] 为当前时刻；起点不大于 0 时返回 0。 */
fun elapsedQueueWaitMillis(anchorMs: Long, nowMs: Long): Long =
    if (anchorMs > 0L) (nowMs - anchorMs).coerceAtLeast(0L) else 0L
