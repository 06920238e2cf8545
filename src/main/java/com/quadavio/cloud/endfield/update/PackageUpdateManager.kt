/*
 * Singleton that drives app self-updates through GameUpdateSdk and keeps the update state shared
 * by its calls. init sets up the SDK and removes cached APKs that are not newer than the installed
 * version. checkUpdate looks up the latest release for the appCode read from the package metadata
 * and records targetVersion and apkCachePath, so it must run before startUpdate. startUpdate then
 * either reports an already cached file, starts a download, or resumes a matching history task. It
 * stores the taskId that resumeUpdate, enableMobileData and finishUpdate act on.
 */
package com.quadavio.cloud.endfield.update

import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.endfield.appLogger
import com.quadavio.gameupdate.GameUpdateSdk
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.model.GameBasicConfig
import com.quadavio.gameupdate.model.GameUpdateConfig
import com.quadavio.gameupdate.model.LatestGameUpdateInfo
import com.quadavio.gameupdate.model.UpdateProgressInfo
import com.quadavio.gameupdate.utils.PackageUtils
import java.io.File

object PackageUpdateManager {
    private val TAG = "PackageUpdateManager"

    /**
     * Directory that clearOldApkCache scans and inside which checkUpdate builds apkCachePath.
     */
    private val apkCacheDir = "${ContextHolder.application.cacheDir.absolutePath}/update"
    /**
     * Set only by checkUpdate when a matching update entry is found, and read by startUpdate as
     * the download target.
     */
    var apkCachePath = ""
        private set
    /**
     * Set by startUpdate from a new or resumed task and reset to 0 when a resume fails; the later
     * control calls pass it straight to the SDK.
     */
    private var taskId: Long = 0
    /**
     * Used by startUpdate to pick the history task whose version matches the release found by
     * checkUpdate.
     */
    private var targetVersion = ""

    fun init() {
        GameUpdateSdk.init(
            ContextHolder.application,
            GameUpdateConfig(
                ContextHolder.application.cacheDir.absolutePath
            )
        ) {
            appLogger.d(TAG, "update sdk init result: $it")
        }
        // If the installed version is 2.4.56, apk_2.4.3 and apk_2.4.56 are deleted, while
        // apk_2.5.0 is kept.
        clearOldApkCache(AppUtils.getAppVersionName(ContextHolder.application))
        GameUpdateSdk.closeAutoResetDisableMobileData()
    }

    /**
     * 删除版本号不高于当前安装版本的 APK 缓存。
     * 目录下的版本文件格式为 `apk_2.4.56`，与 [apkCachePath] 实际路径一致。
     */
    private fun clearOldApkCache(currentVersion: String) {
        if (currentVersion.isBlank()) return
        val dir = File(apkCacheDir)
        if (!dir.exists() || !dir.isDirectory) return

        // Only names with exactly three numeric parts match, so apk_2.4 or apk_2.4.56.tmp are left
        // untouched.
        val versionRegex = Regex("^apk_(\\d+\\.\\d+\\.\\d+)$")
        // 缓存版本号不大于当前版本号时，删除该缓存
        dir.listFiles()?.forEach { file ->
            val match = versionRegex.matchEntire(file.name) ?: return@forEach
            val version = match.groupValues.getOrNull(1) ?: return@forEach
            // Uses <= 0 so that a cache of the version already installed is removed as well.
            if (compareVersion(version, currentVersion) <= 0) {
                val result = file.delete()
                appLogger.i(TAG, "delete old apk cache: ${file.absolutePath}, result=$result")
            }
        }
    }

    /** 0 表示相等，负数表示 v1 < v2，正数表示 v1 > v2。 */
    private fun compareVersion(v1: String, v2: String): Int {
        val a = parseVersion(v1)
        val b = parseVersion(v2)
        return when {
            // Compares numerically rather than as text: 2.10.0 against 2.9.0 gives 10 - 9 = 1, so
            // 2.10.0 counts as newer.
            a.first != b.first -> a.first - b.first
            a.second != b.second -> a.second - b.second
            else -> a.third - b.third
        }
    }

