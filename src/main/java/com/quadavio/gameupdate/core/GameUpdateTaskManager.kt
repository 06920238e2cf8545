/*
 * Keeps the in-memory queue of game update tasks, rebuilds it from the database at startup, and
 * routes each public call by task id to the matching GameUpdateTask, returning a negative code
 * such as -1101 when no queued task has that id. Only one task at a time is held as
 * downloadingTask. A task asks for that slot through notifyDownloadReady, which runs
 * scheduleTaskAction under multiTaskMutex, and gives it back through notifyStopDownload, which
 * then wakes the first queued task in state 2114. init must run first: it registers the network
 * listener and starts the database restore. clearAllTask runs in the background, and scheduling
 * waits for it to finish.
 */
package com.quadavio.gameupdate.core

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadFile
import com.quadavio.gameupdate.GameUpdateSdk
import com.quadavio.gameupdate.model.GameBasicConfig
import com.quadavio.gameupdate.model.GameUpdateHistoryTaskInfo
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.model.UpdateProgressInfo
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.repo.GameUpdateTaskEntity
import com.quadavio.gameupdate.utils.FileUtils
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.NetWorkManager

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

internal object GameUpdateTaskManager {

    /**
     * Upper bound on queued tasks: update returns -1119 for a new task id once the queue holds
     * this many, but an id already in the queue can still be replaced.
     */
    private const val MAX_TASK_SIZE = 5
    /**
     * Copy-on-write, so forEach and find calls from the listener, coroutines and API calls each
     * iterate a snapshot while tasks are added or removed.
     */
    internal val taskQueue: CopyOnWriteArrayList<GameUpdateTask> = CopyOnWriteArrayList()
    private val applicationContext = GameUpdateGlobalContext.application
    /**
     * SupervisorJob keeps a failing launched job (restore, clear, query or scheduling) from
     * cancelling the others; all of them run on the IO dispatcher.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val taskDao = DatabaseManager.db.updateTaskDao()
    /**
     * Kept so that scheduleTaskAction can join a clear that is still running before it hands out
     * the download slot.
     */
    private var clearAllTaskJob: Job? = null
    /**
     * Holder of the single download slot; it is written only under multiTaskMutex, in
     * scheduleTaskAction and notifyStopDownload, and is null when no task holds the slot.
     */
    private var downloadingTask: GameUpdateTask? = null
    private val multiTaskMutex = Mutex()
    /**
     * Deferred for the database restore started by init; awaiting it tells the caller that the
     * queue has been rebuilt.
     */
    var loadTaskJob: Deferred<Unit>? = null

    /**
     * Registers the network listener before starting the restore, so network changes during
     * loading already act on whatever tasks are queued by then.
     */
    fun init() {
        NetWorkManager.addNetWorkTypeListener(object : NetWorkManager.NetWorkTypeListener {
            override fun onNetWorkTypeChange(
                oldType: NetWorkManager.NetWorkType,
                newType: NetWorkManager.NetWorkType
            ) {
                LogHelper.d("network change from $oldType to $newType")
                // On arriving at Wi-Fi, disableMobileData runs for every queued task before
                // tryAutoResumeTask, and only when the SDK flag enableAutoResetDisableMobileData
                // is set.
                if (newType == NetWorkManager.NetWorkType.WIFI) {
                    if (GameUpdateSdk.enableAutoResetDisableMobileData) {
                        taskQueue.forEach {
                            val result = it.disableMobileData()
                            LogHelper.d("disableMobileData task ${it.taskId} result $result")
                        }
                    }
                    tryAutoResumeTask()
                }
                // Leaving Wi-Fi for any other type triggers checkRunningTaskNetwork, which pauses
                // running tasks that have not opted into mobile data.
                if (oldType == NetWorkManager.NetWorkType.WIFI) {
                    checkRunningTaskNetwork()
                }
            }
        })

        loadTaskFromDb()
    }

