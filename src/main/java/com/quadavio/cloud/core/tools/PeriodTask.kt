/*
 * Unit of work that PeriodTaskExecutor calls repeatedly on a schedule.
 */
package com.quadavio.cloud.core.tools

interface PeriodTask {
    fun execute()
}
