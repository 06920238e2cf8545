/*
 * Chooses how a task will update. Type 0 builds a full-package strategy from the full download
 * URL, and type 1 builds a patch strategy from the patch URL. Both save into the task's storage
 * directory for the app code and target version. Any other type, or an empty URL for the chosen
 * type, returns null, so callers must handle having no strategy.
 */
package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.strategy.FullPackageUpdateStrategy
import com.quadavio.gameupdate.strategy.IUpdateStrategy
import com.quadavio.gameupdate.strategy.PatchPackageUpdateStrategy

object UpdateStrategyFactory {

    /**
     * These suffixes are appended to the taskId to name files; for example, a full download for
     * task "t1" is saved as t1_download.apk.
     */
    const val DOWNLOAD_APK_SUFFIX = "_download.apk"
    const val PATCHED_APK_SUFFIX = "_patch.apk"
    const val DOWNLOAD_PATCH_SUFFIX = "_patch"

    fun createUpdateStrategy(updateType: Int, taskId: String, updateInfo: GameUpdateInfo,
                             useMobileData: Boolean): IUpdateStrategy? {
        // The version id is computed before the branch, even for types that then return null.
        val versionId = DownloadManager.getVersionId(
            updateInfo.localInfo.appCode,
            updateInfo.localInfo.selectNotEmptyLocalVersion(),
            updateInfo.targetVersion, updateType)

        // 0: full package update, 1: patch package update
        when (updateType) {
            0 -> {
                if (updateInfo.downloadUrl.isNotEmpty()) {
                    // For a full update, md5 and finalApkMd5 receive the same value,
                    // downloadFileMd5.
                    return FullPackageUpdateStrategy(taskId,
                        DownloadFileInfo(
                            updateInfo.downloadFileId, versionId,
                            updateInfo.downloadUrl, updateInfo.downloadFileLength,
                            GameUpdateTaskManager.getTaskStorageDir(
                                updateInfo.localInfo.appCode,
                                updateInfo.targetVersion),
                            taskId + DOWNLOAD_APK_SUFFIX,
                            updateInfo.downloadFileMd5, useMobileData,
                            updateInfo.downloadFileMd5))
                }
            }
            1 -> {
                if (updateInfo.downloadPatchUrl.isNotEmpty()) {

                    // Here md5 is the patch file's own checksum, while finalApkMd5 still receives
                    // the full package's downloadFileMd5 from updateInfo.
                    return PatchPackageUpdateStrategy(taskId,
                        DownloadFileInfo(
                            updateInfo.downloadPatchFileId, versionId,
                            updateInfo.downloadPatchUrl, updateInfo.downloadPatchLength,
                            GameUpdateTaskManager.getTaskStorageDir(
                                updateInfo.localInfo.appCode,
                                updateInfo.targetVersion),
                            taskId + DOWNLOAD_PATCH_SUFFIX,
                            updateInfo.downloadPatchMd5, useMobileData,
                            updateInfo.downloadFileMd5)
                    )
                }
            }
        }

        return null
    }

}
