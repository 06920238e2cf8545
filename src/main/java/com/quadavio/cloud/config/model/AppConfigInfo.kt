/*
 * Carries a game, region, numeric channel and sub-channel together as one value.
 */
package com.quadavio.cloud.config.model

data class AppConfigInfo(
    val game: String,
    val region: String,
    val channel: Int,
    val subChannel: String,
)
