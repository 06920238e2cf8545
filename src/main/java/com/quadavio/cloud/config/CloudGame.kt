/*
 * Lists the supported games, each keyed by a code string that is matched when codes are parsed.
 */
package com.quadavio.cloud.config

enum class CloudGame(val value: String) {
    U8Demo("U8Demo"),
    Endfield("Endfield")
}
