/*
 * Contract an update task is driven through. Control calls such as download, pause, resume, cancel
 * and mobile-data switching mostly return Int result codes, while progress reaches the caller
 * through the listener set by setProgressListener.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.model.DownloadFileInfo

/**
 * 更新策略，有全量包更新和补丁合并更新两种实现
 */
interface IUpdateStrategy {

    fun pause(): Int
    fun resumeDownload(): Int
    fun resumeLocalAction(): Int
    fun setResumeDownloadId(downloadId: Long)
    fun cancel(clear: Boolean): Int

    fun update(context: Context): Int
    fun disEnableMobileData(): Int
    fun enableMobileData(): Int
    fun getTaskInfo(): String
    fun getTaskState(): Int
    val downloadFileInfo: DownloadFileInfo
    fun getUpdateTypeName(): String
    fun hasDownloadRecord(): Boolean
    fun setProgressListener(listener: UpdateTaskProgressListener)
}
