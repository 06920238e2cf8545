/*
 * A single shared instance (INSTANCE) passes session calls such as start, exit, reconnect,
 * lifecycle, stream quality, key and motion input, and data sending to one ICloudSdk
 * implementation, a WLCloudSdkHolder created when the instance is built. As an IGameService, it
 * wraps outgoing game messages in a JSON envelope and sends them on one of two channels:
 * sendMessageToGame uses the normal key/message channel and sendHighFqDataToGame uses the
 * high-frequency one. Keep-alive shutdown goes to an injected notifier when one is set, or else
 * becomes a KEEP_ALIVE_GAME UI event on the bound CloudEventDispatcher. If neither is set, the
 * request is only logged.
 */
package com.quadavio.cloud.cloudgame

import android.app.Activity
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import com.quadavio.cloud.cloudgame.base.HGStartGameEntity
import com.quadavio.cloud.cloudgame.base.ICloudSdk
import com.quadavio.cloud.cloudgame.base.ICloudSdkCallback
import com.quadavio.cloud.cloudgame.base.IResultCallback
import com.quadavio.cloud.cloudgame.bridge.GameUIEventKey
import com.quadavio.cloud.cloudgame.engine.welink.WLCloudSdkHolder
import com.quadavio.cloud.cloudgame.event.CloudCommand
import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher
import com.quadavio.cloud.cloudgame.model.WLNodeBean
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.cloudgame.view.PlayGameEvent
import com.quadavio.cloud.cloudgame.view.PlayGameEventBridge
import com.quadavio.cloud.core.base.ICallback2
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.model.CloudCallResultCode
import org.json.JSONObject

/**
 * The private constructor and the companion INSTANCE mean every caller shares one cloudSdk, one
 * dispatcher binding and one keep-alive notifier for as long as the class stays loaded.
 */
class HGCloudGameSdk private constructor() : IGameService {
    companion object {
        private const val TAG = "HGCloudGameSdk"

        @JvmStatic
        val INSTANCE: HGCloudGameSdk = HGCloudGameSdk()
    }

    /** UI 事件分发器。 */
    @Volatile
    private var eventDispatcher: CloudEventDispatcher? = null

    /** keep-alive 页面变化通知；由 [setKeepAlivePageNotifier] 注入。 */
    @Volatile
    private var keepAlivePageNotifier: ((Boolean) -> Unit)? = null

    /**
     * 绑定 UI 事件分发器。
     */
    fun bindEventDispatcher(dispatcher: CloudEventDispatcher) {
        // Each call replaces any earlier dispatcher. The field is @Volatile so that a thread later
        // calling stopKeepAlive sees the newest binding.
        eventDispatcher = dispatcher
    }

    /**
     * 设置 keep-alive 页面变化通知；未设置时由 [dispatchKeepAlivePageChanged] 分发。
     */
    fun setKeepAlivePageNotifier(notifier: ((Boolean) -> Unit)?) {
        // Passing null clears the notifier, which sends stopKeepAlive back to the dispatcher
        // fallback.
        keepAlivePageNotifier = notifier
    }
    // 云游戏引擎实现：WeLink。
    private var cloudSdk: ICloudSdk = WLCloudSdkHolder()

    /**
     * 初始化[cloudSdk]的实现类
     */
    fun init(listener: ICallback2?) {
        // The listener is handed to cloudSdk unchanged, so when and how it is called depends on
        // that implementation.
        cloudSdk.init(listener)
    }

    /**
     * 获取业务信息
     */
    val bizData: String
        get() = cloudSdk.getBizData()

    /**
     * 启动云游戏
     * @param activity 大厅activity
     * @param layout 游戏placeholder控件
     * @param gameEntity 游戏相关数据
     * @param callback sdk层回调
     */
    fun startGame(
        activity: Activity,
        layout: FrameLayout,
        gameEntity: HGStartGameEntity,
        callback: ICloudSdkCallback
    ) {
        cloudSdk.startGame(activity, layout, gameEntity, callback)
    }

