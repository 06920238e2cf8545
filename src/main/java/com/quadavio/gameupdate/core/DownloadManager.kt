/*
 * Wraps one task of the download SDK. download creates the task and stores its id, and every later
 * control or query call passes that id to the SDK. While a task runs, a coroutine on the IO
 * dispatcher polls the SDK state every 100 ms and turns it into onProgress, onError and onTrack
 * calls on the listener. The loop ends itself on errors and on certain states, and resume restarts
 * it when none is running, so loopJob shows whether polling is active.
 */
package com.quadavio.gameupdate.core

import android.content.Context

import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadFile
import com.quadavio.gameupdate.GameUpdateConst
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.utils.LogHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DownloadManager(
    resumeDownloadId: Long = 0,
    private var progressListener: UpdateTaskProgressListener? = null,
    private val taskId: String
) {
    private val downloader = HGDownloadSDK.getInstance()
    private val loopScope = CoroutineScope(Dispatchers.IO)
    /**
     * The id starts from resumeDownloadId, so control and query calls can act on an earlier task
     * without calling download again.
     */
    private var downloadId: Long = resumeDownloadId
    private var loopJob: Job? = null

    fun getDownloadId(): Long {
        return downloadId
    }

    fun download(context: Context, downloadFileInfo: DownloadFileInfo): Long {
        val downloadFile = HGDownloadFile(
            downloadFileInfo.downloadUrl,
            downloadFileInfo.downloadLength,
            downloadFileInfo.fileId,
            downloadFileInfo.fileName
        )
        LogHelper.d("download versionId: ${downloadFileInfo.versionId}")
        downloadId = downloader.download(
            context,
            downloadFileInfo.versionId,
            listOf(downloadFile),
            null,
            downloadFileInfo.downloadPath,
            downloadFileInfo.useMobileData,
            false,
            false
        )
        // A negative id means the SDK did not create the task. The error is reported and no
        // polling starts.
        if (downloadId < 0L) {
            progressListener?.onError(
                GameUpdateConst.TaskStatus.CREATE_ERROR,
                "download sdk start download return: $downloadId"
            )
            return downloadId
        }
        loopProgressJob()
        return downloadId
    }

    fun enableMobileData(): Int {
        return downloader.enableMobileData(downloadId)
    }

    fun disEnableMobileData(): Int {
        return downloader.disableMobileData(downloadId)
    }

    fun pause(): Int {
        return downloader.pause(downloadId)
    }

    fun resume(): Int {
        val code = downloader.resume(downloadId)
        // Polling restarts only when no loop is running. loopJob is null after a state such as 105
        // or 102 ended the loop, and it is inactive after an error break or a cancel.
        if (loopJob == null || (loopJob != null && loopJob!!.isActive.not())) {
            loopProgressJob()
        }
        return code
    }

    fun cancel(clear: Boolean): Int {
        // update_end_loop with -1 is sent whenever a job reference exists, even if that job
        // already ended after an error.
        if(loopJob != null){
            loopJob?.cancel()
            progressListener?.onTrack("update_end_loop", hashMapOf("download_state" to -1))
        }
        return if(clear) downloader.cancelAndClear(downloadId) else downloader.cancel(downloadId)
    }

    fun getTaskInfo(): String {
        return downloader.getTaskInfo(downloadId)
    }

    fun getTaskState(): Int {
        return downloader.getTaskState(downloadId)
    }

    fun finish() {
        val result = downloader.finish(downloadId)
        LogHelper.d("$taskId finish result: $result")
    }

    private fun loopProgressJob(): Job {
        val job = loopScope.launch {
            progressListener?.onTrack("update_start_loop", hashMapOf())
            var taskState: Int
            while (true) {
                taskState = HGDownloadSDK.getInstance().getTaskState(downloadId)
                // download SDK states from 200 upward and negative ones are errors
                if (taskState >= 200 || taskState < 0) {
                    LogHelper.e("$taskId download error: $taskState")
                    progressListener?.onError(taskState)
                    progressListener?.onTrack("update_end_loop", hashMapOf("download_state" to taskState))
                    break
                }
                when (taskState) {
                    105, 106 -> {
                        // Cancelling its own job takes effect at the next suspension point, the
                        // delay below, so the loop reports this state once and then exits.
                        loopJob?.cancel()
                        // Clearing loopJob makes the check after the when send update_end_loop,
                        // and it lets resume start a new loop.
                        loopJob = null
                        LogHelper.d("$taskId download complete：$taskState")
                        progressListener?.onProgress(taskState, 100L)
                    }
                    102, 113 -> {
                        loopJob?.cancel()
                        loopJob = null
                        progressListener?.onProgress(taskState, (0).toLong())
                    }
                    101, 112 -> {
                        val totalDownloadSize =
                            HGDownloadSDK.getInstance().getTotalDownloadSize(downloadId)
                        val downloadedSize = HGDownloadSDK.getInstance().getDownloadedSize(downloadId)
                        val downloadSpeed = HGDownloadSDK.getInstance().getDownloadSpeed(downloadId)
                        // The percentage is an integer and is truncated: 250 of 1000 gives 25000 /
                        // 1000 = 25. A total of 0 gives 0 instead of a division by zero.
                        val taskProgress =
                            if (totalDownloadSize > 0) downloadedSize * 100 / totalDownloadSize else 0L
                        LogHelper.d("$taskId downloaded：$downloadedSize total：$totalDownloadSize progress：$taskProgress")
                        progressListener?.onProgress(taskState, taskProgress,
                            DownloadProgressInfo(
                                downloadSpeed,
                                downloadedSize,
                                totalDownloadSize
                            )
                        )
                    }
                    else -> {
                        // 未被处理的任务状态信息
                        LogHelper.d("$taskId download status：$taskState")
                        // Any other state keeps the loop running and is reported with progress 0.
                        progressListener?.onProgress(taskState, (0).toLong())
                    }
                }
                if(loopJob == null){
                    progressListener?.onTrack("update_end_loop", hashMapOf("download_state" to taskState))
                }
                delay(100L)
            }
        }
        loopJob = job
        return job
    }

    companion object {
        /**
         * Joins the parts with underscores. For example, appCode "ark", local "1.0", target "1.1"
         * and type 1 give "update_ark_1.0_1.1_1".
         */
        fun getVersionId(appCode:String, localVersion: String, targetVersion: String, updateType: Int): String {
            return "update_${appCode}_${localVersion}_${targetVersion}_$updateType"
        }

    }
}
