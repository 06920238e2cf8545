/*
 * Runs one game-update task: it creates or reuses a database record, has GameUpdateTaskManager
 * schedule it, drives the IUpdateStrategy through a download or through local actions, and turns
 * the strategy's progress and error codes into the task's own status codes. The strategy callbacks
 * (onProgress, onError) and the public control methods (pause, resume, cancel, the mobile-data
 * switches) all read and write status, progress and downloadProgressInfo. Most status changes are
 * saved through taskDao and sent to progressCallback through one reused updateProgress object.
 * initTaskRecord must run first, because it registers the listener and queues the task;
 * wakeupPendingTask is the method that actually starts or resumes the strategy.
 */
package com.quadavio.gameupdate.core

import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.gson.Gson
import com.quadavio.download.HGDownloadSDK
import com.quadavio.gameupdate.GameUpdateConst
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.model.GameUpdateHistoryTaskInfo
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.model.UpdateProgressInfo
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.repo.GameUpdateTaskDao
import com.quadavio.gameupdate.repo.GameUpdateTaskEntity
import com.quadavio.gameupdate.strategy.IUpdateStrategy
import com.quadavio.gameupdate.utils.FileUtils
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.NetWorkManager

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements UpdateTaskProgressListener so the strategy reports back through onProgress, onError
 * and onTrack. taskId must parse as a Long, because updateProgress calls toLong on it while the
 * object is being built, and a non-numeric id throws during construction.
 */
