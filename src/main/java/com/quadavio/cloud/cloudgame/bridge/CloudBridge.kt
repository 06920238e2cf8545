/*
 * Adapts the cloud game SDK's callbacks into app events and replies to the game. Messages keyed by
 * the game arrive in onGameDataWithKey, are parsed into a CloudCommandModel and are routed by key,
 * mostly to the CloudEventDispatcher. Numeric info codes arrive in startGameInfo and go to private
 * handlers that parse their JSON or raw-string payloads. Replies go back through
 * HGCloudGameSdk.INSTANCE.sendMessageToGame and echo the request's eventId so the game can match
 * them. Launch info is assembled in one builder that serves both the game's explicit request and
 * the pipeline-connected push. Two instance fields, hasShownNetInfo and lastInputMessageTime, hold
 * state across callbacks.
 */
package com.quadavio.cloud.cloudgame.bridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.quadavio.cloud.cloudgame.BitrateHelper
import com.quadavio.cloud.cloudgame.GameSettingHelper
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.cloudgame.base.ICloudSdkCallback
import com.quadavio.cloud.cloudgame.enums.BitrateLevelEnum
import com.quadavio.cloud.cloudgame.event.CloudCommand
import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher
import com.quadavio.cloud.cloudgame.event.CloudNotice
import com.quadavio.cloud.cloudgame.event.CloudState
import com.quadavio.cloud.cloudgame.gamepad.GameVibrationManager
import com.quadavio.cloud.cloudgame.gamepad.GamepadManager
import com.quadavio.cloud.cloudgame.model.GameResolutionMessage
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.cloudgame.utils.ResolutionUtil
import com.quadavio.cloud.cloudgame.view.PlayGameEvent
import com.quadavio.cloud.cloudgame.view.PlayGameEventBridge
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.model.CloudCallResultCode
import com.quadavio.cloud.core.model.CloudCommandModel
import com.quadavio.cloud.core.model.CloudEventKey
import com.quadavio.cloud.core.model.CloudGlobalEvent
import com.quadavio.cloud.core.model.CloudUploadCommand
import com.quadavio.cloud.core.model.GameReconnectModel
import com.quadavio.cloud.core.tools.DeviceUtils
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.coreui.utils.SafeAreaManager
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements ICloudSdkCallback, so the SDK drives every method here. The injected collaborators
 * receive the results: the dispatcher gets UI and app-service events, and the gamepad, vibration
 * and statistics helpers get their specific callbacks.
 */