    private fun loadTaskFromDb() {
        loadTaskJob = workScope.async {
            val list = taskDao.queryAllTask()
            for (taskInfo in list) {
                var downloadFileLength = taskInfo.downloadFileLength
                // For stored states 2104 and 2105 the estimate is the full stored length.
                // Otherwise it is the stored length minus calDbTaskEstimatedDownloadLength, e.g.
                // 500 − 200 = 300, or 500 when that helper fails and returns 0.
                val estimatedDownloadFileLength =
                    if (taskInfo.status == 2104 || taskInfo.status == 2105) {
                        downloadFileLength
                    } else {
                        taskInfo.downloadFileLength - calDbTaskEstimatedDownloadLength(taskInfo)
                    }

                // Stored states 2100, 2102, 2104, 2114 and 2115 are all restored as 2103, so no
                // rebuilt task starts in one of those states; any other stored state is kept
                // unchanged.
                val taskState = when (taskInfo.status) {
                    2100, 2102, 2104, 2114, 2115 -> {
                        2103
                    }

                    else -> {
                        taskInfo.status
                    }
                }

                // A record whose stored JSON fails to parse is logged and skipped; it stays in the
                // database but never enters the queue.
                val gameUpdateInfo = try {
                    Gson().fromJson(
                        taskInfo.updateInfo, GameUpdateInfo::class.java
                    ).apply {
                        // localInfo comes from the cache, not from the stored JSON, so it reflects
                        // the cached local info for that app code and package at restore time.
                        localInfo =
                            CacheUpdateInfoManager.getGameLocalInfo(
                                taskInfo.appCode,
                                taskInfo.packageName
                            )
                    }
                } catch (e: Exception) {
                    LogHelper.e("rebuild update info exception: ${e.stackTraceToString()}")
                    continue
                }
                // Rebuilt strategies always start with mobile data off. When the factory returns
                // null, the record is skipped without a log.
                val strategy = UpdateStrategyFactory.createUpdateStrategy(
                    taskInfo.updateType,
                    taskInfo.taskId,
                    gameUpdateInfo,
                    useMobileData = false
                )

                strategy?.let {
                    GameUpdateTask(taskInfo.taskId, gameUpdateInfo, it).apply {
                        rebuildFromDb(
                            taskState,
                            downloadFileLength,
                            estimatedDownloadFileLength
                        )
                        // Because this replaces by id, a task that update queued before the
                        // restore reached the same id is overwritten by the rebuilt one.
                        replaceOrAddTask(this)
                    }
                }
            }
        }
    }

    /**
     * Each element is a JSON object serialized to a string, so the result is an array of strings
     * such as ["{\"taskId\":\"1\",\"status\":2103}"] rather than an array of objects.
     */
    fun getTaskStatusJsonArray(): String {
        val statusArray = JsonArray()
        taskQueue.forEach {
            val json = JSONObject()
            json.put("taskId", it.taskId)
            json.put("status", it.state)
            statusArray.add(json.toString())
        }
        return statusArray.toString()
    }

    fun queryLatestGameUpdateInfo(
        gameConfigList: List<GameBasicConfig>,
        callback: (LatestGameUpdateResult) -> Unit
    ) {
        CacheUpdateInfoManager.updateUpdateInfo(gameConfigList, callback)
    }

