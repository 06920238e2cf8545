/*
 * Exposes the update SDK as one singleton facade whose integer state (0 uninitialized, 1
 * initializing, 2 initialized, 3 failed) gates every call. init prepares the download directory
 * and starts EnvConfigManager, HGDownloadSDK, EventLogManager and GameUpdateTaskManager. It then
 * runs two coroutines: one polls the download SDK until it is ready, and the other waits for that
 * poll and for the task database load before setting state 2 or 3. Task actions return -1100 (null
 * for the running-task query) unless state is 2. queryLatestGameUpdateInfo instead waits out state
 * 1 and reports initErrorCode on failure.
 */
package com.quadavio.gameupdate

import android.content.Context
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException

import com.google.gson.Gson
import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadConfig
import com.quadavio.gameupdate.core.EnvConfigManager
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.GameUpdateGlobalContext
import com.quadavio.gameupdate.core.GameUpdateTaskManager
import com.quadavio.gameupdate.model.GameBasicConfig
import com.quadavio.gameupdate.model.GameChannelInfo
import com.quadavio.gameupdate.model.GameUpdateConfig
import com.quadavio.gameupdate.model.GameUpdateHistoryTaskInfo
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.model.NotificationTitleConfig
import com.quadavio.gameupdate.model.UpdateProgressInfo
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@Suppress("unused")
object GameUpdateSdk {

    private const val CALLBACK_GAMEOBJECT_NAME = "(hggameupdate_callback)"

    // 0 = uninitialized, 1 = initializing, 2 = initialized, 3 = init failed
    @Volatile
    internal var state = 0
    private var source = ""