    /**
     * 结束对局
     */
    fun exitGame() {
        cloudSdk.exitGame()
    }

    /**
     * 重新连接服务器
     */
    fun reconnectServer() {
        cloudSdk.reconnectServer()
    }

    /**
     * lifecycle生命周期
     */
    fun onPause() {
        cloudSdk.onPause()
    }

    /**
     * lifecycle生命周期
     */
    fun onResume() {
        cloudSdk.onResume()
    }

    /**
     * The node list comes back through the callback instead of as a return value.
     */
    fun getNodeList(callback: IResultCallback<List<WLNodeBean>>) {
        cloudSdk.getNodeList(callback)
    }

    /**
     * 获取当前正在使用的编解码器类型
     */
    val mediaCodecType: Int
        get() = cloudSdk.getMediaCodecType()

    /**
     * 超级分辨率
     * @param open 是否开启超分
     */
    fun openSuperResolution(open: Boolean) {
        cloudGameLogger.d(TAG, "openSuperResolution() open=$open")
        cloudSdk.openSuperResolution(open)
    }

    /**
     * 清晰度增强
     * @param enhance 清晰度增强
     * @param colorEnhanceLevel 画面增强
     */
    fun openEnhance(enhance: Int, colorEnhanceLevel: Int) {
        cloudSdk.openEnhance(enhance, colorEnhanceLevel)
    }

    /**
     * 设置码率
     * @param minBitrate 最小码率
     * @param maxBitrate 最大码率
     */
    fun setBitrate(minBitrate: Int, maxBitrate: Int) {
        cloudGameLogger.d(TAG, "setBitrate() minBitrate=$minBitrate, maxBitrate=$maxBitrate")
        cloudSdk.setBitrate(minBitrate, maxBitrate)
    }

    /**
     * 设置游戏分辨率
     * @param width 宽
     * @param height 高
     */
    fun setGameResolution(width: Int, height: Int) {
        cloudGameLogger.d(TAG, "setGameResolution() width=$width, height=$height")
        cloudSdk.setGameResolution(width, height)
    }

    /**
     * 设置帧率
     * @param fps 帧率
     */
    fun setFps(fps: Int) {
        cloudSdk.setFps(fps)
    }

    /**
     * 开启触屏震动
     * @param open 是否开启震动
     */
    fun openVibration(open: Boolean) {
        cloudGameLogger.d(TAG, "openVibration() open=$open")
        cloudSdk.openVibration(open)
    }

    /**
     * 发送自定义数据到服务端
     */
    fun sendGameDataWithKey(key: String, message: String) {
        // Every envelope built by sendMessageToGame also passes through here, so the full JSON
        // payload is written to the debug log.
        cloudGameLogger.d(TAG, "sendGameDataWithKey() key=$key, message=$message")
        cloudSdk.sendGameDataWithKey(key, message)
    }

    fun sendStrToCloudClipboard(content: String) {
        cloudSdk.sendStrToCloudClipboard(content)
    }

    /**
     * 开启游戏保活
     */
    fun keepAliveForGame() {
        cloudGameLogger.d(TAG, "keepAliveForGame() start")
        cloudSdk.keepAliveForGame()
    }

    /**
     * 默认的 [android.app.Activity.onKeyDown] 处理逻辑，无返回值
     */
    fun defaultOnKeyDown(keyCode: Int, event: KeyEvent?) {
        cloudSdk.defaultOnKeyDown(keyCode, event)
    }

    /**
     * 默认的 [android.app.Activity.onKeyUp] 处理逻辑，无返回值
     */
    fun defaultOnKeyUp(keyCode: Int, event: KeyEvent?) {
        cloudSdk.defaultOnKeyUp(keyCode, event)
    }

    /**
     * 默认的 [android.app.Activity.onGenericMotionEvent] 处理逻辑
     */
    fun defaultOnGenericMotionEvent(event: MotionEvent?) {
        cloudSdk.defaultOnGenericMotionEvent(event)
    }