    /**
     * Returns the new or reused task id, or one of these codes: -1108 (no cached update info),
     * -1102 (same app code), -1103 (the directory could not be created), -1119 (queue full) or
     * -1104 (no strategy).
     */
    fun update(
        context: Context,
        appCode: String,
        updateType: Int,
        useMobileData: Boolean,
        targetPath: String,
        progressCallback: ((UpdateProgressInfo) -> Unit)?
    ): Long {
        CacheUpdateInfoManager.getUpdateInfo(appCode) ?: return -1108L
        var updateInfo = CacheUpdateInfoManager.getUpdateInfo(appCode)!!
        updateInfo = updateInfo.copy(updateType = updateType, targetPath = targetPath)
        // A queued task with the same app code, a different target version and no download slot
        // gives its id to the new task, which then replaces it in the queue through
        // replaceOrAddTask.
        val taskId = querySameAppCodeTask(appCode)?.let {
            if (isRunningTask(it.taskId.toLong()) || it.targetVersion == updateInfo.targetVersion) { // 相同appCode的任务正在运行或目标版本相同
                return -1102L
            }
            // 复用已有任务的taskId
            it.taskId.toLong()
        }

        // One directory per app code and target version, e.g. "<downloadPath>/game_2.0". It is
        // created before any task exists, so a failure returns -1103 with nothing queued.
        val storageDir = File(getTaskStorageDir(updateInfo.localInfo.appCode, updateInfo.targetVersion))
        if (!storageDir.exists()) {
            val mkdirs = storageDir.mkdirs()
            if (!mkdirs) {
                LogHelper.d("${storageDir.absolutePath} create fail")
                return -1103L
            }
        }
        // Without a reused id, the task id is the current time in milliseconds.
        val actualTaskId = taskId ?: System.currentTimeMillis()
        UpdateStrategyFactory.createUpdateStrategy(updateType, actualTaskId.toString(), updateInfo, useMobileData)?.let {
            // The size limit applies only to ids not already queued, so a reused id never gets
            // -1119.
            if (findTaskInQueue(actualTaskId.toString()) == null && taskQueue.size >= MAX_TASK_SIZE) {
                LogHelper.e("task list size more than $MAX_TASK_SIZE")
                return -1119L
            }
            val task = GameUpdateTask(actualTaskId.toString(), updateInfo, it, progressCallback)
            replaceOrAddTask(task)
            LogHelper.d("task list size: ${taskQueue.size}")
            // The record is initialised only after the task is in the queue; scheduleTaskAction
            // checks the queue before granting the download slot.
            task.initTaskRecord()
        } ?: return -1104L
        return actualTaskId
    }

    /**
     * Used only for tasks rebuilt from the database. When checkResumeStatus passes, it clears
     * isRebuildFromDb, attaches the new callback, reinitialises the record and returns 0;
     * otherwise it returns -1112 and leaves the task unchanged.
     */
    private fun resumeDbTask(
        resumeTask: GameUpdateTask,
        progressCallback: ((UpdateProgressInfo) -> Unit)?
    ): Int {
        if (resumeTask.checkResumeStatus()) {
            resumeTask.isRebuildFromDb = false
            resumeTask.progressCallback = progressCallback
            resumeTask.initTaskRecord()
            return 0
        }
        return -1112
    }

    private fun querySameAppCodeTask(appCode: String): GameUpdateTask? {
        return taskQueue.find {
            it.appCode == appCode
        }
    }

    /**
     * A task counts as running only when its id matches downloadingTask; no other queued task
     * counts, whatever its state.
     */
    private fun isRunningTask(taskId: Long): Boolean {
        if (downloadingTask?.taskId == taskId.toString()) {
            return true
        }
        return false
    }

    internal fun findTaskInQueue(taskId: String): GameUpdateTask? {
        return taskQueue.find {
            it.taskId == taskId
        }
    }

    /**
     * Keeps at most one entry per task id: an existing entry is swapped in place and keeps its
     * position in the queue, otherwise the task is appended.
     */
    internal fun replaceOrAddTask(task: GameUpdateTask) {
        val toReplace = findTaskInQueue(task.taskId)
        toReplace?.let { taskQueue.set(taskQueue.indexOf(it), task) }
        if (toReplace == null) {
            taskQueue.add(task)
        }
    }

