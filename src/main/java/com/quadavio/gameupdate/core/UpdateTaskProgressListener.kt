/*
 * Callbacks a task uses to report errors, progress and analytics events; onTrack has an empty
 * default so implementers may skip it, and onError defaults to the download stage.
 */
package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.GameUpdateConst
import com.quadavio.gameupdate.model.DownloadProgressInfo

interface UpdateTaskProgressListener {

    /**
     * 更新错误回调
     */
    fun onError(code: Int, msg: String? = null,
                stage: GameUpdateConst.UpdateStage = GameUpdateConst.UpdateStage.DOWNLOAD_STAGE)

    /**
     * 进度改变回调
     */
    fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo? = null)

    /**
     * 打点回调
     */
    fun onTrack(eventName: String, property: HashMap<String, Any>) {

    }
}