class CloudBridge @Inject constructor(
    private val dispatcher: CloudEventDispatcher,
    /** 登录服务，提供拉起信息中的登录信息 */
    private val loginService: ILoginService,
    /** 事件日志服务，用于埋点与异常上报 */
    private val eventLogService: IEventLogService,
    /** 手柄状态管理器 */
    private val gamepadManager: GamepadManager,
    /** 游戏震动管理器 */
    private val gameVibrationManager: GameVibrationManager,
    /** 游戏运行期统计采样 */
    private val gameStatisticsHelper: GameStatisticsHelper
) : ICloudSdkCallback {

    companion object {
        private const val TAG = "CloudBridge"
        private const val STAT_INFO_TIME_DIVIDE = 1L
        /**
         * Limits of a 1920x1080 stream. isSuperBitrateLevel treats a server resolution that is
         * strictly wider than 1920 or strictly taller than 1080 as the 1080P+ bitrate tier.
         */
        private const val BITRATE_GEAR_WIDTH_THRESHOLD = 1920
        private const val BITRATE_GEAR_HEIGHT_THRESHOLD = 1080
    }

    override fun onGameData(data: ByteArray?) {
        cloudGameLogger.d(TAG, "onGameDataWithKey: data length=${data?.size})")
        data ?: return
        val str = String(data)
        cloudGameLogger.d(TAG, "onGameDataWithKey: data string=${str})")

    }

    /**
     * Set once the "network not stable" toast has been shown. No code here clears it, so the toast
     * appears at most once per CloudBridge instance.
     */
    private var hasShownNetInfo = false

    // 保存处理键盘弹出逻辑的最后时间戳
    private var lastInputMessageTime = 0L

    // 300毫秒处理一次 避免短时间内的重复处理
    private val interval = 300L

    /**
     * Entry point for keyed game messages. It rejects a null or empty key or null bytes, decodes
     * and parses the payload, records the downstream pipeline event, then routes by key. Keys with
     * no branch are answered with COMMAND_NOT_SUPPORTED.
     */
    override fun onGameDataWithKey(key: String?, dataByte: ByteArray?) {
        if (key.isNullOrEmpty() || dataByte == null) {
            cloudGameLogger.e(TAG, "onGameDataWithKey: key or data is null, key=${key}")
            return
        }
        // Decodes with the platform default charset, which is UTF-8 on Android.
        val str = String(dataByte)
        cloudGameLogger.d(TAG, "onGameDataWithKey: key=${key}, data=${str}")
        // The model is parsed before the key is checked, so even an unsupported key gets an
        // eventId to reply with. If the JSON is malformed, the fallback model carries an empty
        // data string.
        val commandModel = parseCloudMessage(str)
        // 管线下行埋点
        PlayGameEvent.trackPipelineDownstream(
            eventLogService,
            commandModel,
            PlayGameEventBridge.sessionId()
        )
        // Most branches only wrap the parsed model in an AppServiceEvent or GameUIEvent under a
        // matching key and leave the handling to dispatcher subscribers. RequestLaunchInfo,
        // GetSafeArea and the gamepad keys are answered directly here.
        when (key) {
            CloudGameCall.RequestLaunchInfo.value -> {
                onRequestLaunchInfo(commandModel)
            }

            // CloudGameCall 处理
            CloudGameCall.RequestLogin.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.CloudLogin, commandModel))
            }

            CloudGameCall.RequestPay.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.CloudPay, commandModel))
            }

            CloudGameCall.ShowUserCenter.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.ShowUserCenter, commandModel))
            }

            CloudGameCall.SubmitGameData.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.SubmitGameData, commandModel))
            }
            CloudGameCall.OpenCustomService.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.OpenCustomService, commandModel))
            }
            CloudGameCall.OpenGameProtocol.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.OpenGameProtocol, commandModel))
            }
            CloudGameCall.GetUnreadMessageCount.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.GetUnreadMessageCount, commandModel))
            }

            CloudGameCall.SetU8Token.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.SetU8Token, commandModel))
            }

            // Cloud Event 处理
            CloudGameCall.CloudBulletinEvent.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.CloudBulletinEvent, commandModel))
            }
            CloudGameCall.CloudWebPortalEvent.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.CloudWebPortalEvent, commandModel))
            }
            CloudGameCall.CloudBrowserEvent.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.CloudBrowserEvent, commandModel))
            }
            CloudGameCall.OpenWebview.value -> {
                dispatcher.dispatch( CloudCommand.AppServiceEvent(CloudEventKey.OpenWebview, commandModel))
            }
            CloudGameCall.OpenExternalBrowser.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.OpenExternalBrowser, commandModel))
            }
            CloudGameCall.OpenKeyboard.value -> {
                // This game-command path forwards the model as is and has no throttle. The
                // WLMessageCode ON_INPUT_FOCUS path in openInputDialog dispatches the same key,
                // but throttled and with its own wrapped payload.
                dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.OpenKeyboard, commandModel))
            }
            CloudGameCall.CloseKeyboard.value -> {
                dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.CloseKeyboard, commandModel))
            }
            CloudGameCall.GAME_KICK_OUT_USER.value -> {
                // 游戏踢出用户
                dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.GAME_KICK_OUT_USER, commandModel))
            }
            CloudGameCall.CloudShareEvent.value -> {
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.CloudShareEvent, commandModel))
            }
            CloudGameCall.SendEventLog.value -> {
                dispatcher.dispatch(CloudCommand.CloudEventLog(CloudEventKey.CloudEventLogEvent, commandModel))
            }

            CloudGameCall.GetSafeArea.value -> {
                getSafeArea(commandModel)
            }

            // Both keys get the same reply from gamepadManager, keyed by the request's eventId.
            CloudGameCall.GetGamepad.value,
            CloudGameCall.GamepadChange.value -> {
                gamepadManager.replyOnGetGamepad(commandModel.eventId)
            }

            CloudGameCall.SetLanguage.value -> {
                // 设置SDK语言使用
                dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.SetLanguage, commandModel))
            }

            CloudGameCall.SensorSwitch.value -> {
                dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.SensorSwitch, commandModel))
            }

            else -> {
                cloudGameLogger.e(TAG, "onGameDataWithKey(): key not support, key=${key}")
                // Reuses the incoming key and eventId so the game can match this failure to its
                // request. The payload is an empty JSON object.
                HGCloudGameSdk.INSTANCE.sendMessageToGame(
                    key,
                    false,
                    commandModel.eventId,
                    JSONObject(),
                    CloudCallResultCode.COMMAND_NOT_SUPPORTED
                )
            }
        }
    }


    /**
     * 解析云游戏事件消息
     */
    private fun parseCloudMessage(data: String): CloudCommandModel {
        // optInt and optString return 0 and "" for absent fields, so a valid JSON object with
        // missing fields still yields a model. Only a parse or construction failure reaches the
        // catch, which reports the exception and returns a model with empty data.
        return try {
            val json = JSONObject(data)
            CloudCommandModel(
                eventId = json.optInt("eventId"),
                key = json.optString("key"),
                data = json.optString("data"),
                cloudLaunchId = json.optString("cloudLaunchId")
            )
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "parseCloudMessage: error=${e.message}")
            eventLogService.reportBusinessException(e)
            CloudCommandModel(data = "")
        }
    }

    /**
     * Null message and businessCode become "" before GameError is dispatched, so subscribers
     * always receive non-null strings.
     */
    override fun startGameError(code: Int, businessCode: String?, message: String?) {
        cloudGameLogger.e(TAG, "startGameError: code=${code}, msg=${message}")

        PlayGameEvent.trackWelinkSdkCallback(
            eventLogService,
            code,
            message,
            PlayGameEventBridge.sessionId()
        )

        dispatcher.dispatch(CloudNotice.GameError(code, message ?: "", businessCode ?: ""))
    }

    override fun startGameInfo(code: Int, message: String?) {
        cloudGameLogger.d(TAG, "startGameInfo: code=${code}, msg=${message}")
        PlayGameEvent.trackWelinkSdkCallback(
            eventLogService,
            code,
            message,
            PlayGameEventBridge.sessionId()
        )
        // Codes with no branch are only logged and tracked above. Nothing is dispatched for them.
        when (code) {
            WLMessageCode.LONG_TIME_NO_OPTION.value -> {
                processLongTimeNoOption(message)
            }
            WLMessageCode.ON_INPUT_FOCUS.value -> {
                openInputDialog(message)
            }
            WLMessageCode.ON_RECEIVE_IMAGE.value -> {
                // 收到图片回调
                onReceiveImage(message)
            }
            // 复制到系统剪切板
            WLMessageCode.COPY_TO_CLIPBOARD.value -> {
                copyToClipboard(message)
            }
            WLMessageCode.SDK_NET_INFO.value -> {
                onSdkNetInfo(message)
            }
            WLMessageCode.OPEN_BROWSER.value -> {
                openExternalBrowser(message)
            }
            WLMessageCode.CLOUD_GAME_RESTART.value -> {
                onCloudGameRestart(message)
            }
            WLMessageCode.ON_GAME_RECONNECT.value -> {
                onGameReconnect()
            }
            WLMessageCode.ON_GAME_RECONNECT_FINISHED.value -> {
                onGameReconnectFinish()
            }
            WLMessageCode.ON_FRAME_DROP.value -> {
                onFrameDropped()
            }
            WLMessageCode.ON_CLIENT_RESOLUTION_CHANGED.value -> {
                onClientResolutionChanged(message)
            }
            WLMessageCode.PIPE_STATE_CHANTED.value -> {
                // 管线状态改变
                onPipeStateChanged(message)
            }
            WLMessageCode.ON_PRE_OPEN.value -> {
                // 管线预打开
                onPreOpen(message)
            }
            WLMessageCode.ENABLE_SUPER_RESOLUTION.value -> {
                //超分
                enableSuperResolution(message)
            }
            WLMessageCode.ON_SERVER_RESOLUTION_CHANGED.value -> {
                // 服务端分辨率变化
                onServerResolutionChanged(message)
            }

            WLMessageCode.ON_GAMEPAD_CHANGE.value -> {
                // 响应游戏内是否支持手柄变化事件
                gamepadManager.onWeLinkGamepadChange(message)
            }
        }
    }


    /**
     * 处理长时间无操作事件。解析传入的JSON消息，提取无操作总时间和无操作时间。
     * 计算差值，并连同活动状态一起分发 LongTimeNoOption 事件。
     *
     * 参数：
     * - message: 包含无操作总时间、无操作时间和活动状态的JSON字符串消息。
     *
     * 注意：此函数不返回任何值。
     */
    private fun processLongTimeNoOption(message: String?) {
        // A null or empty message is ignored without any dispatch. A parse error is logged and
        // reported.
        if (!message.isNullOrEmpty()) {
            try {
                val json = JSONObject(message)
                // 无操作总时间
                val noInputTotal = json.optInt("noInputTotal", 0)
                // 无操作时间
                val noInputTime = json.optInt("noInputTime", 0)
                // 无操作状态
                val active = json.optBoolean("active")
                // 实际间隔
                val delta = noInputTotal - noInputTime
                // A missing number defaults to 0 and a missing "active" to false. For example,
                // noInputTotal=300 and noInputTime=240 dispatch {"active":…, "delta":60}.
                val data = JSONObject().apply {
                    put("active", active)
                    put("delta", delta)
                }
                dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.LongTimeNoOption, data))

            } catch (e: Exception) {
                cloudGameLogger.e(TAG, "processLongTimeNoOption() e=${e}")
                eventLogService.reportBusinessException(e)
            }
        }
    }

    // 展现键盘
    private fun openInputDialog(message: String?) {
        // 处理用户本地退出键盘后，此时又有多余的输入事件上传
        val currentTimeMillis = System.currentTimeMillis()
        // Focus events within 300 ms of the last dispatched keyboard open are dropped. For
        // example, a dispatch at t=1000 means t=1200 is dropped (200 ≤ 300) and t=1301 is
        // dispatched (301 > 300). The first event always passes because lastInputMessageTime
        // starts at 0.
        if (currentTimeMillis - lastInputMessageTime > interval) {
            // With Android's JSONObject, put with a null value removes the key, so a null message
            // yields "{}" as data.
            val json = JSONObject().apply {
                put("content", message)
            }
            dispatcher.dispatch(
                CloudCommand.GameUIEvent(
                    GameUIEventKey.OpenKeyboard,
                    CloudCommandModel(eventId = 0, key = GameUIEventKey.OpenKeyboard.key, data = json.toString())
                )
            )
            // Only dispatched events move the window. Dropped ones do not extend it.
            lastInputMessageTime = currentTimeMillis
        }
    }

    /**
     * 处理接收到的图片消息
     *
     * @param message 包含图片信息的消息字符串
     */
    private fun onReceiveImage(message: String?) {
        // 图片数据为空检查
        if (TextUtils.isEmpty(message)) {
            cloudGameLogger.e(TAG, "onReceiveImage() message is null")
            return
        }
        // Forwarded as a CloudShareImage app event with eventId 0 because it did not come from a
        // game request. The empty check above means the elvis fallback is never taken.
        dispatcher.dispatch(
            CloudCommand.AppServiceEvent(
                CloudEventKey.CloudShareImage,
                CloudCommandModel(eventId = 0, key = CloudEventKey.CloudShareImage.key, data = message ?: "")
            )
        )
    }

    private fun copyToClipboard(message: String?) {
        cloudGameLogger.d(TAG, "copyToClipboard() message=$message")
        val application = ContextHolder.getApplication()
        // The clipboard service is looked up from the application context, and setPrimaryClip runs
        // only when the lookup is non-null.
        val clipboard: ClipboardManager? =
            application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(null, message)
        clipboard?.setPrimaryClip(clip)
        dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.ShowToast, application.getString(R.string.copy_success)))
    }

    private fun onSdkNetInfo(message: String?) {
        if (TextUtils.isEmpty(message)) {
            cloudGameLogger.e(TAG, "onSdkNetInfo() message is null")
            return
        }
        try {
            val jsonObject = JSONObject(message)
            val netInfo = jsonObject.optInt("value")
            cloudGameLogger.d(TAG, "onSdkNetInfo() value=$netInfo")
            // Only value 1 shows the toast. Any other value, including a missing one (optInt gives
            // 0), is only logged.
            if (netInfo == 1) {
                if (hasShownNetInfo) {
                    cloudGameLogger.d(TAG, "onSdkNetInfo() toast has shown!")
                    return
                }
                // 显示吐司
                dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.ShowToast, ContextHolder.getApplication().getString(R.string.net_not_stable)))
                // Set after the dispatch, so later value=1 reports return early above.
                hasShownNetInfo = true
            }
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "onSdkNetInfo() exception=$e")
        }
    }

    private fun openExternalBrowser(message: String?) {
        cloudGameLogger.d(TAG, "openExternalBrowser() message=" + message)
        if (!message.isNullOrEmpty()) {
            dispatcher.dispatch(CloudCommand.AppServiceEvent(CloudEventKey.OpenExternalBrowser, CloudCommandModel(eventId = 0, key = CloudEventKey.OpenExternalBrowser.key, data = message)))
        }
    }

    private fun onCloudGameRestart(message: String?) {
        if (TextUtils.isEmpty(message)) {
            cloudGameLogger.e(TAG, "onCloudGameRestart() message is null")
            return
        }
        try {
            val jsonObject = JSONObject(message)
            val restartStatus = jsonObject.optInt("state")
            // optInt returns 0 when "state" is absent, so a JSON object without that field is
            // handled like state 0.
            if (restartStatus == 0) {
                // The app-end event is logged before the restarting toast is dispatched.
                eventLogService.cloudAppEnd()
                val app = ContextHolder.getApplication()
                val cloudGameRestarting = app.getString(R.string.cloud_game_restarting)
                dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.ShowToast,cloudGameRestarting))
            }
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "onCloudGameRestart() exception=$e")
            eventLogService.reportBusinessException(e)
        }
    }

    private fun onGameReconnect() {
        cloudGameLogger.e(TAG, "onGameReconnect() start")
        val app = ContextHolder.getApplication()
        val cloudGameReconnecting = app.getString(R.string.cloud_game_reconnecting)
        // GameReconnect carries a flag: true here marks the start of reconnection.
        // onGameReconnectFinish sends the same key with false and the "finished" text.
        dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.GameReconnect, GameReconnectModel(true, cloudGameReconnecting)))
    }

    private fun onGameReconnectFinish() {
        cloudGameLogger.e(TAG, "onGameReconnectFinish() start")
        val app = ContextHolder.getApplication()
        val cloudGameReconnectFinished = app.getString(R.string.cloud_game_reconnect_finished)
        dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.GameReconnect, GameReconnectModel(false, cloudGameReconnectFinished)))
    }

    private fun onFrameDropped() {
        cloudGameLogger.d(TAG, "onFrameDrop")
        // Shares the SuperResolution key with enableSuperResolution. A frame drop is sent as the
        // value -1, whereas enableSuperResolution sends whatever integer the SDK supplied.
        dispatcher.dispatch(
            CloudCommand.GameUIEvent(
                GameUIEventKey.SuperResolution,
                GameResolutionMessage(-1, "")
            )
        )
    }

    private fun onClientResolutionChanged(message: String?) {
        if (message.isNullOrEmpty()) {
            cloudGameLogger.e(TAG, "onClientResolutionChanged() message is null")
            return
        }
        // ResolutionUtil.parse returns a pair of integers or null. A null result is reported as a
        // NumberFormatException that wraps the raw message.
        val pair = ResolutionUtil.parse(message)
        if (pair == null) {
            cloudGameLogger.e(TAG, "onClientResolutionChanged()  error, msg=$message")
            eventLogService.reportBusinessException(NumberFormatException("onClientResolutionChanged: $message"))
            return
        }
        // Orders the pair so the larger side goes first. For example, (1080, 2400) becomes
        // setGameResolution(2400, 1080), and so does (2400, 1080).
        val max = pair.first.coerceAtLeast(pair.second)
        val min = pair.first.coerceAtMost(pair.second)
        HGCloudGameSdk.INSTANCE.setGameResolution(max, min)
        cloudGameLogger.d(TAG, "onClientResolutionChanged() max=$max, min=$min")
    }

    private fun onPipeStateChanged(message: String?) {
        if (message.isNullOrEmpty()) {
            cloudGameLogger.e(TAG, "onPipeStateChanged() message is null")
            return
        }
        try {
            val jsonObject = JSONObject(message)
            val state = jsonObject.optInt("pipeState")
            cloudGameLogger.d(TAG, "onPipeStateChanged() state=$state")
            // Only pipeState 1 sends the launch info, under PipelineConnected with eventId 0
            // because nothing requested it. A missing field reads as 0 and is only logged.
            if (state == 1) {
                val launchInfo = buildLaunchInfo()
                // 管线已经连接，发送拉起信息
                HGCloudGameSdk.INSTANCE.sendMessageToGame(
                    CloudGlobalEvent.PipelineConnected.key,
                    true,
                    0,
                    launchInfo
                )
            }
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "onPipeStateChanged() parse exception=$e")
            eventLogService.reportBusinessException(e)
        }
    }

    private fun onRequestLaunchInfo(commandModel: CloudCommandModel) {
        cloudGameLogger.d(TAG, "onRequestLaunchInfo() start")
        // Built by the same builder as the pipeline-connected push, so both carry identical
        // fields. The reply echoes the request's eventId.
        val launchInfo = buildLaunchInfo()
        // 回复游戏请求的拉起信息
        HGCloudGameSdk.INSTANCE.sendMessageToGame(
            CloudUploadCommand.OnRequestLaunchInfo.key,
            false,
            commandModel.eventId,
            launchInfo
        )
    }

    /**
     * Fields are put in order inside a single try. If one step throws, the fields already put
     * stay, the later ones are missing, and the partial object is still returned after reporting.
     */
    private fun buildLaunchInfo() = JSONObject().apply {
        try {
            // 平台
            put("platform", 1)
            // 设备静态属性
            put("deviceProperties", eventLogService.staticPresetProperties)
            // DPI
            put("dpi", DeviceUtils.getDpi())
            // 是否Web端
            put("isWeb", false)
            // 显示分辨率
            put("displayResolution", getDisplayResolution())
            // 安全区
            put("safeArea", getSafeAreaJson())
            // 登录信息
            put("loginInfo", loginService.cloudLoginInfo)
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "buildLaunchInfo() exception=$e")
            eventLogService.reportBusinessException(e)
        }
    }

    // 显示分辨率
    private fun getDisplayResolution(): JSONObject {
        // Width and height come straight from the device resolution point, with no reordering for
        // orientation.
        val displayMetrics = DeviceUtils.getDeviceResolutionPoint(ContextHolder.getApplication())
        val displayJson = JSONObject().apply {
            put("width", displayMetrics.x)
            put("height", displayMetrics.y)
        }
        cloudGameLogger.d(TAG, "getDisplayResolution() displayJson = $displayJson")
        return displayJson
    }

    // 安全区
    private fun getSafeAreaJson(): JSONObject {
        // Uses the symmetrical safe area, and its four insets are copied as-is into the JSON.
        val safeArea = SafeAreaManager.getSymmetricalSafeArea(ContextHolder.getApplication())
        return JSONObject().apply {
            put("left", safeArea.left)
            put("right", safeArea.right)
            put("top", safeArea.top)
            put("bottom", safeArea.bottom)
        }.also {
            cloudGameLogger.d(TAG, "getSafeAreaJson() safeArea = $safeArea")
        }
    }

    // 响应游戏获取安全区的请求
    private fun getSafeArea(commandModel: CloudCommandModel) {
        // If building the JSON fails, the exception is reported and the reply below is still sent,
        // with whatever fields were added, under the request's eventId.
        val data = JSONObject()
        try {
            data.put("displayResolution", getDisplayResolution())
            data.put("safeArea", getSafeAreaJson())
        } catch (e: Exception) {
            cloudGameLogger.d(TAG, "getSafeArea() ex=$e")
            eventLogService.reportBusinessException(e)
        }
        HGCloudGameSdk.INSTANCE.sendMessageToGame(CloudUploadCommand.OnGetSafeArea.key, false, commandModel.eventId, data)
    }

    private fun onPreOpen(message: String?) {
        if (message.isNullOrEmpty()) {
            cloudGameLogger.e(TAG, "onPreOpen() message is null")
            return
        }
        cloudGameLogger.d(TAG, "onPreOpen() is not support")
    }

    private fun onServerResolutionChanged(message: String?) {
        // 解析当前服务端码率档位
        val isSuperLevel = isSuperBitrateLevel(message)

        // 选择对应的码率档位
        val currentLevel = if (isSuperLevel) {
            BitrateLevelEnum.LEVEL_1080_PLUS
        } else {
            BitrateLevelEnum.LEVEL_1080
        }
        // 注入当前服务端码率档位
        BitrateHelper.currentBitrateLevel = currentLevel

        // 读取本地配置的码率等级
        val selectValue = (HawkWrapper.get("SETTING_BITRATE", GameSettingHelper.DEFAULT_BITRATE) as Number).toInt()
        // The local setting is read with GameSettingHelper.DEFAULT_BITRATE as the fallback,
        // converted from Number to Int, then mapped to a min/max pair. That pair is passed to
        // setBitrate. BitrateHelper.currentBitrateLevel is assigned above, before this lookup.
        val bitrate = BitrateHelper.bitrateOf(selectValue)

        // 设置码率
        HGCloudGameSdk.INSTANCE.setBitrate(bitrate.bitrateMin, bitrate.bitrateMax)
        cloudGameLogger.d(TAG, "onServerResolutionChanged() message=$message, isSuperLevel=$isSuperLevel, min=${bitrate.bitrateMin}, max=${bitrate.bitrateMax}")
    }

    // 解析当前服务端码率档位
    private fun isSuperBitrateLevel(resolutionMessage: String?): Boolean {
        // 解析字符串为整数
        val result = ResolutionUtil.parse(resolutionMessage) ?: return false
        // A message that is null or does not parse yields false, and so the LEVEL_1080 tier. For
        // example, 1920x1080 gives false because neither comparison is strict-greater, 2560x1440
        // gives true, and 1080x1920 gives true because its height exceeds 1080.
        val width = result.first
        val height = result.second

        // 宽度大于 BITRATE_GEAR_WIDTH_THRESHOLD 或高度大于 BITRATE_GEAR_HEIGHT_THRESHOLD 表示超码率档：1080P+
        return width > BITRATE_GEAR_WIDTH_THRESHOLD || height > BITRATE_GEAR_HEIGHT_THRESHOLD
    }

    private fun enableSuperResolution(message: String?) {
        if (message.isNullOrEmpty()) {
            cloudGameLogger.e(TAG, "enableSuperResolution() message is null")
            return
        }
        try {
            val jsonObject = JSONObject(message)
            // A missing field reads as 0. Only JSONException is caught here.
            val enableSuperResolution = jsonObject.optInt("enableSuperResolution")
            cloudGameLogger.d(TAG, "enableSuperResolution=$enableSuperResolution")
            // Sends the SDK's integer unchanged under the SuperResolution key. The empty string
            // goes in the message's second field.
            dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.SuperResolution, GameResolutionMessage(enableSuperResolution, "")))
        } catch (e: JSONException) {
            e.printStackTrace()
            eventLogService.reportBusinessException(e)
        }
    }

    override fun startGameScreen() {
        cloudGameLogger.d(TAG, "startGameScreen()")
        // Dispatched as a GameUIEvent with the value true and no other payload.
        dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.StartGameScreen, true))
    }

    override fun showConfigView() {
        cloudGameLogger.d(TAG, "showConfigView()")
    }

    override fun onStatisticInfo(data: String?) {
        data ?: return

        data.let {
            // The parse, the statistics sample and the NetSpeed dispatch all run inside the task
            // handed to ThreadUtil.executeSerial, not inline in this callback.
            ThreadUtil.executeSerial("OnStatisticInfo") {
                try {
                    cloudGameLogger.d(TAG, "onStatisticInfo() data=$it")
                    val jsonObject = JSONObject(it)
                    gameStatisticsHelper.addSample(jsonObject)
                    dispatcher.dispatch(CloudState.NetSpeed(jsonObject))
                } catch (e: JSONException) {
                    // On malformed JSON, both the sample and the NetSpeed update are skipped, and
                    // only a log line is written.
                    cloudGameLogger.e(TAG, "onStatisticInfo() addSample parse error")
                }
            }
        }
    }

    override fun onGamePadVibration(userIndex: Int, leftMotorSpeed: Int, rightMotorSpeed: Int) {
        cloudGameLogger.d(TAG, "onGamePadVibration(), index=$userIndex, left=$leftMotorSpeed, right=$rightMotorSpeed")
        // Only player index 0 reaches the vibration manager. Other indices are logged and dropped.
        if (userIndex != 0) {
            return
        }
        gameVibrationManager.onGamePadVibration(leftMotorSpeed, rightMotorSpeed)
    }

    override fun onCursorData(data: String?) {
        cloudGameLogger.d(TAG, "onCursorData(), $data")
    }

    override fun onCursorPos(x: Int, y: Int) {
        cloudGameLogger.d(TAG, "onCursorPos()")
    }

    override fun onServerMessage(message: Array<String>) {
        cloudGameLogger.d(TAG, message.size.toString())
    }
}
