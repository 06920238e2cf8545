/*
 * Specializes the full package strategy for patch downloads. The downloaded file must match
 * downloadPatchInfo.md5, and it is then applied with HPatch to the record's localApkPath to build
 * a new apk, which is moved to targetPath. Status 105 is handled here in place of the parent's
 * logic. resumeLocalAction uses the file's current md5 to decide whether to merge again or only
 * move an already merged file. A clearing cancel sets a flag that patchApk checks after a
 * successful merge, discarding the output. Merge outcomes reach the listener as progress, errors
 * and an update_leave_merge track event.
 */
package com.quadavio.gameupdate.strategy

import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException
import com.github.sisong.HPatch
import com.quadavio.gameupdate.GameUpdateConst
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.repo.GameUpdateTaskEntity
import com.quadavio.gameupdate.utils.DecodeUtils
import com.quadavio.gameupdate.utils.LogHelper
import java.io.File

/**
 * 更新策略 合并补丁更新
 * 下载补丁后与本地 apk 合并，再移动到目标路径
 */
class PatchPackageUpdateStrategy(val taskId: String, val downloadPatchInfo: DownloadFileInfo) :
    FullPackageUpdateStrategy(taskId, downloadPatchInfo) {

    /**
     * Set only by cancel(true) and never reset, so once set, any later successful merge on this
     * object deletes its output.
     */
    private var cancelClearFlag: Boolean = false

    override fun getUpdateTypeName() = "patch"

    /**
     * Status 105 checks the patch against downloadPatchInfo.md5, not finalApkMd5. In every branch
     * the manager is finished before the merge starts or the error is reported.
     */
    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        listener?.onProgress(status, progress, progressInfo)
        if (status == 105) {
            val taskRecord = taskDao.queryRecordByTaskId(taskId)
            taskRecord?.let { record ->
                if (File(record.apkPath).exists()) {
                    val curPatchFileMd5 = DecodeUtils.getFileMd5(record.apkPath)
                    if (curPatchFileMd5.equals(this.downloadPatchInfo.md5, true)) {
                        listener?.onTrack(
                            "update_leave_download", hashMapOf(
                                "update_type" to getUpdateTypeName(),
                                "state" to 2104
                            )
                        )
                        LogHelper.d("md5 verify success, start merge")
                        downloadManager.finish()
                        patchApk(record)
                    } else {
                        downloadManager.finish()
                        LogHelper.d("md5 verify fail, downloaded $curPatchFileMd5 but expect ${downloadPatchInfo.md5}")
                        File(record.apkPath).delete()
                        // Errors here omit the stage argument, so the listener's default stage
                        // applies.
                        listener?.onError(
                            2209,
                            "md5 verify fail, downloaded $curPatchFileMd5 but expect ${downloadPatchInfo.md5}"
                        )
                    }
                } else {
                    downloadManager.finish()
                    LogHelper.d("download file [${record.apkPath}] not exist")
                    listener?.onError(
                        2209,
                        "download file [${record.apkPath}] not exist"
                    )
                }
            }
        }
    }

    override fun resumeLocalAction(): Int {
        LogHelper.d("local error task $taskId, retry merge and move it")
        listener?.onProgress(2104, 100)
        val record = taskDao.queryRecordByTaskId(taskId)

        record?.let {
            if (File(it.apkPath).exists()) {
                val curPatchFileMd5 = DecodeUtils.getFileMd5(it.apkPath)
                // If the file matches the patch md5, the merge is run again. If it matches
                // finalApkMd5, the file at apkPath is already merged output and is only moved;
                // this happens when patchApk recorded its output path but the move then failed. If
                // it matches neither, 2209 is reported with both expected values.
                when {
                    curPatchFileMd5.equals(downloadPatchInfo.md5, true) -> patchApk(it)
                    curPatchFileMd5.equals(downloadPatchInfo.finalApkMd5, true) -> {
                        if (moveFileAndFire(it.apkPath, it.targetPath)) {
                            taskDao.updateApkPathByTaskId(taskId, it.targetPath)
                            listener?.onProgress(2105, 100)
                        } else {
                            LogHelper.e("move ${it.apkPath} to ${it.targetPath} error")
                            listener?.onError(
                                2210,
                                "move ${it.apkPath} to ${it.targetPath} error",
                                GameUpdateConst.UpdateStage.MERGE_STAGE
                            )
                        }
                    }
                    else -> listener?.onError(
                        2209,
                        "md5 verify fail, patch file: ${downloadPatchInfo.md5}, final file: ${downloadPatchInfo.finalApkMd5}, but now: $curPatchFileMd5"
                    )
                }
            } else {
                listener?.onError(
                    2209,
                    "resumeLocalAction but download file [${it.apkPath}] not exist"
                )
            }
        }
        return 0
    }

    override fun cancel(clear: Boolean): Int {
        // cancel(false) leaves an earlier true flag in place.
        if (clear) {
            cancelClearFlag = true
        }
        return super.cancel(clear)
    }

    /**
     * Merges localApkPath with the patch at apkPath into downloadPath/<taskId>_patch.apk; for
     * example, taskId "t1" gives "t1_patch.apk". The property map is filled per outcome and sent
     * in finally.
     */
    private fun patchApk(record: GameUpdateTaskEntity) {
        listener?.onProgress(2104, 100)
        listener?.onTrack("update_begin_merge", HashMap())
        var code = -1
        var costTime = 0L
        val property = hashMapOf<String, Any>()
        val fileName = "${taskId}_patch.apk"
        val outPutFilePath = "${this.downloadPatchInfo.downloadPath}/${fileName}"
        // Removes output left over from an earlier attempt before HPatch writes the file.
        File(outPutFilePath).delete()
        try {
            val startTime = System.currentTimeMillis()
            // HPatch returns an Int code: 0 is success, 24 gets its own error 2208 and keeps the
            // patch file, and any other value deletes both files and reports 2207.
            code = HPatch.patch(record.localApkPath, record.apkPath, outPutFilePath, -1)
            costTime = System.currentTimeMillis() - startTime
            LogHelper.i("patch result: $code, cost: $costTime")
            when (code) {
                0 -> {
                    File(record.apkPath).delete() // 删除 diff
                    // With the clear flag set, the merged file is deleted and only the track event
                    // is sent, with no state in it.
                    if (cancelClearFlag) {
                        LogHelper.i("patch success but task cancel and clear")
                        File(outPutFilePath).delete()
                    } else {
                        // The output path is recorded before the move, so if the move fails,
                        // resumeLocalAction finds the merged apk at apkPath and takes its
                        // move-only branch.
                        taskDao.updateApkPathByTaskId(taskId, outPutFilePath)
                        if (moveFileAndFire(outPutFilePath, record.targetPath)) {
                            taskDao.updateApkPathByTaskId(taskId, record.targetPath)
                            listener?.onProgress(2105, 100)
                            property["state"] = 2105
                            property["merge_time"] = costTime
                        } else {
                            LogHelper.e("move $outPutFilePath to ${record.targetPath} error")
                            listener?.onError(
                                2210,
                                "move $outPutFilePath to ${record.targetPath} error",
                                GameUpdateConst.UpdateStage.MERGE_STAGE
                            )
                            property["state"] = 2202
                        }
                    }
                }
                // Only the output is deleted; the downloaded patch stays, so resumeLocalAction can
                // merge again without a new download.
                24 -> {
                    File(outPutFilePath).delete()
                    listener?.onError(
                        2208,
                        stage = GameUpdateConst.UpdateStage.MERGE_STAGE
                    )
                    property["state"] = 2208
                    property["code"] = code
                }
                else -> {
                    // The patch is deleted too, so a retry needs a new download. msg records
                    // whether the local apk exists and its md5.
                    File(record.apkPath).delete()
                    File(outPutFilePath).delete()
                    listener?.onError(
                        2207,
                        stage = GameUpdateConst.UpdateStage.MERGE_STAGE
                    )
                    property["state"] = 2207
                    property["code"] = code
                    property["msg"] =
                        "merge error, file: ${record.localApkPath}, exits: ${File(record.localApkPath).exists()}, md5: ${
                            DecodeUtils.getFileMd5(record.localApkPath)
                        }"
                }
            }
        } catch (e: Throwable) {
            LogHelper.e("patch $outPutFilePath exception: ${e.stackTraceToString()}")
            // SQLite full or disk I/O errors, for example from the taskDao updates, report 2203
            // and keep the output file. Any other throwable deletes the output and reports 2207.
            val errorCode = when (e) {
                is SQLiteFullException,
                is SQLiteDiskIOException -> {
                    2203
                }
                else -> {
                    File(outPutFilePath).delete()
                    2207
                }
            }
            listener?.onError(
                errorCode,
                stage = GameUpdateConst.UpdateStage.MERGE_STAGE
            )
            property["state"] = errorCode
            property["msg"] = e.stackTraceToString()
        } finally {
            // Sent for every outcome, including a thrown error and a clearing cancel.
            listener?.onTrack("update_leave_merge", property)
        }
    }
}
