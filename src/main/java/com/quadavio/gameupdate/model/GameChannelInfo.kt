/*
 * Channel lookup result; every field except resultCode defaults to an empty string.
 */
package com.quadavio.gameupdate.model

data class GameChannelInfo(
    val resultCode: Int,
    val appCode: String = "",
    val updateVersion: String = "",
    val clientVersion: String = "",
    val channel: String = "",
    val subChannel: String = ""
)
