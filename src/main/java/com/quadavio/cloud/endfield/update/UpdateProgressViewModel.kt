/*
 * Turns the update task's progress callbacks into LiveData events for the update screen, and
 * starts the system installer for the downloaded APK. onUpdateProgress dispatches on taskStatus.
 * Progress codes go to updateProgress. The finish code reports an event, calls
 * PackageUpdateManager.finishUpdate and raises installDialog. Error codes raise errorDialog, whose
 * confirm action either signals restartUpdate or retries through tryResumeUpdate. install()
 * prevents overlapping runs with an AtomicBoolean and runs startInstall on an IO thread, which
 * hands the cached APK file to the installer through a FileProvider URI. The download-start event
 * is sent once until resetDownloadStartSession clears its flag.
 */
package com.quadavio.cloud.endfield.update

import android.content.Intent
import androidx.core.content.FileProvider
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.endfield.appLogger
import com.quadavio.gameupdate.model.UpdateProgressInfo
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

/**
 * 版本更新进度ViewModel
 * 负责监听下载进度并处理更新流程
 */
class UpdateProgressViewModel @Inject constructor(
    private val eventLogService: IEventLogService,
) : BaseViewModel() {

    companion object {
        private const val TAG = "UpdateProgressViewModel"
    }

    /** 是否已上报过 cloudgame_launch_mainproc_download_start */
    private var downloadStartReported = false

    /** 重置下载开始上报标志（按需调用） */
    fun resetDownloadStartSession() {
        // After this, the next callback with a positive total length reports the download-start
        // event again.
        downloadStartReported = false
    }

    // 更新进度
    val updateProgress = SafeLiveData<UpdateProgressInfo>()

    // 错误对话框
    val errorDialog = SafeLiveData<CommonDialogInfo>()

    // 安装对话框
    val installDialog = SafeLiveData<Boolean>()

    // 重启更新
    val restartUpdate = SafeLiveData<Boolean>()

    /** 避免连续两次 install() 并发安装 */
    private val installing = AtomicBoolean(false)

    /**
     * 处理更新进度回调
     */
    fun onUpdateProgress(progress: UpdateProgressInfo) {
        // 首次收到含有效总长度的下载进度：视为开始下载
        if (!downloadStartReported) {
            // A missing downloadProgress counts as 0, so early callbacks with no known size (for
            // example totalLength 0) leave the flag false and report nothing.
            val total = progress.downloadProgress?.totalLength ?: 0L
            if (total > 0L) {
                // Only the first callback with a positive total sets the flag, so later callbacks
                // skip this whole block.
                downloadStartReported = true
                eventLogService.event(
                    "cloudgame_launch_mainproc_download_start",
                    hashMapOf("package_size" to total),
                )
            }
        }

        when {
            // 任务状态为负：弹出错误，确认后重新开始更新
            progress.taskStatus < 0 -> {
                // Negative statuses are checked first, so they never reach the specific codes
                // below; their confirm action only signals restartUpdate and does not resume.
                errorDialog.updateLiveData(
                    CommonDialogInfo(
                        title = UiUtils.getStringFormat(
                            R.string.version_update_unknown_error,
                            progress.taskStatus
                        ),
                        rightBtnAction = {
                            restartUpdate.updateLiveData(true)
                        },
                    )
                )
            }

            // 推送进度
            progress.taskStatus == 2100 || progress.taskStatus == 2102 ->
                updateProgress.postValue(progress)
            // 下载完成
            progress.taskStatus == 2105 -> {
                // 上报下载完成事件
                val size = progress.downloadProgress?.totalLength ?: 0L
                // The size falls back to 0 when downloadProgress is null, so the finish event is
                // still sent in that case.
                eventLogService.event(
                    "cloudgame_launch_mainproc_download_finish",
                    hashMapOf("package_size" to size),
                )

                // The task is finalized before the final progress is posted and before the install
                // prompt is raised.
                PackageUpdateManager.finishUpdate()
                // 下载完成
                progress.downloadProgress?.let {
                    // The chain posts only when downloadProgress is non-null; the copy keeps the
                    // same totalLength.
                    it.copy(
                        totalLength = it.totalLength,
                    )
                }?.let {
                    progress.copy(
                        downloadProgress = it
                    )
                }?.let {
                    updateProgress.postValue(it)
                }
                // The install prompt is raised even when no final progress was posted.
                installDialog.updateLiveData(true)
            }
            // 尝试允许移动网络下载后恢复更新
            progress.taskStatus == 2103 -> {
                // The result is only logged; the resume is attempted whatever it returns.
                val result = PackageUpdateManager.enableMobileData()
                appLogger.d(TAG, "enableMobileData result: $result")
                tryResumeUpdate()
            }
            // 其他错误码：弹出未知错误，确认后尝试恢复更新
            progress.taskStatus == 2200 || progress.taskStatus == 2201 || progress.taskStatus == 2202 ||
                    progress.taskStatus == 2204 || progress.taskStatus == 2207 || progress.taskStatus == 2208 ||
                    progress.taskStatus == 2209 || progress.taskStatus == 2210 ->
                errorDialog.updateLiveData(
                    CommonDialogInfo(
                        title = UiUtils.getStringFormat(
                            R.string.version_update_unknown_error,
                            progress.taskStatus
                        ),
                        rightBtnAction = {
                            tryResumeUpdate()
                        },
                    )
                )
            // 存储空间不足（2203）
            progress.taskStatus == 2203 ->
                errorDialog.updateLiveData(
                    CommonDialogInfo(
                        title = UiUtils.getString(R.string.version_update_storage_less),
                        rightBtnAction = {
                            tryResumeUpdate()
                        },
                    )
                )
            // 网络异常弹窗（2205, 2206）
            progress.taskStatus == 2205 || progress.taskStatus == 2206 ->
                errorDialog.updateLiveData(
                    CommonDialogInfo(
                        title = UiUtils.getString(R.string.version_update_net_error),
                        rightBtnAction = {
                            tryResumeUpdate()
                        },
                    )
                )
        }
    }

    /**
     * 尝试恢复更新，resumeUpdate返回错误码小于0时弹框
     */
    private fun tryResumeUpdate(){
        // A result of 0 or more shows nothing. A negative result shows an error whose confirm
        // action calls this method again, so the user can retry any number of times.
        val result = PackageUpdateManager.resumeUpdate()
        if (result < 0) {
            errorDialog.updateLiveData(
                CommonDialogInfo(
                    title = UiUtils.getStringFormat(
                        R.string.version_update_unknown_error,
                        result
                    ),
                    rightBtnAction = {
                        tryResumeUpdate()
                    },
                )
            )
        }
    }

    /**
     * 开始安装流程。
     * - 用 AtomicBoolean 避免流程并发重复执行；
     * - 放到 IO 线程执行。
     */
    fun install() {
        // compareAndSet switches false to true atomically, so a second call made while an install
        // runs sees true and returns without doing anything.
        if (!installing.compareAndSet(false, true)) {
            appLogger.i("install", "install already running, ignore duplicated click")
            return
        }
        ThreadUtil.executeOnIo {
            try {
                startInstall()
            } finally {
                // The flag is reset in finally, so a later call can install again even if
                // startInstall ends abruptly.
                installing.set(false)
            }
        }
    }

    /**
     * 进行安装
     * 使用新版本安装方式（FileProvider）
     */
    private fun startInstall() {
        try {
            val app = ContextHolder.getApplication()
            val cacheApk = File(PackageUpdateManager.apkCachePath)
            // A missing cached file is only logged; no dialog is shown to the user.
            if (cacheApk.exists()) {
                appLogger.i("install", "new android install way")
                val intent = Intent(Intent.ACTION_VIEW)
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // This flag grants the installer read access to the content URI; without it, the
                // installer cannot open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority "<packageName>.apkprovider" must match a declared FileProvider
                // whose paths include the file. Otherwise getUriForFile throws
                // IllegalArgumentException, which is caught below.
                intent.setDataAndType(
                    FileProvider.getUriForFile(
                        app,
                        "${app.packageName}.apkprovider",
                        cacheApk
                    ),
                    "application/vnd.android.package-archive"
                )
                app.startActivity(intent)
            } else {
                appLogger.e("install", "cacheApk [${PackageUpdateManager.apkCachePath}] not exists")
            }
        } catch (e: Exception) {
            // Any failure here, including a failure to start the installer, is only logged and
            // never reaches the UI.
            appLogger.e("install", "install exception: ${e.stackTraceToString()}")
        }
    }
}
