/*
 * Immutable record without defaults: all nine fields must be supplied when it is constructed.
 */
package com.quadavio.gameupdate.model

data class GameUpdateHistoryTaskInfo(
    val taskId: Long,
    val appCode: String,
    val version: String,
    val clientVersion: String,
    val status: Int,
    val updateType: Int,
    val downloadedSize: Long,
    val totalDownloadSize: Long,
    val lastModifyStatusTime: Long
)
