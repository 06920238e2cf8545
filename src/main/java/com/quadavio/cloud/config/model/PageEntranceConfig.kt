package com.quadavio.cloud.config.model

/**
 * Which page entrances are shown: home menu and cards, shop and setting items.
 */
data class PageEntranceConfig(
    val home: HomeConfig,
    val shop: ShopConfig,
    val setting: SettingConfig,
) {
    companion object {
        /** Every entrance enabled. */
        fun default(): PageEntranceConfig = PageEntranceConfig(
            HomeConfig(
                HomeMenuConfig(ItemConfig(), ItemConfig(), ItemConfig(), ItemConfig(), ItemConfig(), ItemConfig()),
                ItemConfig(),
                ItemConfig(),
            ),
            ShopConfig(ItemConfig(), ItemConfig()),
            SettingConfig(ItemConfig(), ItemConfig(), ItemConfig()),
        )
    }
}