    /**
     * Missing or non-numeric parts become 0. For example, "2.4" parses as (2, 4, 0), and
     * "2.4.56-beta" parses as (2, 4, 0) because "56-beta" is not an integer.
     */
    private fun parseVersion(version: String): Triple<Int, Int, Int> {
        val parts = version.split(".")
        return Triple(
            parts.getOrNull(0)?.toIntOrNull() ?: 0,
            parts.getOrNull(1)?.toIntOrNull() ?: 0,
            parts.getOrNull(2)?.toIntOrNull() ?: 0,
        )
    }

    /**
     * code result
     * 0 成功
     * 1104 未找到当前应用的更新信息
     * 其他失败
     */
    fun checkUpdate(callback: (Int, LatestGameUpdateInfo?) -> Unit) {
        val appCode =
            PackageUtils.getPackageMetadata(ContextHolder.application.packageName, "hgUpdateAppCode")
        GameUpdateSdk.queryLatestGameUpdateInfo(
            listOf(
                GameBasicConfig(
                    appCode,
                    ContextHolder.application.packageName
                )
            )
        ) { result ->
            appLogger.d(TAG, "check update result: $result")
            if (result.code == 0) {
                // A successful query with no entry for this appCode is reported to the caller as
                // 1104.
                val info = result.gameUpdateInfoList.firstOrNull { it.appCode == appCode }
                if (info != null) {
                    // Stores the version and cache path that startUpdate relies on.
                    targetVersion = info.version
                    apkCachePath = "$apkCacheDir/apk_${info.version}"
                    callback.invoke(result.code, info)
                } else {
                    callback.invoke(1104, null)
                }
            } else {
                callback.invoke(result.code, null)
            }
        }
    }

    fun startUpdate(callback: (UpdateProgressInfo) -> Unit): Int {
        val appCode =
            PackageUtils.getPackageMetadata(ContextHolder.application.packageName, "hgUpdateAppCode")
        val apkFile = File(apkCachePath)
        // When the APK for this version is already on disk, one progress event is sent with the
        // file length as both sizes, and 0 is returned without calling the SDK.
        if (apkFile.exists()) {
            callback.invoke(
                UpdateProgressInfo(
                    0,
                    2105,
                    DownloadProgressInfo(0, apkFile.length(), apkFile.length())
                )
            )
            return 0
        }

        val result = GameUpdateSdk.update(
            ContextHolder.application,
            appCode,
            0,
            true,
            apkCachePath
        ) { progressInfo ->
            callback.invoke(progressInfo)
        }
        var code = 0
        // A positive result is the id of the newly created task.
        if (result > 0) {
            taskId = result
        } else if (result.toInt() == -1102) {
            // 已存在更新任务时，从历史任务中找到对应版本并恢复
            GameUpdateSdk.queryHistoryTaskList { list ->
                val historyTaskInfo =
                    list.firstOrNull { it.appCode == appCode && it.version == targetVersion }
                // If no task matches, the existing-task code is reported through the callback.
                if (historyTaskInfo != null) {
                    taskId = historyTaskInfo.taskId
                    val resumeResult =
                        GameUpdateSdk.resume(historyTaskInfo.taskId) { progressInfo ->
                            callback.invoke(progressInfo)
                        }
                    // On a negative resume result, the error is forwarded to the caller, then the
                    // task is cancelled and cleared and taskId is reset to 0.
                    if (resumeResult < 0) {
                        appLogger.i(
                            TAG,
                            "resume ${historyTaskInfo.taskId} failed: $resumeResult, cancel and clear task"
                        )
                        callback.invoke(UpdateProgressInfo(historyTaskInfo.taskId, resumeResult))
                        GameUpdateSdk.cancelAndClear(historyTaskInfo.taskId)
                        taskId = 0
                    }
                } else {
                    callback.invoke(UpdateProgressInfo(0, result.toInt()))
                }
            }
        } else {
            // Any other result is returned to the caller as the status code.
            code = result.toInt()
        }
        return code
    }

    /**
     * Uses the taskId recorded by startUpdate, which is 0 if no task was stored.
     */
    fun resumeUpdate(): Int {
        return GameUpdateSdk.resume(taskId)
    }

    fun enableMobileData(): Int {
        return GameUpdateSdk.enableMobileData(taskId)
    }

    fun finishUpdate(): Int {
        return GameUpdateSdk.finish(taskId)
    }
}