    /**
     * This and the following per-task calls look up the id in the queue and return the task's own
     * result, or -1101 when no task matches.
     */
    fun enableMobileData(taskId: Long): Int {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            return it.enableMobileData()
        }
        return -1101
    }

    fun disableMobileData(taskId: Long): Int {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            return it.disableMobileData()
        }
        return -1101
    }

    fun setTaskWaitWifi(taskId: Long): Int {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            return it.setTaskWaitWifi()
        }
        return -1101
    }

    fun queryTaskState(taskId: Long): Int {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            return it.state
        }
        return -1101
    }

    fun pause(taskId: Long): Int {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            return it.pauseTask()
        }
        return -1101
    }

    /**
     * Tasks rebuilt from the database go through resumeDbTask and take the given callback. Other
     * tasks call resumeTask and keep their existing callback, so the argument is ignored for them.
     */
    fun resume(taskId: Long, progressCallback: ((UpdateProgressInfo) -> Unit)? = null): Int {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            return if (it.isRebuildFromDb) {
                LogHelper.d("resume rebuild task $taskId")
                resumeDbTask(it, progressCallback)
            } else {
                it.resumeTask()
            }
        }
        return -1101
    }

    fun cancelAndClear(taskId: Long): Int {
        return cancelTaskInternal(taskId, isClear = true)
    }

    fun cancel(taskId: Long): Int {
        return cancelTaskInternal(taskId, isClear = false)
    }

    /**
     * The task is removed from the queue whatever cancelTask returns, whereas finish removes it
     * only when the result is 0.
     */
    private fun cancelTaskInternal(taskId: Long, isClear: Boolean): Int {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            val cancelTask = it.cancelTask(isClear)
            clearTaskMemory(taskId.toString())
            return cancelTask
        }
        return -1101
    }

    fun finish(taskId: Long): Int {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            val finishTask = it.finish()
            if (finishTask == 0) {
                clearTaskMemory(taskId.toString())
            }
            return finishTask
        }
        return -1101
    }

    fun queryDownloadSpeed(taskId: Long): Long {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            return it.queryDownloadSpeed()
        }
        return -1101L
    }

    fun queryDownloadedLength(taskId: Long): Long {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            return it.queryDownloadedLength()
        }
        return -1101L
    }

    fun queryTotalDownloadLength(taskId: Long): Long {
        val taskTemp = findTaskInQueue(taskId.toString())
        taskTemp?.let {
            return it.queryTotalDownloadLength()
        }
        return -1101L
    }

    /**
     * Returns -1108 without cached info, and -1104 when the requested type is above the cached
     * updateType or is neither 0 nor 1. E.g. a cached updateType 0 with a request for 1 gives
     * -1104; type 0 gives the full-file estimate and type 1 the patch estimate.
     */
    fun queryEstimatedDownloadLength(appCode: String, updateType: Int): Long {
        CacheUpdateInfoManager.getUpdateInfo(appCode) ?: return -1108L
        val updateInfo = CacheUpdateInfoManager.getUpdateInfo(appCode)!!
        if (updateInfo.updateType < updateType) {
            return -1104L
        }
        return when (updateType) {
            0 -> {
                updateInfo.estimatedDownloadFileLength
            }

            1 -> {
                updateInfo.estimatedDownloadPatchLength
            }

            else -> {
                -1104L
            }
        }
    }

    /**
     * Maps the download SDK's -109 and -108 to -1107 and passes 0 and every other code through
     * unchanged.
     */
    fun setNotificationTitle(titleConfig: String): Int {
        val errorCode = HGDownloadSDK.getInstance().setNotificationTitle(titleConfig)
        return when (errorCode) {
            -109, -108 -> -1107
            0 -> 0
            else -> errorCode
        }
    }

    /**
     * Returns 0 at once while the work runs on workScope. Records with a queued task go through
     * cancelAndClear, which also removes them from the queue; records found only in the database
     * with a downloadId above 0 are cleared directly in the download SDK.
     */
    fun clearAllTask(): Int {
        clearAllTaskJob = workScope.launch {
            val taskInfoList = taskDao.queryAllTask()
            LogHelper.d("clear all ${taskInfoList.size} tasks")
            taskInfoList.forEach {
                if (findTaskInQueue(it.taskId) != null) {
                    cancelAndClear(it.taskId.toLong())
                } else if (it.downloadId > 0) {
                    val cancelAndClearErrorCode = HGDownloadSDK.getInstance().cancelAndClear(it.downloadId)
                    LogHelper.d("task ${it.taskId} cancelAndClear result: $cancelAndClearErrorCode")
                }
            }
            try {
                taskDao.clearAll()
            } catch (e: Exception) {
                LogHelper.i("clear all exception: ${e.stackTraceToString()}")
                // The database clear is retried once after 100 ms. A second failure is logged and
                // the queue and download directory are still cleared.
                delay(100)
                try {
                    taskDao.clearAll()
                } catch (e2: Exception) {
                    LogHelper.e("clear all retry exception: ${e2.stackTraceToString()}")
                }
            }
            // The queue is cleared even when both database clears failed, and then the whole
            // download directory is deleted, including folders of tasks that had no database
            // record.
            taskQueue.clear()
            val downloadDir = File(GameUpdateGlobalContext.downloadPath)
            FileUtils.deleteRecursivelySafely(downloadDir)
        }
        return 0
    }

    /**
     * Reports only tasks that are both queued and present in the database, each with
     * lastModifyStatusTime taken from the stored record. A lookup that throws skips just that
     * task, and the callback runs on the main thread.
     */
    fun queryAllTask(callback: (List<GameUpdateHistoryTaskInfo>) -> Unit) {
        workScope.launch {
            val allTaskInfoList = mutableListOf<GameUpdateHistoryTaskInfo>()
            taskQueue.forEach {
                try {
                    taskDao.queryRecordByTaskId(it.taskId)?.let { taskRecord ->
                        val taskInfo = it.taskInfo.copy(lastModifyStatusTime = taskRecord.lastModifyTime)
                        LogHelper.d("query task: $taskInfo")
                        allTaskInfoList.add(taskInfo)
                    }
                } catch (e: Exception) {
                    LogHelper.e("query all task exception: ${e.stackTraceToString()}")
                }
            }
            withContext(Dispatchers.Main) { callback(allTaskInfoList) }
        }
    }

    /**
     * Asks the download SDK for an estimate for the stored record: type 0 uses the full file named
     * "<taskId>_download.apk" and type 1 the patch named "<taskId>_patch". Any other type, or any
     * exception, yields 0.
     */
    internal fun calDbTaskEstimatedDownloadLength(taskInfo: GameUpdateTaskEntity): Long {
        return try {
            val gameUpdateInfo = Gson().fromJson(
                taskInfo.updateInfo, GameUpdateInfo::class.java
            )
            when (taskInfo.updateType) {
                0 -> {
                    HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                        DownloadManager.getVersionId(taskInfo.appCode,
                            taskInfo.localVersion, gameUpdateInfo.targetVersion, taskInfo.updateType),
                        listOf(
                            HGDownloadFile(
                                gameUpdateInfo.downloadUrl,
                                gameUpdateInfo.downloadFileLength,
                                gameUpdateInfo.downloadFileId,
                                "${taskInfo.taskId}_download.apk"
                            )
                        )
                    )
                }

                1 -> {
                    HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                        DownloadManager.getVersionId(taskInfo.appCode,
                            taskInfo.localVersion, gameUpdateInfo.targetVersion, taskInfo.updateType),
                        listOf(
                            HGDownloadFile(
                                gameUpdateInfo.downloadPatchUrl,
                                gameUpdateInfo.downloadPatchLength,
                                gameUpdateInfo.downloadPatchFileId,
                                "${taskInfo.taskId}_patch"
                            )
                        )
                    )
                }

                else -> {
                    0
                }
            }
        } catch (e: Exception) {
            LogHelper.e("calDbTaskEstimatedDownloadLength exception: ${e.stackTraceToString()}")
            0
        }
    }

    fun getTaskStorageDir(appCode: String, targetVersion: String): String {
        return "${GameUpdateGlobalContext.downloadPath}/${appCode}_${targetVersion}"
    }

    fun clearTaskMemory(taskId: String) {
        taskQueue.find {
            it.taskId == taskId
        }?.let {
            taskQueue.remove(it)
        }
    }

    /**
     * Returns the slot holder's info only when its state is 2100, 2102 or 2104; in any other state
     * it logs and returns null.
     */
    fun queryRunningTaskInfo(): GameUpdateHistoryTaskInfo? {
        downloadingTask?.let {
            if (it.state == 2102 || it.state == 2100 || it.state == 2104) {
                return it.taskInfo
            } else {
                LogHelper.d("task ${it.taskId} exits but status ${it.state}")
            }
        }
        return null
    }

    /**
     * Tasks using mobile data are skipped; any other task in state 2100, 2102 or 2114 is paused
     * with needAutoResume set.
     */
    internal fun checkRunningTaskNetwork() {
        for (task in taskQueue) {
            if (task.useMobileData) {
                continue
            }
            if (task.state == 2102 || task.state == 2100 || task.state == 2114) {
                LogHelper.d("${task.taskId} pause with no mobile")
                task.pauseTask(needAutoResume = true)
            }
        }
    }

    /**
     * The slot holder is resumed first if its state is 2115, then every other queued task in state
     * 2115, so the current holder gets the first chance at the slot.
     */
    internal fun tryAutoResumeTask() {
        if (downloadingTask?.state == 2115) {
            LogHelper.d("${downloadingTask?.taskId} auto resume")
            downloadingTask?.resumeTask()
        }
        for (task in taskQueue) {
            if (task.taskId == downloadingTask?.taskId) {
                continue
            }
            if (task.state == 2115) {
                task.resumeTask()
            }
        }
    }

    /**
     * Runs under multiTaskMutex and after any running clearAllTask job, so a task removed by the
     * clear fails the queue check and is dropped. With no holder, the task takes the slot. If the
     * holder reports isInterrupt, the task takes the slot or keeps it if it is the holder, and is
     * woken; otherwise the task stays pending through suspendPendingTask.
     */
    internal suspend fun scheduleTaskAction(task: GameUpdateTask) {
        multiTaskMutex.withLock {
            LogHelper.d("scheduleTaskAction ${task.taskId}")
            clearAllTaskJob?.let {
                if (it.isActive) {
                    it.join()
                }
            }
            if (!taskQueue.contains(task)) {
                LogHelper.e("${task.taskId} not in task queue, abandon schedule")
                return
            }
            downloadingTask?.let {
                if (it.isInterrupt()) {
                    if (task != it) {
                        downloadingTask = task
                    }
                    task.wakeupPendingTask()
                } else {
                    task.suspendPendingTask()
                }
            } ?: run {
                downloadingTask = task
                task.wakeupPendingTask()
            }
        }
    }

    fun notifyDownloadReady(task: GameUpdateTask) {
        workScope.launch {
            scheduleTaskAction(task)
        }
    }

    /**
     * isInPause is read before the launch, so it reflects the task at call time. A call from a
     * task that does not hold the slot ends without waking anything. A paused holder keeps
     * downloadingTask, yet the first queued task in state 2114 is still sent to
     * notifyDownloadReady outside the lock.
     */
    fun notifyStopDownload(task: GameUpdateTask) {
        val inPause = task.isInPause()
        workScope.launch {
            multiTaskMutex.withLock {
                if (task.taskId != downloadingTask?.taskId) {
                    return@launch
                }
                if (!inPause) {
                    downloadingTask = null
                }
            }
            taskQueue.firstOrNull {
                it.state == 2114
            }?.let {
                LogHelper.d("${task.taskId} stop download, wake up ${it.taskId}")
                notifyDownloadReady(it)
            } ?: run {
                LogHelper.d("${task.taskId} stop download, no pending task")
            }
        }
    }
}