    /**
     * Every path returns 0, so the real outcome arrives only through callback. A call made while
     * state is 1 returns without ever invoking its callback. A call made after a failure (state 3)
     * runs the whole init again.
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        initConfig: GameUpdateConfig,
        callback: ((Int) -> Unit)? = null
    ): Int {

        if (state == 1) {
            return 0
        }

        // Wraps the caller's callback so that each reported result is also tracked as an event.
        // The task status array is attached only when the result is 0.
        val initCallback = { result: Int ->
            callback?.invoke(result)
            EventLogManager.track("update_init_sdk", hashMapOf<String, Any>(Pair("result", result)).apply {
                if (result == 0) {
                    put("msg",GameUpdateTaskManager.getTaskStatusJsonArray())
                }
            })
        }

        // An already initialized SDK answers at once with 0 and does not initialize anything
        // again.
        if(state == 2) {
            initCallback(0)
            return 0
        }

        // State is set to 1 before any work starts, so a concurrent init returns early instead of
        // starting a second poll.
        state = 1
        // Only the SDK's own path gets the suffix: a downloadPath of "/sdcard/x" yields
        // "/sdcard/x/gameupdate", while HGDownloadSDK below is given "/sdcard/x" unchanged.
        GameUpdateGlobalContext.downloadPath = initConfig.downloadPath + "/gameupdate"
        GameUpdateGlobalContext.application = context.applicationContext
        source = PackageUtils.getSdkRequestSource()

        // A failure here sets state 3 and code 1102, but the following inits still run.
        // checkSdkInitValid then sees that state is not 1 and reports 1102 synchronously, without
        // launching any coroutine.
        checkDownloadPathValid()
        EnvConfigManager.init()

        HGDownloadSDK.getInstance().init(context, HGDownloadConfig(initConfig.downloadPath))
        EventLogManager.init(context.applicationContext)
        GameUpdateTaskManager.init()

        checkSdkInitValid(initCallback)
        return 0
    }

    /**
     * Creates the directory only when the path is missing, so any existing path passes this check.
     */
    private fun checkDownloadPathValid() {
        val file = File(GameUpdateGlobalContext.downloadPath)
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LogHelper.e("${GameUpdateGlobalContext.downloadPath} mkdirs fail")
                state = 3
                // download directory could not be created
                initErrorCode = 1102
            }
        }
    }

    /**
     * Holds the most recent failure code: 1101 (download SDK or database), 1102 (directory) or
     * 1103 (storage full or disk I/O).
     */
    private var initErrorCode = 0
    /**
     * Assigned only when checkSdkInitValid starts polling, which happens when state is still 1.
     */
    internal lateinit var initLoopJob: Job
    /**
     * Outside state 1 it reports the stored error immediately; otherwise the outcome is reported
     * from the second coroutine.
     */
    private fun checkSdkInitValid(callback: ((Int) -> Unit)?) {
        if (state != 1) {
            callback?.invoke(initErrorCode)
            return
        }

        // Polls every 100 ms for at most 10 s, about 100 polls. A state of 100 means ready, a
        // negative state means failure, and any other value keeps the loop polling.
        initLoopJob = CoroutineScope(Dispatchers.IO).launch {
            var downloadSdkState = 0
            // If the timeout expires, downloadSdkState keeps the last polled value, such as 50,
            // which is not 100 and so is recorded below as failure 1101.
            withTimeoutOrNull(10_000) {      // 10s timeout
                while (true) {
                    downloadSdkState = HGDownloadSDK.getInstance().getSDKState()
                    when (downloadSdkState) {
                        // download sdk ready
                        100 -> {
                            LogHelper.i("download init success")
                            break
                        }

                        // negative states are failures
                        in Int.MIN_VALUE until 0 -> {
                            LogHelper.e("download init failed: $downloadSdkState")
                            break
                        }
                    }
                    delay(100)
                }
            }

            // Covers both a negative state and a timeout.
            if (downloadSdkState != 100) {
                LogHelper.e("loop finish but download sdk state = $downloadSdkState")
                state = 3
                initErrorCode = 1101
            }
        }

        // Joining initLoopJob first means a download SDK failure is already stored in state 3
        // before the database wait is judged.
        CoroutineScope(Dispatchers.IO).launch {
            initLoopJob.join()

            try {
                // A null loadTaskJob skips the wait and counts as success. The database load is
                // awaited even when the download SDK has already failed.
                GameUpdateTaskManager.loadTaskJob?.await()
            } catch (e: Exception){
                LogHelper.e("load db task exception: ${e.stackTraceToString()}")
                state = 3
                // Storage full or disk I/O errors map to 1103; any other exception maps to 1101.
                initErrorCode = when (e) {
                    // storage full or not writable
                    is SQLiteFullException,
                    is SQLiteDiskIOException
                    -> 1103

                    else
                    -> 1101
                }
            }

            // State 3, whether from the directory check, the poll or the database load, keeps its
            // error code. Otherwise the SDK becomes ready and reports 0.
            if (state != 3) {
                state = 2
                callback?.invoke(0)
            } else {
                callback?.invoke(initErrorCode)
            }
        }
    }

    /*-------------------------------------- Agent --------------------------------------*/

    @JvmStatic
    @JvmOverloads
    fun queryLatestGameUpdateInfo(
        gameConfigList: List<GameBasicConfig>,
        callback: ((LatestGameUpdateResult) -> Unit)? = null
    ) {
        // The callback is invoked on an IO-dispatcher thread, never on the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            val callbackWrapper: (LatestGameUpdateResult) -> Unit = { result ->
                callback?.invoke(result)
            }
            when (state) {
                // An SDK that was never initialized answers at once with 1100 and does not wait.
                0 -> {
                    callbackWrapper(
                        LatestGameUpdateResult(
                            code = 1100
                        )
                    )
                    return@launch
                }
                1 -> {
                    LogHelper.d("wait init loop job")
                    // This waits until init leaves state 1, after both the download SDK poll and
                    // the database load. After it, anything but state 2 is reported with the
                    // current initErrorCode.
                    while (state == 1) {
                        delay(100)
                    }
                }
            }
            // Reached with state 2 or 3. A failed init reports its stored initErrorCode, for
            // example 1102 when the directory could not be created.
            if (state == 2) {
                GameUpdateTaskManager.queryLatestGameUpdateInfo(gameConfigList, callbackWrapper)
            } else {
                callbackWrapper(LatestGameUpdateResult(
                    code = initErrorCode
                ))
            }
        }
    }

    /**
     * Public and writable directly as well as through closeAutoResetDisableMobileData. Nothing in
     * this object sets it back to true.
     */
    var enableAutoResetDisableMobileData = true

    /**
     * Writes EnvConfigManager.env with no state check, so it takes effect whether or not init has
     * run.
     */
    @Deprecated(message = "just for test")
    fun setEnv(env: String) {
        EnvConfigManager.env = env
    }

    /*-------------------------------------- Task action --------------------------------------*/

    // Every task action returns -1100 while the sdk is not initialized.
    @JvmStatic
    @JvmOverloads
    fun update(
        context: Context,
        appCode: String,
        updateType: Int,
        useMobileData: Boolean,
        targetPath: String,
        progressCallback: ((UpdateProgressInfo) -> Unit)? = null
    ): Long {
        // States 0, 1 and 3 all give the same -1100, so this value does not tell a pending init
        // from a failed one.
        if (state != 2) {
            return -1100L
        }
        return GameUpdateTaskManager.update(context, appCode, updateType, useMobileData, targetPath, progressCallback)
    }

    @JvmStatic
    fun enableMobileData(taskId: Long): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.enableMobileData(taskId)
    }

    @JvmStatic
    fun disableMobileData(taskId: Long): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.disableMobileData(taskId)
    }

    @JvmStatic
    fun closeAutoResetDisableMobileData() {
        enableAutoResetDisableMobileData = false
    }

    @JvmStatic
    fun setTaskWaitWifi(taskId: Long): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.setTaskWaitWifi(taskId)
    }

    @JvmStatic
    fun queryTaskState(taskId: Long): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.queryTaskState(taskId)
    }

    @JvmStatic
    fun pause(taskId: Long): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.pause(taskId)
    }

    @JvmStatic
    @JvmOverloads
    fun resume(
        taskId: Long,
        progressCallback: ((UpdateProgressInfo) -> Unit)? = null
    ): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.resume(taskId, progressCallback)
    }

    @JvmStatic
    fun cancelAndClear(taskId: Long): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.cancelAndClear(taskId)
    }

    @JvmStatic
    fun cancel(taskId: Long): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.cancel(taskId)
    }

    @JvmStatic
    fun finish(taskId: Long): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.finish(taskId)
    }

    @JvmStatic
    fun queryDownloadSpeed(taskId: Long): Long {
        if (state != 2) {
            return -1100L
        }
        return GameUpdateTaskManager.queryDownloadSpeed(taskId)
    }

    @JvmStatic
    fun queryDownloadedLength(taskId: Long): Long {
        if (state != 2) {
            return -1100L
        }
        return GameUpdateTaskManager.queryDownloadedLength(taskId)
    }

    @JvmStatic
    fun queryTotalDownloadLength(taskId: Long): Long {
        if (state != 2) {
            return -1100L
        }
        return GameUpdateTaskManager.queryTotalDownloadLength(taskId)
    }

    @JvmStatic
    fun queryEstimatedDownloadLength(appCode: String, updateType: Int): Long {
        if (state != 2) {
            return -1100L
        }
        return GameUpdateTaskManager.queryEstimatedDownloadLength(appCode, updateType)
    }

    @JvmStatic
    fun setNotificationTitle(titleConfig: NotificationTitleConfig): Int {
        if (state != 2) {
            return -1100
        }
        // The config is serialized to a JSON string with Gson before it is handed to the task
        // manager.
        return GameUpdateTaskManager.setNotificationTitle(Gson().toJson(titleConfig))
    }

    /*-------------------------------------- Task History --------------------------------------*/

    @JvmStatic
    fun clearAllTask(): Int {
        if (state != 2) {
            return -1100
        }
        return GameUpdateTaskManager.clearAllTask()
    }

    @JvmStatic
    fun queryHistoryTaskList(callback: (List<GameUpdateHistoryTaskInfo>) -> Unit): Int {
        if (state != 2) {
            return -1100
        }
         // Returns 0 as soon as the query is started; the task list reaches the caller only
         // through callback.
         GameUpdateTaskManager.queryAllTask(callback)
        return 0
    }

    @JvmStatic
    fun queryRunningTaskInfo(): GameUpdateHistoryTaskInfo? {
        // Callers get null both when the SDK is not initialized and whenever the task manager
        // itself returns null.
        if (state != 2) {
            return null
        }
        return GameUpdateTaskManager.queryRunningTaskInfo()
    }

    /*-------------------------------------- Local query --------------------------------------*/

    // 游戏渠道相关信息，包括游戏渠道号、当前游戏版本号等；因为涉及到 IO 操作，建议放在异步线程中执行。
    @JvmStatic
    fun queryGameChannelInfo(
        context: Context,
        appCode: String,
        packageName: String
    ): GameChannelInfo {
        // No state check here, so this works without init. A mismatched appCode is only logged.
        // The result still has resultCode 0, with its other fields left at their defaults.
        val appCodeFromConfig = PackageUtils.getPackageMetadata(packageName, "hgUpdateAppCode", context)
        // The package's hgUpdateAppCode metadata must equal appCode exactly. With metadata "g1"
        // and an appCode of "g2", the else branch returns resultCode 0 with default fields.
        if (appCodeFromConfig == appCode) {
            // updateVersion and clientVersion come from two different PackageUtils lookups, and
            // channel and subChannel come from the hgUpdateChannel and hgUpdateSubChannel metadata
            // keys.
            return GameChannelInfo(
                resultCode = 0,
                appCode = appCodeFromConfig,
                updateVersion = PackageUtils.getLocalVersion(packageName, context),
                clientVersion = PackageUtils.getSystemLocalVersion(packageName, context),
                channel = PackageUtils.getPackageMetadata(packageName, "hgUpdateChannel", context),
                subChannel = PackageUtils.getPackageMetadata(packageName, "hgUpdateSubChannel", context)
            )
        } else {
            LogHelper.e("queryGameChannelInfo request $appCode but read $appCodeFromConfig")
            return GameChannelInfo(
                resultCode = 0
            )
        }
    }
}
