/*
 * Immutable latest-release record: app code, versions, and numeric action, type and state codes.
 */
package com.quadavio.gameupdate.model

data class LatestGameUpdateInfo(
    val appCode:String = "",
    val version:String = "",
    val clientVersion:String = "",
    val action:Int = 0,
    val updateType:Int = 0,
    val state:Int = 0
)
