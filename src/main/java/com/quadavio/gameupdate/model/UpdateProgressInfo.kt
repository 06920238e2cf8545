/*
 * Pairs a task id with its mutable status code and optional download progress.
 */
package com.quadavio.gameupdate.model

data class UpdateProgressInfo
(
    val taskId: Long,
    var taskStatus: Int = 2109,
    var downloadProgress: DownloadProgressInfo? = null
)
