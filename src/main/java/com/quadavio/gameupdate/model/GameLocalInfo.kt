/*
 * Immutable local app record; every field defaults to empty or 0L.
 */
package com.quadavio.gameupdate.model

data class GameLocalInfo(
    val appCode: String = "",
    val packageName: String = "",
    val localVersion: String = "",
    val clientVersion: String = "",
    val channel: String = "",
    val subChannel: String = "",
    val localApkSign: String = "",
    val localApkPath: String = "",
    val localApkLength: Long = 0L
) {
    fun selectNotEmptyLocalVersion(): String {
        // Empty localVersion falls back to clientVersion, which may itself be empty.
        return localVersion.ifEmpty { clientVersion }
    }
}