class GameUpdateTask(
    val taskId: String,
    private val updateInfo: GameUpdateInfo,
    private val strategy: IUpdateStrategy,
    var progressCallback: ((progressInfo: UpdateProgressInfo) -> Unit)? = null
) : UpdateTaskProgressListener {
    /**
     * A 0–100 percentage in the 2104/2105 branches and in rebuildFromDb; the 101 and 112 branches
     * store the strategy's value unchanged.
     */
    private var progress: Long = 0
    /**
     * Starts at 2109, which is the same code initTaskRecord writes for a fresh record and one of
     * the two codes the create-timeout monitor watches.
     */
    private var status : Int = 2109

    /**
     * One shared instance: initTaskRecord sets totalLength from the strategy, and onProgress
     * copies speed and downloaded length into it. It is handed by reference into updateProgress,
     * so callbacks see its later changes.
     */
    private val downloadProgressInfo = DownloadProgressInfo(0, 0, 0)

    /**
     * Set to 0 by tryStartWork, 1 by resumeTask and 2 by suspendPendingTask; it is only read when
     * reporting update_begin_download.
     */
    private var beginDownloadCase : Int = 0

    /**
     * Fetched while the object is being built, so DatabaseManager.db must be ready before any task
     * is created.
     */
    private val taskDao: GameUpdateTaskDao = DatabaseManager.db.updateTaskDao()

    /**
     * The SupervisorJob keeps a failing child coroutine, such as a DB write, from cancelling the
     * timeout monitor or other work in this scope.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Only rebuildFromDb sets this to true.
     */
    var isRebuildFromDb: Boolean = false
    /**
     * Copied from the strategy's download info only for a freshly inserted record, and changed
     * afterwards by the mobile-data switches; the network check and the pause logic read it.
     */
    var useMobileData = false

    /**
     * Holds at most one create-timeout job; startCreateTimeoutMonitor replaces it and
     * cancelCreateTimeoutMonitor clears it.
     */
    private var createTimeoutJob: Job? = null

    // 需要在本地继续执行（合并、安装）的错误状态
    private val localActionErrors = arrayListOf<Int>(
        2208,
        2210
    )

    /**
     * checkResumeStatus refuses these codes even when they are above 2200; 2200 itself already
     * fails that check's range test.
     */
    private val nonResumeErrors = arrayListOf<Int>(
        2200,
        2201,
        2204,
        2207,
        2209,
    )

    /**
     * Built once with the initial status. Most callers change it in place with apply, but
     * setTaskWaitWifi, pauseTask and resumeTaskInternal send a copy, so the shared object keeps an
     * older taskStatus until the next apply.
     */
    private val updateProgress: UpdateProgressInfo = UpdateProgressInfo(taskId.toLong(), status)

    /**
     * Runs on the IO scope: it reports the initial status, reuses or inserts the record, reports
     * any status tryResumeTask chose, sends a creation event and, unless the result is 2105,
     * registers this listener and queues the work. Any exception moves the task to 2200, or to
     * 2203 if saving that status hits a full or failing disk.
     */
    fun initTaskRecord() {
        workScope.launch {
            // Reported before any database access, so the caller sees the task even if creation
            // then fails.
            progressCallback?.invoke(updateProgress)

            try {
                // 检查是否可以复用已有任务，内部会根据情况恢复数据
                val resumeId = tryResumeTask()

                // An empty id means tryResumeTask found nothing to reuse. The new row gets
                // downloadId 0 and an apk path of downloadPath + "/" + fileName.
                if (resumeId.isEmpty()) {
                    status = 2109

                    taskDao.insert(
                        GameUpdateTaskEntity(
                            taskId,
                            updateInfo.localInfo.appCode,
                            updateInfo.localInfo.packageName,
                            0L,
                            updateInfo.localInfo.selectNotEmptyLocalVersion(),
                            updateInfo.localInfo.localApkPath,
                            updateInfo.targetVersion,
                            status,
                            updateInfo.updateType,
                            strategy.downloadFileInfo.md5,
                            strategy.downloadFileInfo.downloadPath + "/" + strategy.downloadFileInfo.fileName,
                            strategy.downloadFileInfo.useMobileData,
                            updateInfo.targetPath,
                            Gson().toJson(updateInfo),
                            System.currentTimeMillis(),
                            strategy.downloadFileInfo.downloadLength,
                            updateInfo.targetClientVersion
                        )
                    )

                    useMobileData = strategy.downloadFileInfo.useMobileData
                }

                LogHelper.d("create new task $taskId")

                // Taken from the strategy even for a reused record, so the total always matches
                // the current download info.
                downloadProgressInfo.totalLength = strategy.downloadFileInfo.downloadLength

                // 2109 was already reported above; only a status that tryResumeTask changed (2104
                // or 2105) needs another callback.
                if (status != 2109) {
                    progressCallback?.invoke(updateProgress.apply {
                        taskStatus = status
                    })
                }

                trackWithTaskInfo(
                    "update_create_task",
                    hashMapOf("update_type" to strategy.getUpdateTypeName(), "state" to 0)
                )

                // 2105 means tryResumeTask found a complete record for this version, so nothing is
                // started and no listener is set.
                if (status != 2105) {
                    strategy.setProgressListener(this@GameUpdateTask)
                    tryStartWork()
                }
            } catch (e: Exception) {
                val errorStr = e.stackTraceToString()
                LogHelper.e("update task exception: $errorStr")

                // A failed creation must not later be turned into CREATE_ERROR by the timeout
                // monitor.
                cancelCreateTimeoutMonitor()

                status = 2200

                try {
                    taskDao.updateStatusByTaskId(
                        taskId,
                        status,
                        System.currentTimeMillis()
                    )
                } catch (e: Exception) {
                    LogHelper.e("update database exception: ${e.stackTraceToString()}")
                    // Only these two SQLite errors override 2200 with 2203; any other DB failure
                    // leaves 2200.
                    if (e is SQLiteFullException || e is SQLiteDiskIOException) {
                        status = 2203
                    }
                }

                trackWithTaskInfo(
                    "update_create_task",
                    hashMapOf(
                        "update_type" to strategy.getUpdateTypeName(),
                        "state" to status,
                        "msg" to e.stackTraceToString()
                    )
                )

                // Unlike the success path, this reports the failure status even when it equals the
                // initial value.
                progressCallback?.invoke(updateProgress.apply { taskStatus = status })
            }
        }
    }

    /**
     * Records carried over with 2104 or a local-action error skip the download queue and go
     * straight to the strategy's local work. Anything else is handed to the manager with begin
     * case 0.
     */
    private fun tryStartWork() {
        if (status != 2104 && !localActionErrors.contains(status)) {
            beginDownloadCase = 0
            GameUpdateTaskManager.notifyDownloadReady(this@GameUpdateTask)
        } else {
            // 这里负责启动合并或者安装操作
            strategy.resumeLocalAction()
        }
    }

    /**
     * With a download record, the task reports 2111 and resumes the existing download. Otherwise
     * it reports 2109 and calls strategy.update. Each onProgress call also saves a changed status
     * to the database and fires the callback.
     */
    fun wakeupPendingTask() {
        if (strategy.hasDownloadRecord()) {
            onProgress(2111, 0, null)

            workScope.launch {
                resumeTaskInternal()
            }
        } else {
            onProgress(2109, 0, null)

            workScope.launch {
                // onProgress(2109) has just set this, so it stays true unless that status write
                // failed and moved the task to 2200 or 2203.
                if (status == 2109) {
                    startCreateTimeoutMonitor()
                }

                // The return code is only logged in the event; the real status changes arrive
                // later through onProgress and onError.
                val result = strategy.update(GameUpdateGlobalContext.application)

                trackWithTaskInfo(
                    "update_begin_download",
                    hashMapOf(
                        "update_type" to strategy.getUpdateTypeName(),
                        "begin_case" to beginDownloadCase,
                        "code" to result
                    )
                )
            }
        }
    }

    /**
     * After 10 s, if the status is still 2109 or 2111 and the app is in the foreground, it cancels
     * the strategy without clearing files and routes CREATE_ERROR through onError. In the
     * background it just returns, and no new monitor is scheduled.
     */
    private fun startCreateTimeoutMonitor() {
        // Cancelling the previous job first keeps at most one monitor per task.
        createTimeoutJob?.cancel()
        createTimeoutJob = workScope.launch {
            delay(10000)
            if (status == 2109 || status == 2111) {
                if (!isForeground()) {
                    LogHelper.i("task $taskId create timeout but background, continue")
                    return@launch
                }

                LogHelper.e("task $taskId create timeout")

                // Captured before cancel so the event and error message describe the state before
                // the strategy is torn down.
                val logInfo = strategy.getTaskInfo()

                EventLogManager.track(
                    "update_create_task_timeout",
                    hashMapOf("msg" to logInfo)
                )

                // 取消任务防止状态异常继续工作
                val result = strategy.cancel(false)
                LogHelper.d("cancel timeout task $taskId result: $result")

                // onError maps this code, and because the status changes, it cancels the monitor,
                // saves the status and sends the callback.
                onError(
                    GameUpdateConst.TaskStatus.CREATE_ERROR,
                    logInfo
                )
            }
        }
    }

    private fun cancelCreateTimeoutMonitor() {
        createTimeoutJob?.cancel()
        createTimeoutJob = null
    }

    /**
     * True when the process lifecycle is STARTED or RESUMED.
     */
    private fun isForeground(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(
            Lifecycle.State.STARTED
        )
    }

    /**
     * Changes status to 2115 only when the network is not Wi-Fi and mobile data is off; otherwise
     * it leaves status alone. onProgress calls it after setting 2103, and resumeTaskInternal after
     * setting 2211.
     */
    private fun checkCurrentNetWorkShouldDownload() {
        if (NetWorkManager.getCurrentNetWorkType() != NetWorkManager.NetWorkType.WIFI && !useMobileData) {
            // 当前不是 wifi 且未开启流量下载，等待 wifi
            LogHelper.d("task $taskId pause wait wifi")
            status = 2115
        }
    }

    /**
     * Sets 2114 at once and fires the callback on the calling thread; the database write runs
     * later on the IO scope.
     */
    fun suspendPendingTask() {
        LogHelper.d("task $taskId suspend pending")
        status = 2114
        beginDownloadCase = 2

        workScope.launch {
            taskDao.updateStatusByTaskId(
                taskId,
                status,
                System.currentTimeMillis()
            )
        }

        progressCallback?.invoke(updateProgress.apply { taskStatus = status })
    }

    /*
     * @return 返回任务 id
     */
    private fun tryResumeTask(): String {
        // First choice: a complete record with the same appCode and target version. If its
        // updateType differs, it is re-inserted under this task id and the old row is deleted; if
        // the type matches, it goes on to the adoption step at the end.
        var targetTask = taskDao.queryCompleteTaskByVersion(
            updateInfo.localInfo.appCode,
            updateInfo.targetVersion
        ).firstOrNull()

        if (targetTask != null) {
            // 说明已经有相同版本下载好的安装包了，不需要再下载任何文件了
            LogHelper.d("downloaded apk")
            status = 2105

            // 判断一下 updateType 是不是一样,不一样需要更新一下
            if (targetTask.updateType != updateInfo.updateType) {
                val newEntity = GameUpdateTaskEntity(
                    taskId,
                    updateInfo.localInfo.appCode,
                    updateInfo.localInfo.packageName,
                    targetTask.downloadId,
                    updateInfo.localInfo.selectNotEmptyLocalVersion(),
                    updateInfo.localInfo.localApkPath,
                    updateInfo.targetVersion,
                    status,
                    updateInfo.updateType,
                    strategy.downloadFileInfo.md5,
                    targetTask.apkPath,
                    targetTask.enableMobileData,
                    targetTask.targetPath,
                    targetTask.updateInfo,
                    System.currentTimeMillis(),
                    strategy.downloadFileInfo.downloadLength,
                    updateInfo.targetClientVersion,
                )

                // The new row is inserted before the old one is deleted, so the record is never
                // missing in between.
                taskDao.insert(newEntity)
                // 删除老数据防止其他地方出现问题
                taskDao.deleteTaskRecord(targetTask.taskId)

                return taskId
            }
        }

        // Without a complete record, each record of this app is checked: matches may be carried
        // over, and every non-matching record is removed.
        if (targetTask == null) {
            val taskList = taskDao.queryTaskByAppCode(updateInfo.localInfo.appCode)
            // 发现重复任务的处理
            for (taskEntity in taskList) {
                // A match needs the same updateType and download md5, and a stored targetVersion
                // that compares >= the requested one.
                if (taskEntity.updateType == updateInfo.updateType
                    && taskEntity.downloadFileMd5 == strategy.downloadFileInfo.md5
                    && taskEntity.targetVersion >= updateInfo.targetVersion
                ) {
                    // For 2104 and 2208 records, the patch file must exist and its length must
                    // equal downloadPatchLength. For example, a 1,000-byte file against an
                    // expected 1,024 is deleted with its record, and the scan moves on.
                    if (taskEntity.status == 2104
                        || taskEntity.status == 2208
                    ) {
                        // 说明已有合并相关的操作
                        val filePath = taskEntity.apkPath
                        val file = File(filePath)
                        if (!file.exists() || file.length() != updateInfo.downloadPatchLength) {
                            // 如果文件不存在，或者文件大小校验不通过
                            LogHelper.d("has merging record but patch verify fail")
                            File(filePath).delete()
                            taskDao.deleteTaskRecord(taskEntity.taskId)
                            continue
                        }

                        // 执行到这里说明补丁包已下载完成，将记录带到本次任务继续处理

                        LogHelper.d("downloaded patch")
                        // 记录移动
                        status = 2104
                        // The copy is saved under this task's id by the adoption step below, with
                        // status 2104 so tryStartWork runs the local action.
                        targetTask = taskEntity.copy(
                            status = status
                        )
                        break
                    } else if (taskEntity.status == 2210) {
                        // 2210 records are carried over as 2104 without checking the file.
                        LogHelper.d("move error task")

                        status = 2104
                        // 记录移动
                        targetTask = taskEntity.copy(
                            status = status
                        )
                        break
                    } else {
                        // 说明存在重复任务
                        status = 2109
                        // For any other status the download SDK decides: -100 means it has no such
                        // task, so the record is dropped and the scan continues. Otherwise the
                        // record is kept so the earlier download progress is reused.
                        val downloadSDKStatus =
                            HGDownloadSDK.getInstance().getTaskState(taskEntity.downloadId)
                        if (downloadSDKStatus == -100) {
                            // 下载 SDK 中没有对应的任务，删除记录让下载重新开始
                            LogHelper.d("has pause record but download sdk state $downloadSDKStatus")
                            // 删除相关任务记录
                            taskDao.deleteTaskRecord(taskEntity.taskId)
                            continue
                        }

                        // 下载 SDK 中的任务仍然存在，为了保留上次的下载进度这里将任务记录带到本次任务执行
                        targetTask = taskEntity
                        break
                    }
                } else {
                    // 与本次更新不匹配的任务，删除记录和文件
                    taskDao.deleteTaskRecord(taskEntity.taskId)
                    // The file and record are removed before the SDK task is cancelled. Ids of
                    // zero or below were never given to the SDK, so they are skipped.
                    File(taskEntity.apkPath).delete()

                    // 如果该任务id合法，把下载任务给取消掉
                    if (taskEntity.downloadId > 0) {
                        HGDownloadSDK.getInstance().cancelAndClear(taskEntity.downloadId)
                    }
                }
            }
        }

        // The reused record is re-keyed to this taskId with the current local apk path and time.
        // It is inserted before the old id is deleted, and its downloadId goes to the strategy so
        // a resume continues that SDK task.
        if (targetTask != null) {
            val oldTaskId = targetTask.taskId
            targetTask.taskId = taskId
            targetTask.localApkPath = updateInfo.localInfo.localApkPath
            targetTask.lastModifyTime = System.currentTimeMillis()

            taskDao.insert(targetTask)
            if (oldTaskId != taskId) {
                taskDao.deleteTaskRecord(oldTaskId)
            }

            // 将 download id 设置到更新策略里面
            strategy.setResumeDownloadId(targetTask.downloadId)

            return targetTask.taskId
        }

        // Empty signals initTaskRecord to insert a new record.
        return ""
    }

    /**
     * Maps strategy codes to task codes; 2104, 2105, 2109 and 2111 pass through unchanged. An
     * unknown code keeps the status, but a non-null progressInfo still triggers the callback.
     * Example: 113 while on mobile data with the switch off gives 2103, the network check then
     * gives 2115, and the leave event reports 2115.
     */
    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        val originStatus = this.status

        // Only speed and downloaded length are copied; totalLength stays as initTaskRecord or
        // rebuildFromDb set it.
        progressInfo?.let {
            downloadProgressInfo.downloadSpeed = it.downloadSpeed
            downloadProgressInfo.downloadedLength = it.downloadedLength
        }

        when (status) {
            101 -> {
                this.status = 2100
                this.progress = progress
            }
            102 -> {
                this.status = 2101

                // The event fires only when the task moves into 2101, not on repeated 102 reports.
                if (2101 != originStatus) {
                    // 状态变化时上报离开下载
                    trackWithTaskInfo(
                        "update_leave_download",
                        hashMapOf("update_type" to strategy.getUpdateTypeName(), "state" to this.status)
                    )
                }
            }
            112 -> {
                this.status = 2102
                this.progress = progress
            }
            113 -> {
                this.status = 2103
                checkCurrentNetWorkShouldDownload()

                if (this.status != originStatus) {
                    // 状态变化时上报离开下载
                    trackWithTaskInfo(
                        "update_leave_download",
                        hashMapOf("update_type" to strategy.getUpdateTypeName(), "state" to this.status)
                    )
                }
            }
            2104 -> {
                this.status = 2104
                // A finished state forces downloaded equal to total, so the reported progress
                // reads complete.
                downloadProgressInfo.downloadedLength = downloadProgressInfo.totalLength
                this.progress = 100
            }
            2105 -> {
                this.status = 2105
                downloadProgressInfo.downloadedLength = downloadProgressInfo.totalLength
                this.progress = 100
            }
            2109 -> {
                this.status = 2109
            }
            2111 -> {
                this.status = 2111
            }
            107 -> {
                this.status = 2109
            }
            108 -> {
                this.status = 2110
            }
            109 -> {
                this.status = 2111
            }
            110 -> {
                this.status = 2112
            }
            else -> {
                // nothing to do
            }
        }

        // Only real changes are saved. A failed write replaces the status with 2203 for full or
        // failing disks and 2200 otherwise, and since both are >= 2200, the stop notification
        // below also fires.
        if (this.status != originStatus) {
            // 离开等待创建的状态后不再需要超时监听
            if (this.status != 2109 && this.status != 2111) {
                // 2109 and 2111 are the statuses the create-timeout monitor waits on; any other
                // status ends that wait.
                cancelCreateTimeoutMonitor()
            }

            LogHelper.i("$taskId status change from $originStatus to ${this.status}")
            // 状态变化，把数据库的状态也更新了
            try {
                taskDao.updateStatusByTaskId(taskId, this.status, System.currentTimeMillis())
            } catch (e: Exception) {
                LogHelper.e("onProgress update database exception: ${e.stackTraceToString()}")
                if (e is SQLiteFullException || e is SQLiteDiskIOException) this.status = 2203
                if (e !is SQLiteFullException && e !is SQLiteDiskIOException) this.status = 2200
            }
        }

        // The callback fires on a status change or whenever new progress numbers arrived.
        if (this.status != originStatus || progressInfo != null) {
            progressCallback?.invoke(
                updateProgress.apply {
                    taskStatus = this@GameUpdateTask.status
                    downloadProgress = downloadProgressInfo
                }
            )
        }

        // Paused, waiting, finished and any code >= 2200 release the task's slot with the manager,
        // and only on the change itself.
        if (this.status != originStatus &&
            (listOf<Int>(
                2103,
                2101,
                2115,
                2104,
                2105
            ).contains(this.status) || this.status >= 2200)
        ) {
            // 暂停、等待、完成或异常需要将执行中的任务移除
            GameUpdateTaskManager.notifyStopDownload(this@GameUpdateTask)
        }
    }

    /**
     * Known codes map to fixed statuses. Any other code above 2200 is used as it is, and
     * everything else becomes 2200: code 301 gives 2200, and 2211 stays 2211.
     */
    override fun onError(
        code: Int,
        msg: String?,
        stage: GameUpdateConst.UpdateStage
    ) {
        val originStatus = status
        when (code) {
            202 -> status = 2202
            203 -> status = 2202
            204 -> status = 2203
            205 -> status = 2204
            206 -> status = 2205
            207 -> status = 2206
            208 -> status = 2209
            209 -> status = 2201
            else -> if (code > 2200) status = code else status = 2200
        }

        // A repeated error that maps to the current status does nothing: no event, no save and no
        // callback.
        if (status != originStatus) {
            // 只关注状态发送变化的情况
            cancelCreateTimeoutMonitor()

            LogHelper.i("$taskId status change from $originStatus to ${this.status}")


            if (stage == GameUpdateConst.UpdateStage.DOWNLOAD_STAGE) {
                // 下载阶段触发的异常，上报错误事件
                var tempMsg: String? = null
                // The path diagnostic is only used when msg is null, because msg comes first in
                // the chain below.
                if (status == 2200 && code == 301) {
                    // 记录一下当时的下载路径
                    tempMsg = strategy.downloadFileInfo.downloadPath.let {
                        "download sdk path invalid error 301: path [$it], isExist: ${File(it).exists()},canRead: ${File(it).canRead()},canWrite: ${File(it).canWrite()}"
                    }
                }

                trackWithTaskInfo(
                    "update_leave_download",
                    hashMapOf(
                        "update_type" to strategy.getUpdateTypeName(),
                        "state" to status,
                        "code" to code,
                        "msg" to (msg ?: tempMsg ?: strategy.getTaskInfo())
                    )
                )
            }

            // 发现异常，把数据库的状态也更新了
            if (status != 2203) {
                // This write is skipped when the mapped status is 2203 (code 204).
                try {
                    taskDao.updateStatusByTaskId(taskId, status, System.currentTimeMillis())
                } catch (e: Exception) {
                    LogHelper.e("onError update database exception: ${e.stackTraceToString()}")
                    if (e is SQLiteFullException || e is SQLiteDiskIOException) status = 2203
                    if (e !is SQLiteFullException && e !is SQLiteDiskIOException) status = 2200
                }
            }

            // Sent after the optional save, so it carries any 2200/2203 override from a failed
            // write.
            progressCallback?.invoke(
                updateProgress.apply {
                    taskStatus = status
                    downloadProgress = downloadProgressInfo
                }
            )

            // 异常需要将执行中的任务删除
            GameUpdateTaskManager.notifyStopDownload(this@GameUpdateTask)
        }
    }

    /**
     * Strategy events get the same shared task fields as the task's own events.
     */
    override fun onTrack(eventName: String, property: HashMap<String, Any>) {
        trackWithTaskInfo(eventName, property)
    }

    val state: Int
        get() = status

    /**
     * True for the three pause codes, for 2105, and for any code >= 2200.
     */
    fun isInterrupt(): Boolean {
        // 暂停、已完成和出错都属于中断
        return isInPause() || status == 2105 || status >= 2200
    }

    fun isInPause(): Boolean {
        return listOf(
            2103,
            2101,
            2115
        ).contains(status)
    }

    val appCode: String
        get() = updateInfo.localInfo.appCode

    val targetVersion: String
        get() = updateInfo.targetVersion

    /**
     * Builds a new snapshot on each read. The downloaded and total lengths come from the shared
     * progress object, and the last field is always 0.
     */
    val taskInfo: GameUpdateHistoryTaskInfo
        get() = GameUpdateHistoryTaskInfo(
            taskId.toLong(),
            updateInfo.localInfo.appCode,
            updateInfo.targetVersion,
            updateInfo.targetClientVersion,
            status,
            updateInfo.updateType,
            downloadProgressInfo.downloadedLength,
            downloadProgressInfo.totalLength,
            0
        )

    fun getGameUpdateInfo(): GameUpdateInfo {
        return updateInfo
    }

    /**
     * Without a download record, only the local flags change. With a record, the SDK must accept
     * the change: 0 or -209 sets the flag, and any other result returns -1109 with the flag
     * unchanged.
     */
    fun enableMobileData(): Int {
        if (!strategy.hasDownloadRecord()) {
            this.useMobileData = true
            strategy.downloadFileInfo.useMobileData = true
            // 根据流量开关修正当前的暂停状态
            correctPauseStatusWhenMobileFlagChange()
            return 0
        }

        val dr = strategy.enableMobileData()
        LogHelper.d("$taskId enableMobileData download return: $dr")
        if (dr == -209 || dr == 0) {
            this.useMobileData = true
            correctPauseStatusWhenMobileFlagChange()
            return 0
        } else {
            return -1109
        }
    }

    /**
     * Unlike enableMobileData, only a 0 result from the SDK counts as success here.
     */
    fun disableMobileData(): Int {
        if (!strategy.hasDownloadRecord()) {
            this.useMobileData = false
            strategy.downloadFileInfo.useMobileData = false
            // 根据流量开关修正当前的暂停状态
            correctPauseStatusWhenMobileFlagChange()
            return 0
        }

        val dr = strategy.disEnableMobileData()
        LogHelper.d("$taskId disableMobileData download return: $dr")
        if (dr == 0) {
            this.useMobileData = false
            correctPauseStatusWhenMobileFlagChange()
            return 0
        } else {
            return -1109
        }
    }

    /**
     * Only allowed from a pause state. The status changes in memory and is sent as a copy, but it
     * is not saved to the database.
     */
    fun setTaskWaitWifi(): Int {
        return if (isInPause()) {
            this.status = 2115
            progressCallback?.invoke(
                updateProgress.copy(
                    taskStatus = 2115
                )
            )

            0
        } else {
            -1120
        }
    }

    // 流量开关变化时修正当前状态
    private fun correctPauseStatusWhenMobileFlagChange() {

        // Swaps between the two pause codes to match the flag. Example: switching mobile data on
        // while at 2103 gives 2101; that is not 2115, so nothing restarts.
        if (useMobileData && status == 2103) {
            status = 2101
        } else if (!useMobileData && status == 2101) {
            status = 2103
        }

        // Fires even when neither branch changed the status.
        progressCallback?.invoke(updateProgress.apply { taskStatus = status })

        // 开了流量且在等待 wifi，需要开始任务
        if (useMobileData && status == 2115) {
            // 2115 counts as paused, so resumeTask passes checkResumeStatus here.
            if (strategy.hasDownloadRecord()) {
                resumeTask()
            } else {
                tryStartWork()
            }
        }

        // 关闭流量时任务仍在下载，主动暂停并等待自动恢复
        if (!useMobileData && listOf<Int>(
                2102,
                2100
            ).contains(status)
        ) {
            // Passing true only matters if the status is 2114; for 2100/2102 it asks the strategy
            // to pause.
            pauseTask(true)
        }
    }

    /**
     * While downloading, it asks the strategy to pause, and the new status arrives later through
     * onProgress; -200 returns -1111. While 2114, it picks 2101 with mobile data, 2115 with
     * auto-resume, or 2103 otherwise, and saves that choice asynchronously. Any other status
     * returns -1111.
     */
    fun pauseTask(needAutoResume: Boolean = false): Int {
        if (status == 2102 || status == 2100) {
            val result = strategy.pause()
            LogHelper.d("pause result: $result")
            return if (result == -200)
                -1111
            else
                0
        } else if (status == 2114) {
            status =
                if (useMobileData) 2101
                else if (needAutoResume) 2115
                else 2103

            workScope.launch {
                // 暂停等待时要修改任务状态
                taskDao.updateStatusByTaskId(
                    taskId,
                    status,
                    System.currentTimeMillis()
                )
            }

            progressCallback?.invoke(updateProgress.copy(taskStatus = status))

            return 0
        } else {
            return -1111
        }
    }

    /**
     * Only queues the task with the manager using begin case 1; the actual resume happens in
     * resumeTaskInternal.
     */
    fun resumeTask(): Int {
        return if (checkResumeStatus()) {
            beginDownloadCase = 1
            GameUpdateTaskManager.notifyDownloadReady(this@GameUpdateTask)
            0
        } else {
            -1112
        }
    }

    /**
     * -208 from the download SDK sets 2211, which the network check may turn into 2115. That
     * status is neither saved nor timed. Any other result sends the begin event and starts the
     * create-timeout monitor.
     */
    private fun resumeTaskInternal() {
        if (status == 2104 || localActionErrors.contains(status)) {
            workScope.launch { strategy.resumeLocalAction() }
        } else {
            val result = strategy.resumeDownload()

            LogHelper.d("task $taskId resume result: $result")

            // 流量下载不允许，等待流量
            if (result == -208) {
                status = 2211
                checkCurrentNetWorkShouldDownload()
                progressCallback?.invoke(updateProgress.copy(taskStatus = status))
            } else {
                trackWithTaskInfo(
                    "update_begin_download",
                    hashMapOf(
                        "update_type" to strategy.getUpdateTypeName(),
                        "begin_case" to beginDownloadCase,
                        "code" to result
                    )
                )

                startCreateTimeoutMonitor()
            }
        }
    }

    /**
     * Pause states are resumable. Otherwise only codes above 2200 that are not in nonResumeErrors
     * are resumable. Example: 2202 gives true, 2204 false, 2100 false and 2200 false.
     */
    fun checkResumeStatus(): Boolean {
        return if (!isInPause() && status <= 2200) {
            false
        } else {
            !nonResumeErrors.contains(status)
        }
    }

    /**
     * Returns 0 at once; the strategy's cancel result is only logged. The cleanup runs afterwards
     * on the IO scope, and the manager is told to stop only after the SDK reports -100 for this
     * task, checked every 100 ms.
     */
    fun cancelTask(clear: Boolean): Int {
        cancelCreateTimeoutMonitor()

        val result = strategy.cancel(clear)
        LogHelper.d("clear task $taskId result: $result")

        workScope.launch {
            // 清理任务的存储目录
            if (clear) {
                // The record is read before it is deleted below, because the storage directory is
                // derived from its appCode and target version.
                val entity = taskDao.queryRecordByTaskId(taskId)

                if (entity != null) {
                    val storageDir = File(
                        GameUpdateTaskManager.getTaskStorageDir(
                            entity.appCode, entity.targetVersion
                        )
                    )

                    FileUtils.deleteRecursivelySafely(storageDir)
                }
            }

            try {
                // 在数据库中操作可能有时间上的差异，这里简单处理两次
                taskDao.deleteTaskRecord(taskId)
            } catch (e: Exception) {
                LogHelper.i("clear task record $taskId exception: ${e.stackTraceToString()}")
                delay(100)
                try {
                    taskDao.deleteTaskRecord(taskId)
                } catch (e: Throwable) { }
            }

            trackWithTaskInfo(
                "update_cancel_task",
                hashMapOf("task_id" to taskId)
            )

            // Reads status when the coroutine runs, which may differ from the status when
            // cancelTask was called.
            if (status == 2102 || status == 2100) {
                // 下载中被取消，上报离开下载
                trackWithTaskInfo(
                    "update_leave_download",
                    hashMapOf(
                        "update_type" to strategy.getUpdateTypeName(),
                        "state" to 2108
                    )
                )
            }

            // 等到下载 SDK 中的任务不存在之后才移除这个下载的任务
            do {
                delay(100)
            } while (strategy.getTaskState() != -100)

            GameUpdateTaskManager.notifyStopDownload(this@GameUpdateTask)
        }

        return 0
    }

    /**
     * Only a 2105 task can be finished. Its storage directory and record are removed
     * asynchronously; any other status returns -1117 and changes nothing.
     */
    fun finish(): Int {
        if (status == 2105) {
            workScope.launch {
                val entity = taskDao.queryRecordByTaskId(taskId)

                if (entity != null) {
                    val storageDir = File(
                        GameUpdateTaskManager.getTaskStorageDir(
                            entity.appCode, entity.targetVersion
                        )
                    )
                    storageDir.deleteRecursively()
                }

                taskDao.deleteTaskRecord(taskId)
            }

            return 0
        } else {
            return -1117
        }
    }

    /**
     * Returns the speed only while downloading; otherwise -1115, returned as a Long.
     */
    fun queryDownloadSpeed(): Long {
        return if (status == 2102 || status == 2100) {
            downloadProgressInfo.downloadSpeed
        } else {
            -1115
        }
    }

    fun queryDownloadedLength(): Long {
        return downloadProgressInfo.downloadedLength
    }

    fun queryTotalDownloadLength(): Long {
        return downloadProgressInfo.totalLength
    }

    /**
     * Restores state from a stored record without saving it or firing a callback. Progress is
     * computed in integer division: 50 of 200 gives 25. totalDownloadLength must be non-zero,
     * because Long division by zero throws ArithmeticException.
     */
    fun rebuildFromDb(status: Int, totalDownloadLength: Long, downloadedLength: Long) {
        this.status = status
        downloadProgressInfo.downloadedLength = downloadedLength
        downloadProgressInfo.totalLength = totalDownloadLength
        this.progress = downloadedLength * 100 / totalDownloadLength

        this.isRebuildFromDb = true

        LogHelper.d("rebuild task $taskId, status = $status, progress = $progress")
    }

    /**
     * Adds the shared app and task fields into the caller's map in place, so a caller key with the
     * same name, such as task_id, is overwritten before the event is sent.
     */
    private fun trackWithTaskInfo(eventName: String, property: HashMap<String, Any>) {
        property += hashMapOf(
            "appcode" to updateInfo.localInfo.appCode,
            "local_version" to updateInfo.localInfo.localVersion,
            "client_version" to updateInfo.localInfo.clientVersion,
            "target_version" to updateInfo.targetVersion,
            "channel" to updateInfo.localInfo.channel,
            "sub_channel" to updateInfo.localInfo.subChannel,
            "task_id" to taskId,
            "target_sub_channel" to updateInfo.targetChannel
        )
        EventLogManager.track(
            eventName,
            property
        )
    }
}
