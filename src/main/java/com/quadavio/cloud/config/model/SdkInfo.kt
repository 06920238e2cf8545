/*
 * Pairs the event-log and crash-reporting SDK configs; neither has a default.
 */
package com.quadavio.cloud.config.model

data class SdkInfo(
    val eventLog: EventLogSdkConfig,
    val crashSight: CrashSightConfig,
)
