/*
 * Mutable progress snapshot holding the speed plus the downloaded and total lengths.
 */
package com.quadavio.gameupdate.model

data class DownloadProgressInfo(
    var downloadSpeed: Long,
    var downloadedLength: Long,
    var totalLength: Long,
)
