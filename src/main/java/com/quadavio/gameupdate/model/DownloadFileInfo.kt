/*
 * One download's source, size, md5, save location and file name, and whether mobile data is
 * allowed.
 */
package com.quadavio.gameupdate.model

data class DownloadFileInfo(
    val fileId: Int,
    val versionId: String, val downloadUrl: String, val downloadLength: Long,
    val downloadPath: String, val fileName: String, val md5: String,
    var useMobileData: Boolean, val finalApkMd5: String
)
