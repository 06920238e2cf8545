/*
 * Turns a queue status, given as the enum or as a display label, into a color int. Colors are
 * resolved through the application context from ContextHolder.
 */
package com.quadavio.cloud.home.enter.node

import androidx.core.content.ContextCompat
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.coreui.R

/**
 * 节点排队状态颜色：IDLE / BUSY / CONGESTED → @color/light_status_green / yellow / red
 */
object NodeQueueStatusColor {

    enum class QueueStatus {
        IDLE,   // 空闲
        BUSY,  // 忙碌
        CONGESTED    // 拥堵
    }

    fun execute(status: QueueStatus): Int {
        val appContext = ContextHolder.getApplication()
        return when (status) {
            QueueStatus.IDLE -> ContextCompat.getColor(appContext, R.color.light_status_green)
            QueueStatus.BUSY -> ContextCompat.getColor(appContext, R.color.light_status_yellow)
            QueueStatus.CONGESTED -> ContextCompat.getColor(appContext, R.color.light_status_red)
        }
    }

    /**
     * Only the exact busy and congested labels select those states; any other string, including an
     * empty one, falls back to IDLE and green.
     */
    fun execute(statusStr: String): Int {
        val status = when (statusStr) {
            "忙碌" -> QueueStatus.BUSY
            "拥堵" -> QueueStatus.CONGESTED
            else -> QueueStatus.IDLE
        }
        return execute(status)
    }
}
