/*
 * Groups menu settings with separate vipCard and gameTime toggles, all required.
 */
package com.quadavio.cloud.config.model

data class HomeConfig(
    val menu: HomeMenuConfig,
    val vipCard: ItemConfig,
    val gameTime: ItemConfig,
)
