/*
 * Holds one game update task as a mutable record: identifiers, local and target versions, download
 * id, length and hash, file paths, status codes and a modification time.
 */
package com.quadavio.gameupdate.repo

/**
 * Every property has a default, so the class can be built empty and filled in later. Equality and
 * copy() cover all eighteen properties, including id.
 */
data class GameUpdateTaskEntity(
    var taskId: String = "",
    var appCode: String = "",
    var packageName: String = "",
    var downloadId: Long = 0L,
    var localVersion: String = "",
    var localApkPath: String = "",
    var targetVersion: String = "",
    var status: Int = 0,
    var updateType: Int = 0,
    var downloadFileMd5: String = "",
    var apkPath: String = "",
    var enableMobileData: Boolean = false,
    var targetPath: String = "",
    var updateInfo: String = "",
    var lastModifyTime: Long = 0L,
    var downloadFileLength: Long = 0L,
    var targetClientVersion: String = "",
    var id: Long = 0L
)
