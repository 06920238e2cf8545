/*
 * Pairs two separate share notices by image file name: a cloud share event that carries an image
 * path, and a WL notice saying the image is ready. Once both have arrived it emits one combined
 * MatchedShareData on shareFlow. Callers push data into private shared flows, and collectors on an
 * IO scope handle each item under one mutex, so only one handler at a time touches the two pending
 * lists and the timer map. A cloud event with no WL partner waits ten seconds, and then a failure
 * message goes back to the game. startMatchShareData must run first, because the receive methods
 * launch on the work scope and drop their data while it is null.
 */
package com.quadavio.cloud.endfield.share

import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.model.CloudEventKey
import com.quadavio.cloud.core.model.CloudShareEventData
import com.quadavio.cloud.core.model.CloudUploadCommand
import com.quadavio.cloud.core.model.WLShareImageData
import com.quadavio.cloud.endfield.appLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class ShareMessageMatcher(
    private val gameService: IGameService
) {

    // 保护待匹配队列及倒计时任务表
    private val mutex = Mutex()
    companion object {
        private const val TAG = "ShareMessageMatcher"
        // Time in milliseconds that a cloud event waits for its WL image: 10 * 1000 = 10000 ms.
        private const val EVENT_TIMEOUT = 10 * 1000L
        // Every cloud image name gets this prefix, so a WL item can match only if its fileName
        // starts with the same prefix.
        private val SHARE_FILE_PREFIX = CloudEventKey.CloudShareEvent.key + "_"
    }

    // 外部cache文件夹路径
    private var wlShareMovePath: String = ""

    /**
     * Event id, channel, title, desc and extraData come from the cloud event, and cachePath is
     * where the WL image lies.
     */
    data class MatchedShareData(
        val eventId: Int,
        val channel: Int,
        val cachePath: String,
        val title: String,
        val desc: String,
        val extraData: String,
    )

    /**
     * These flows have no replay or buffer, so an emit suspends until the collectors take the
     * item, and an item emitted with no collector is lost.
     */
    private val _wlShareImgFlow = MutableSharedFlow<WLShareImageData>()
    private val _cloudShareImgFlow = MutableSharedFlow<Pair<Int, CloudShareEventData>>()
    private val _matchedFlow = MutableSharedFlow<MatchedShareData>()
    val shareFlow = _matchedFlow.asSharedFlow()
    private val _timeoutFlow = MutableSharedFlow<Int>()

    /**
     * Keyed by event id, it holds the timeout job of each cloud event that waits in
     * pendingMatchCloudEventData.
     */
    private val countDownJobMap: HashMap<Int, Job> = HashMap()
    private val pendingMatchWLData = ArrayList<WLShareImageData>()
    private val pendingMatchCloudEventData = ArrayList<Pair<Int, CloudShareEventData>>()

    private var workScope: CoroutineScope? = null

    fun startMatchShareData() {
        // Repeat calls are ignored while a scope exists, and SupervisorJob keeps one failing
        // collector from cancelling the others.
        if (workScope != null) {
            appLogger.d(TAG, "already startMatchShareData")
            return
        }

        workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        appLogger.d(TAG, "startMatchShareData")

        // wlShareMovePath is set, and its folder created, only when the external cache directory
        // is available.
        ContextHolder.application.externalCacheDir?.absolutePath?.let {
            wlShareMovePath = it + "/cloud_share"

            val dirFile = File(wlShareMovePath)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
        }

        workScope?.launch {
            _wlShareImgFlow.collect {
                mutex.withLock {
                    handleWLShareData(it)
                }
            }
        }
        workScope?.launch {
            _cloudShareImgFlow.collect {
                mutex.withLock {
                    handleCloudShareEventData(it)
                }
            }
        }

        // This collector takes no mutex, since handleTimeoutData only sends a message to the game.
        workScope?.launch {
            _timeoutFlow.collect {
                handleTimeoutData(it)
            }
        }
    }

    fun stopMatchShareData() {
        appLogger.d(TAG, "stopMatchShareData")
        // Clearing workScope first makes later receive calls drop their data and makes a second
        // stop call return here.
        val curScope = workScope ?: return
        workScope = null
        curScope.coroutineContext.cancelChildren()
        // cancelChildren leaves the parent job active, so this cleanup can still launch here, and
        // the final cancel() then ends the scope itself.
        curScope.launch {
            mutex.withLock {
                pendingMatchWLData.clear()
                pendingMatchCloudEventData.clear()
                countDownJobMap.clear()
            }
            // 停止时清理一次文件夹，并退出线程
            val dirFile = File(wlShareMovePath)
            if (dirFile.exists()) {
                dirFile.deleteRecursively()
            }
            curScope.cancel()
        }
    }

    /**
     * A null event or an empty path reports failure at once instead of waiting for the timeout.
     */
    fun onReceiveCloudShareEventData(eventId: Int, eventData: CloudShareEventData?) {
        if (eventData == null || eventData.imgPath.isEmpty()) {
            appLogger.e(TAG, "receive cloud eventId $eventId data invalid")
            callbackShareFail(eventId)
            return
        }

        // Only the last path segment is kept, for either separator: "a/b\\c.png" splits on '/' to
        // "b\\c.png", then on '\\' to "c.png", and gets the prefix in front.
        val fileName = SHARE_FILE_PREFIX +
            eventData.imgPath.split('/').last().split('\\').last()
        if (fileName.isEmpty()) {
            appLogger.e(TAG, "receive cloud eventId $eventId fileName invalid")
            callbackShareFail(eventId)
            return
        }

        // imgPath is replaced by the prefixed name, so both handlers compare it directly with the
        // WL fileName.
        workScope?.launch {
            _cloudShareImgFlow.emit(eventId to eventData.copy(imgPath = fileName))
        }
    }

    fun onReceiveWLShareData(data: WLShareImageData?) {
        if (data == null || data.cachePath.isEmpty() || data.fileName.isEmpty()) {
            appLogger.e(TAG, "receive wldata $data invalid")
            return
        }

        // WL items with a nonzero errorCode are dropped without a message, so a cloud event that
        // waits for one ends through its timeout.
        if (data.errorCode == 0) {
            workScope?.launch {
                val fileInExternalCache = moveWlFile2ExternalCache(data)
                _wlShareImgFlow.emit(fileInExternalCache)
            }
        }
    }

    // 图片不在外部cache时拷贝到外部cache目录，失败时返回原数据
    private fun moveWlFile2ExternalCache(data: WLShareImageData) : WLShareImageData {
        try {
            ContextHolder.application.externalCacheDir?.absolutePath?.let {
                // A file already under the external cache is kept in place; any other is copied
                // into wlShareMovePath under its fileName. copyTo throws if the target exists, and
                // then the original data is returned.
                if (!data.cachePath.contains(it)) {
                    val cachePathFile = File(data.cachePath)
                    if (cachePathFile.exists()) {
                        val newPath = wlShareMovePath + "/" + data.fileName
                        appLogger.d(TAG, "START MOVE")
                        cachePathFile.copyTo(File(newPath))
                        appLogger.d(TAG, "END MOVE")
                        return data.copy(cachePath = newPath)
                    }
                }
            }
        } catch (e: Throwable) {
            appLogger.e(TAG, "moveWlFile2ExternalCache exception: ${e.stackTraceToString()}")
        }
        return data
    }

    // 传递过来的WLShareData已尝试从内部cache拷贝到外部cache
    private suspend fun handleWLShareData(wlData: WLShareImageData) {
        appLogger.d(TAG, "receive wl data: $wlData")

        // The match is the first pending cloud event whose prefixed imgPath equals the WL
        // fileName; a WL item with no match waits in pendingMatchWLData with no timeout.
        val matchedPair = pendingMatchCloudEventData.firstOrNull { wlData.fileName == it.second.imgPath }
        if (matchedPair == null) {
            appLogger.d(TAG, "not find matched: $wlData")
            pendingMatchWLData.add(wlData)
            return
        }

        // Cancelling the countdown keeps the matched event from later getting a timeout failure.
        countDownJobMap[matchedPair.first]?.cancel()
        val matchedData = MatchedShareData(
            matchedPair.first,
            matchedPair.second.channel,
            wlData.cachePath,
            matchedPair.second.title,
            matchedPair.second.desc,
            matchedPair.second.extraData,
        )
        // The emit runs under the mutex, so a slow shareFlow collector holds up both handlers.
        _matchedFlow.emit(matchedData)
        pendingMatchCloudEventData.remove(matchedPair)
    }

    private suspend fun handleCloudShareEventData(cloudDataPair: Pair<Int, CloudShareEventData>) {
        val cloudData = cloudDataPair.second
        appLogger.d(TAG, "receive cloud data: $cloudData")
        val fileName = cloudData.imgPath

        val wlData = pendingMatchWLData.firstOrNull { it.fileName == fileName }
        if (wlData == null) {
            appLogger.d(TAG, "wait wlData: $cloudData")
            workScope?.let {
                // For example, if event 5 arrives at 0 ms and no WL image comes by 10000 ms, this
                // job removes it from the list and emits 5 on _timeoutFlow, which sends the
                // failure. The contains check skips this if a match already removed it.
                val countJob = it.launch {
                    delay(EVENT_TIMEOUT)
                    mutex.withLock {
                        if (pendingMatchCloudEventData.contains(cloudDataPair)) {
                            pendingMatchCloudEventData.remove(cloudDataPair)
                            _timeoutFlow.emit(cloudDataPair.first)
                        }
                        countDownJobMap.remove(cloudDataPair.first)
                    }
                }
                countDownJobMap[cloudDataPair.first] = countJob
                // The new pair equals cloudDataPair by value, so the timeout job's contains and
                // remove still find it.
                pendingMatchCloudEventData.add(cloudDataPair.first to cloudData)
            }
            return
        }

        val matchedData = MatchedShareData(
            cloudDataPair.first,
            cloudData.channel,
            wlData.cachePath,
            cloudData.title,
            cloudData.desc,
            cloudData.extraData,
        )
        _matchedFlow.emit(matchedData)
        pendingMatchWLData.remove(wlData)
    }

    private fun handleTimeoutData(eventId: Int) {
        appLogger.d(TAG, "cloud event wait time out $eventId")
        callbackShareFail(eventId)
    }

    private fun callbackShareFail(eventId: Int) {
        val eventKey = CloudUploadCommand.OnShareResult.key

        val shareCode = 8
        // The inner object carries the error code, the outer one the share code, and the message
        // is sent for the given eventId.
        val result = JSONObject().apply {
            put("code", 2)
            put("msg", JSONObject().apply {
                put("errorCode", ShareResultTranslator.CloudShareStatus.UNKNOWN_ERROR)
            })
        }
        val jsonObject = JSONObject().apply {
            put("code", shareCode)
            put("msg", result)
        }
        gameService.sendMessageToGame(eventKey, false, eventId, jsonObject)
    }
}
