/*
 * Gives each of six menu entries its own toggle; none is optional.
 */
package com.quadavio.cloud.config.model

data class HomeMenuConfig(
    val notice: ItemConfig,
    val userCenter: ItemConfig,
    val setting: ItemConfig,
    val download: ItemConfig,
    val customService: ItemConfig,
    val logout: ItemConfig,
)
