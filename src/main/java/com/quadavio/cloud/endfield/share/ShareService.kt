/*
 * Runs the share flow for one activity. While a session is active, cloud share events and
 * share-image messages are fed to a ShareMessageMatcher. Its matched results are collected on the
 * main thread and passed to the HGShare SDK. The SDK result, or a local rejection, is wrapped in
 * nested JSON and sent to the game as an OnShareResult command keyed by the event id.
 * startShareSession must run before any match is handled, and stopShareSession cancels collection
 * and clears the flag that allows only one open share at a time.
 */
package com.quadavio.cloud.endfield.share

import android.app.Activity

import com.quadavio.cloud.config.EnvironmentManager
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.di.IShareService
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.model.CloudShareEventData
import com.quadavio.cloud.core.model.CloudUploadCommand
import com.quadavio.cloud.core.model.WLShareImageData
import com.quadavio.cloud.endfield.appLogger
import com.quadavio.platform.sharesdk.HGShare
import com.quadavio.platform.sharesdk.contacts.HGShareData

import dagger.hilt.android.scopes.ActivityScoped

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 分享服务默认实现。
 *
 * 实现 core/di 的 [IShareService]，由 [ShareModule] 通过 Dagger Binds 绑定。
 */
@ActivityScoped
class ShareService @Inject constructor(
    private val activity: Activity,
    private val gameService: IGameService,
) : IShareService {

    companion object {
        private const val TAG = "ShareService"
    }

    /**
     * Both incoming message kinds feed this matcher, and its shareFlow is collected only between
     * start and stop.
     */
    private val matcher = ShareMessageMatcher(gameService)

    /**
     * Blocks a second share until the SDK share callback or stopShareSession clears it.
     */
    @Volatile
    private var isShareOpening: Boolean = false

    private var shareCollectScope: CoroutineScope? = null
    private var shareCollectJob: Job? = null

    override fun startShareSession() {
        appLogger.d(TAG, "startShareSession() activity=${activity::class.java.simpleName}")
        matcher.startMatchShareData()
        // Cancelling any earlier collector first keeps a repeated start from handling every match
        // twice.
        shareCollectJob?.cancel()
        shareCollectScope?.cancel()

        // Main.immediate runs handlers on the main thread without re-dispatching when already
        // there. SupervisorJob keeps one failing child from cancelling the scope.
        val scope = CoroutineScope(
            Dispatchers.Main.immediate + SupervisorJob()
        )
        shareCollectScope = scope
        shareCollectJob = scope.launch {
            matcher.shareFlow.collect { shareData ->
                handleMatchedShareData(shareData)
            }
        }
    }

    override fun stopShareSession() {
        appLogger.d(TAG, "stopShareSession()")
        shareCollectJob?.cancel()
        shareCollectJob = null
        shareCollectScope?.cancel()
        shareCollectScope = null
        matcher.stopMatchShareData()
        // Reset here so a share whose callback never arrives does not block the next session.
        isShareOpening = false
    }

    override fun onCloudShareEvent(model: AppCommandModel<String>) {
        appLogger.d(TAG, "onCloudShareEvent() eventId=${model.eventId}")
        val eventData = CloudShareEventData.parseFromJson(model.data)
        matcher.onReceiveCloudShareEventData(model.eventId, eventData)
    }

    override fun onCloudShareImage(model: AppCommandModel<String>) {
        appLogger.d(TAG, "onCloudShareImage()")
        val imageData = WLShareImageData.parseFromJson(model.data)
        matcher.onReceiveWLShareData(imageData)
    }

    internal fun handleMatchedShareData(shareData: ShareMessageMatcher.MatchedShareData) {
        appLogger.d(TAG, "start share data: $shareData")
        // A finishing activity cannot host the share, so the game gets UNKNOWN_ERROR (-1) as-is,
        // without translation.
        if (activity.isFinishing || activity.isDestroyed) {
            appLogger.e(TAG, "handleMatchedShareData() activity invalid")
            callbackShareResult(shareData, ShareResultTranslator.CloudShareStatus.UNKNOWN_ERROR, false)
            return
        }

        // A concurrent match is refused with SHARE_ALREADY_OPEN (2). That code is already in Cloud
        // numbering, so needTrans is false.
        if (isShareOpening) {
            callbackShareResult(shareData, ShareResultTranslator.CloudShareStatus.SHARE_ALREADY_OPEN, false)
            return
        }
        isShareOpening = true

        val data = HGShareData().apply {
            title = shareData.title
            desc = shareData.desc
            // Empty extraData leaves customData unset, and malformed JSON makes jsonToMap return
            // null.
            if (shareData.extraData.isNotEmpty()) {
                customData = jsonToMap(shareData.extraData)
            }
            imgPath = shareData.cachePath
        }

        // The SDK is initialised before every share with the current environment name. The init
        // code is only logged, and the share proceeds regardless of it.
        HGShare.getInstance().initSDKV2(
            activity,
            EnvironmentManager.getAppConfigEnvName(RuntimeConfigManager.getEnvironment())
        ) { code ->
            appLogger.d(TAG, "hgsharesdk init callback: $code")
            HGShare.getInstance()
                .shareImgWithApi(activity, shareData.channel, data) { status, errorCode ->
                    isShareOpening = false
                    appLogger.d(TAG, "hgsharesdk share callback: {status: $status, errorCode: $errorCode}")
                    callbackShareResult(shareData, status)
                }
        }
    }

    private fun callbackShareResult(
        shareData: ShareMessageMatcher.MatchedShareData,
        status: Int,
        needTrans: Boolean = true,
    ) {
        val command = CloudUploadCommand.OnShareResult.key
        val eventId = shareData.eventId
        val callbackModel = JSONObject().apply {
            // The outer code 8 and the inner 0/2 come from this payload. SDK status 3 gives inner
            // code 2 with errorCode 4. Status 0 gives inner code 0, and since org.json's put with
            // null removes the key, the inner msg is left out.
            put("code", 8)
            put(
                "msg",
                JSONObject().apply {
                    put("code", if (status == 0) 0 else 2)
                    put(
                        "msg",
                        if (status == 0) null
                        else JSONObject().apply {
                            put(
                                "errorCode",
                                if (needTrans) ShareResultTranslator.transShareStatus(status) else status
                            )
                        }
                    )
                }
            )
        }
        // The matched event id goes along so the game can pair this result with its request.
        gameService.sendMessageToGame(command, false, eventId, callbackModel)
    }

    /**
     * 将JSON字符串转换为Map<String, Object>
     */
    private fun jsonToMap(jsonStr: String): Map<String, Any>? {
        // Any parse failure is logged and returns null.
        try {
            val result: MutableMap<String, Any> = HashMap()
            val json = JSONObject(jsonStr)
            val keys = json.keys()
            var key: String
            var value: Any?
            while (keys.hasNext()) {
                key = keys.next() as String
                value = json.get(key)
                // For a present key, JSONObject.get returns JSONObject.NULL rather than Java null,
                // so the cast holds. Nested objects and arrays stay as JSONObject and JSONArray
                // values.
                result.put(key, value as Any)
            }
            return result
        } catch (e: Exception) {
            appLogger.e(TAG, "jsonToMap exception: ${e.stackTraceToString()}")
            return null
        }
    }
}
