/*
 * Shop-opening entry points, each carrying a distinct integer code from 1 to 5.
 */
package com.quadavio.cloud.core.model

enum class ShopOpenSource(val value: Int) {
    HOME_ASSET(1),
    ENTER_QUEUE(2),
    PLAY_GAME_SETTING(3),
    DIALOG_WALLET_INSUFFICIENT(4),
    HOME_BANNER(5)
}
