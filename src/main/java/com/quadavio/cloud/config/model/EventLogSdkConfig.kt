/*
 * Wraps a single required app ID; no default is given.
 */
package com.quadavio.cloud.config.model

data class EventLogSdkConfig(
    val appId: String,
)
