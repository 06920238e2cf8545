/*
 * Groups eight mutable agreement link strings, each with a default value.
 */
package com.quadavio.platform.hgsdk.config.model

/**
 * Defaults let callers construct it with no arguments and assign fields later.
 */
data class AgreementUrls(
    var game: String = "",
    var unbind: String = "",
    var gameService: String = "",
    var account: String = "",
    var privacy: String = "",
    var register: String = "",
    var updateOverview: String = "",
    var childrenPrivacy: String = ""
)
