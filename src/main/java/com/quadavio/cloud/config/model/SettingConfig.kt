/*
 * Groups three required ItemConfig entries: recommend node, queue vibrate and queue info.
 */
package com.quadavio.cloud.config.model

data class SettingConfig(
    val recommendNode: ItemConfig,
    val queueVibrate: ItemConfig,
    val queueInfo: ItemConfig,
)
