/*
 * Four top bar background variants, differing in size and logo presence.
 */
package com.quadavio.scan.ui.dialog

enum class TopBarBgType {
    NORMAL_SIZE_WITH_LOGO,
    SMALL_SIZE_WITH_LOGO,
    NORMAL_SIZE,
    BIG_SIZE
}
