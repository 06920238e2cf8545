/*
 * Mutable holder for an agreement's url, name and key, each empty by default.
 */
package com.quadavio.platform.hgsdk.config.model

data class GameAgreementItem(
    var url: String = "",
    var name: String = "",
    var key: String = ""
)
