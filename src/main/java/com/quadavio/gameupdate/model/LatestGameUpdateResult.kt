/*
 * Holds a result code with a list of update infos, empty by default.
 */
package com.quadavio.gameupdate.model

data class LatestGameUpdateResult
(
    val code: Int,
    val gameUpdateInfoList: List<LatestGameUpdateInfo> = emptyList()
)
