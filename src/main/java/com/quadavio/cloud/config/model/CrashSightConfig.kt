/*
 * Carries an app ID and app key; neither has a default.
 */
package com.quadavio.cloud.config.model

data class CrashSightConfig(
    val appID: String,
    val appKey: String,
)
