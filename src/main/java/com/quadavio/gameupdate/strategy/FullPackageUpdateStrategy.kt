/*
 * Implements an update task that downloads one complete package through a DownloadManager, then
 * checks the file's md5 against the expected final apk md5 and moves it into place. The class is
 * both the strategy that callers drive (update, pause, resume, cancel) and the progress listener
 * that the DownloadManager reports to. It forwards each callback to the optional outer listener
 * set by setProgressListener. Task state lives in the database row for taskId: apkPath and
 * targetPath are read during verification, and apkPath is rewritten after a successful move.
 * setResumeDownloadId must be called before downloadManager is first touched, because the lazy
 * manager reads resumeDownloadId only once.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import com.quadavio.gameupdate.GameUpdateConst
import com.quadavio.gameupdate.core.DownloadManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.repo.GameUpdateTaskDao
import com.quadavio.gameupdate.utils.DecodeUtils
import com.quadavio.gameupdate.utils.FileUtils
import com.quadavio.gameupdate.utils.LogHelper
import java.io.File
import org.json.JSONObject

/**
 * 全量包更新策略，下载完成后校验 md5 并移动到目标路径
 * full package update strategy, verifies md5 after download and moves the file to the target path
 */
open class FullPackageUpdateStrategy(private val taskId: String, override val downloadFileInfo: DownloadFileInfo) :
    IUpdateStrategy, UpdateTaskProgressListener {

    protected var listener: UpdateTaskProgressListener? = null
    /**
     * Read only when downloadManager is first created, so a later setResumeDownloadId call does
     * not reach an existing manager.
     */
    private var resumeDownloadId = 0L
    /**
     * Lazy so that a resume id set after construction is still passed in; this object is handed
     * over as the manager's progress listener.
     */
    protected val downloadManager by lazy {
        DownloadManager(resumeDownloadId, this, taskId)
    }
    internal val taskDao: GameUpdateTaskDao = DatabaseManager.db.updateTaskDao()

    override fun update(context: Context): Int {
        LogHelper.d("new task $taskId, download it")
        val downloadId = downloadManager.download(context, downloadFileInfo)
        // Only a positive id is saved on the task row and turned into result 0; any other value is
        // returned as the result code itself, so an id of 0 also returns 0 but saves nothing.
        return if (downloadId > 0) {
            taskDao.updateDownloadIdByTaskId(taskId, downloadId)
            0
        } else {
            downloadId.toInt()
        }
    }

    override fun enableMobileData(): Int = downloadManager.enableMobileData()

    override fun disEnableMobileData(): Int = downloadManager.disEnableMobileData()

    override fun pause(): Int = downloadManager.pause()

    override fun resumeDownload(): Int = downloadManager.resume()

    override fun resumeLocalAction(): Int {
        LogHelper.d("local error task $taskId, retry move it")
        // Reports 2104, then the check reports 2105 or an error through the listener; the method
        // itself returns 0 whatever the outcome.
        listener?.onProgress(2104, 100)
        checkFileAndMoveToTargetPath(GameUpdateConst.UpdateStage.MERGE_STAGE)
        return 0
    }

    override fun cancel(clear: Boolean): Int = downloadManager.cancel(clear)

    override fun getTaskInfo(): String = downloadManager.getTaskInfo()

    override fun setResumeDownloadId(downloadId: Long) {
        this.resumeDownloadId = downloadId
    }

    override fun getUpdateTypeName() = "package"

    override fun getTaskState(): Int = downloadManager.getTaskState()

    override fun hasDownloadRecord(): Boolean {
        // An id of 0 counts as no record, the same value resumeDownloadId holds by default.
        return downloadManager.getDownloadId() != 0L
    }

    override fun setProgressListener(listener: UpdateTaskProgressListener) {
        this.listener = listener
    }

    /**
     * Every status is forwarded first; status 105 then triggers verification and the move, and the
     * manager is finished afterwards whether or not verification succeeded.
     */
    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        listener?.onProgress(status, progress, progressInfo)
        if (status == 105) {
            // The update_leave_download event with state 2105 is sent only after a successful move
            // and its 2105 progress.
            this.checkFileAndMoveToTargetPath(GameUpdateConst.UpdateStage.DOWNLOAD_STAGE) {
                listener?.onTrack(
                    "update_leave_download", hashMapOf(
                        "update_type" to getUpdateTypeName(),
                        "state" to 2105
                    )
                )
            }
            this.downloadManager.finish()
        }
    }

    /**
     * Does nothing when no row exists for taskId. A file at apkPath whose md5 matches finalApkMd5
     * (case-insensitive) is moved to targetPath. A mismatched file is deleted and reported as 208.
     * A missing file is reported as 208 as well. The stage only labels the errors.
     */
    private fun checkFileAndMoveToTargetPath(
        stage: GameUpdateConst.UpdateStage,
        onSuccess: (() -> Unit)? = null
    ) {
        val taskRecord = taskDao.queryRecordByTaskId(taskId)
        taskRecord?.let { record ->
            if (File(record.apkPath).exists()) {
                val curFileMd5 = DecodeUtils.getFileMd5(record.apkPath)
                if (curFileMd5.equals(this.downloadFileInfo.finalApkMd5, true)) {
                    LogHelper.d("md5 verify success")
                    if (moveFileAndFire(record.apkPath, record.targetPath)) {
                        // Keeps apkPath pointing at where the file now lives, so a later lookup of
                        // the row finds the moved file.
                        taskDao.updateApkPathByTaskId(taskId, record.targetPath)
                        listener?.onProgress(2105, 100)
                        onSuccess?.invoke()
                    } else {
                        LogHelper.e("move ${record.apkPath} to ${record.targetPath} error")
                        listener?.onError(
                            2210,
                            "move ${record.apkPath} to ${record.targetPath} error",
                            stage
                        )
                    }
                } else {
                    LogHelper.d("md5 verify fail, downloaded $curFileMd5 but expect ${this.downloadFileInfo.finalApkMd5}")
                    File(record.apkPath).delete()
                    listener?.onError(
                        208,
                        "md5 verify fail, downloaded $curFileMd5 but expect ${this.downloadFileInfo.finalApkMd5}",
                        stage
                    )
                }
            } else {
                LogHelper.d("download file [${record.apkPath}] not exist")
                listener?.onError(
                    208,
                    "download file [${record.apkPath}] not exist",
                    stage
                )
            }
        }
    }

    /**
     * Errors raised by the download manager pass straight through to the outer listener.
     */
    override fun onError(code: Int, msg: String?, stage: GameUpdateConst.UpdateStage) {
        listener?.onError(code, msg, stage)
    }

    override fun onTrack(eventName: String, property: HashMap<String, Any>) {
        listener?.onTrack(eventName, property)
    }

    /**
     * 移动文件，并上报 update_move_file 埋点
     */
    protected fun moveFileAndFire(originPath: String, targetPath: String): Boolean {
        // An exception from the move is caught and stored in msg, so the method returns false
        // instead of throwing. The finally block always sends update_move_file, with state 0 on
        // success and 1 otherwise.
        var success = false
        val property = hashMapOf<String, Any>("update_type" to this.getUpdateTypeName())
        val msg = JSONObject()
        msg.put("origin", originPath)
        msg.put("target", targetPath)
        try {
            success = FileUtils.moveFile(originPath, targetPath)
        } catch (e: Exception) {
            msg.put("exception", e.stackTraceToString())
        } finally {
            property["state"] = if (success) 0 else 1
            property["msg"] = msg.toString()
            listener?.onTrack("update_move_file", property)
        }
        return success
    }
}