    /**
     * This builds one JSON envelope per message. For example, eventId=3, key="k" and
     * isGlobalEvent=false give
     * {"eventId":3,"key":"k","isGlobalEvent":false,"code":<resultCode.code>,"message":"success","data":<data>},
     * which is sent as a string under the same key.
     */
    override fun sendMessageToGame(
        key: String,
        isGlobalEvent: Boolean,
        eventId: Int,
        data: Any,
        resultCode: CloudCallResultCode
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("eventId", eventId)
            jsonObject.put("key", key)
            jsonObject.put("isGlobalEvent", isGlobalEvent)
            jsonObject.put("code", resultCode.code)
            // Only COMMAND_NOT_SUPPORTED gets the "not support" message. Every other result code,
            // including any other failure code, is labelled "success", and only the "code" field
            // carries the real outcome.
            if (resultCode == CloudCallResultCode.COMMAND_NOT_SUPPORTED) {
                jsonObject.put("message", "CloudCommand is not support by client")
            } else {
                jsonObject.put("message", "success")
            }
            // org.json stores a String as a plain string value, so text that already holds JSON
            // ends up escaped inside the envelope instead of nested. A non-finite Double makes put
            // throw, and the catch below handles that.
            jsonObject.put("data", data)
            // Tracking only happens when an event log is available. It runs before the send, so an
            // exception thrown while tracking drops the message into the catch block and it is
            // never sent.
            PlayGameEventBridge.eventLogOrNull()?.let {
                PlayGameEvent.trackPipelineUpstream(
                    eventLog = it,
                    key = key,
                    isGlobalEvent = isGlobalEvent,
                    eventId = eventId,
                    data = data,
                    resultCode = resultCode
                )
            }
            // This goes through the public sendGameDataWithKey, not straight to cloudSdk, so it
            // picks up that method's debug logging.
            sendGameDataWithKey(key, jsonObject.toString())
        } catch (e: Exception) {
            // Failures are swallowed here, and the caller gets no signal that the message was not
            // sent.
            cloudGameLogger.e(TAG, "sendMessageToGame() error=${e.message}")
        }
    }

    /**
     * This builds the same envelope as sendMessageToGame, but the message is always "success"
     * whatever the resultCode. It also does no tracking or debug logging and goes to cloudSdk's
     * high-frequency channel.
     */
    override fun sendHighFqDataToGame(
        key: String,
        isGlobalEvent: Boolean,
        eventId: Int,
        data: Any,
        resultCode: CloudCallResultCode
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("eventId", eventId)
            jsonObject.put("key", key)
            jsonObject.put("isGlobalEvent", isGlobalEvent)
            jsonObject.put("code", resultCode.code)
            jsonObject.put("message", "success")
            jsonObject.put("data", data)
            cloudSdk.sendHighFqDataToGame(key, jsonObject.toString())
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "sendHighFqDataToGame() error=${e.message}")
        }
    }

    /**
     * 停止保活：通知 keep-alive 页面关闭
     */
    override fun stopKeepAlive() {
        // invoke returns Unit, which is never null, so the elvis branch runs only when no notifier
        // is set. When a notifier is set, the dispatcher is not used.
        keepAlivePageNotifier?.invoke(false) ?: dispatchKeepAlivePageChanged(false)
    }

    /**
     * keep-alive 页面变化统一入口，由 [eventDispatcher] 路由到 UI 层。
     */
    private fun dispatchKeepAlivePageChanged(active: Boolean) {
        // The volatile field is read once into a local, so a concurrent rebind cannot change the
        // dispatcher between the null check and the dispatch.
        val dispatcher = eventDispatcher ?: run {
            cloudGameLogger.e(TAG, "dispatchKeepAlivePageChanged() eventDispatcher not bound, active=$active")
            return
        }
        // The active flag travels as the payload of the KEEP_ALIVE_GAME event. stopKeepAlive
        // always sends false.
        dispatcher.dispatch(CloudCommand.GameUIEvent(GameUIEventKey.KEEP_ALIVE_GAME, active))
    }
}
