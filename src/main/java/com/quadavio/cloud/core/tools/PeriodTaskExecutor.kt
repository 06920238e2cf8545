/*
 * Runs a PeriodTask on ThreadUtil.scheduledExecutor with a fixed delay between the end of one run
 * and the start of the next. start and stop share the instance lock, so repeated start calls
 * schedule the task only once, and stop allows a later restart.
 */
package com.quadavio.cloud.core.tools

import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class PeriodTaskExecutor(
    private val task: PeriodTask,
    private val initialDelay: Long,
    private val period: Long,
    private val unit: TimeUnit = TimeUnit.MILLISECONDS
) {
    private var scheduledFuture: ScheduledFuture<*>? = null
    private var isRunning = false

    fun start() {
        synchronized(this) {
            if (isRunning) return
            isRunning = true
            scheduledFuture = ThreadUtil.scheduledExecutor.scheduleWithFixedDelay(
                {
                    try {
                        task.execute()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                initialDelay,
                period,
                unit
            )
        }
    }

    fun stop() {
        synchronized(this) {
            scheduledFuture?.cancel(false)
            scheduledFuture = null
            isRunning = false
        }
    }

    fun isRunning(): Boolean = isRunning && scheduledFuture?.isCancelled == false
}
