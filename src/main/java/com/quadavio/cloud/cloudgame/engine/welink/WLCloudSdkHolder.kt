/*
 * Adapts the WeLink cloud-gaming library (WLCGConfig) to the app's ICloudSdk interface, and also
 * acts as that library's WLCGListener. init turns on debug logging and initialises the library
 * with the tenant settings. startGame stores the caller's ICloudSdkCallback and hands this object
 * to the library, so every later game event arrives here and is forwarded to that callback. The
 * other methods turn app calls into WLCGConfig calls by converting strings to byte arrays, parsing
 * the node-list JSON or mapping flags to numeric arguments. Events that arrive before the first
 * startGame are dropped, because the callback is still null.
 */
package com.quadavio.cloud.cloudgame.engine.welink

import android.app.Activity
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout

import com.quadavio.cloud.cloudgame.base.HGStartGameEntity
import com.quadavio.cloud.cloudgame.base.ICloudSdk
import com.quadavio.cloud.cloudgame.base.ICloudSdkCallback
import com.quadavio.cloud.cloudgame.base.IResultCallback
import com.quadavio.cloud.cloudgame.bridge.WLProtocolConstant
import com.quadavio.cloud.cloudgame.model.WLNodeBean
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.config.model.WLPassUrl
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.coreLogger
import com.quadavio.cloud.core.base.ICallback2
import com.welinkpaas.bridge.entity.StartGameEntity
import com.welinkpaas.bridge.listener.ResultCallBackListener
import com.welinkpaas.bridge.listener.WLCGListener
import com.welinkpaas.gamesdk.WLCGConfig

import com.welink.utils.WLCGGsonUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * WeLinkPaaS 云游戏 SDK 的 [ICloudSdk] 实现。
 */
class WLCloudSdkHolder : ICloudSdk, WLCGListener {

    /**
     * Starts as the production URL and is overwritten with the tenant host on every init.
     */
    private var hostUrl: String = WLPassUrl.PROD.url
    /**
     * Set by startGame and replaced by each later call, so events go only to the most recent
     * caller's callback; it is null until the first start.
     */
    private var sdkCallback: ICloudSdkCallback? = null

    override fun init(listener: ICallback2?) {
        WLCGConfig.openDebug(RuntimeConfigManager.isDebug, RuntimeConfigManager.logLevel)
        RuntimeConfigManager.environment
        // One tenant config supplies the host, key and params, so the URL given to the library
        // always belongs to the same tenant.
        hostUrl = RuntimeConfigManager.tenantConfig.host
        WLCGConfig.init(
            hostUrl,
            ContextHolder.application,
            RuntimeConfigManager.tenantConfig.tenantKey,
            RuntimeConfigManager.tenantConfig.params,
        ) {
            // Runs once the library finishes initialising; the listener is told of success before
            // screen adaptation is turned on.
            listener?.onSuccess()
            WLCGConfig.setGameScreenAdaptation(true)
        }
    }

    override fun getSdkVersion(): String = WLCGConfig.getSDKVersion()

    override fun startGame(
        activity: Activity,
        layout: FrameLayout,
        gameEntity: HGStartGameEntity,
        callback: ICloudSdkCallback,
    ) {
        // Stored before the library starts, so events raised during start-up already find a
        // callback.
        sdkCallback = callback
        val startGameEntity = StartGameEntity().apply {
            sdkMsg = gameEntity.sdkMsg
            onlineUserId = gameEntity.userId
            // Every session is started with channel encryption on, and auto-reconnect is enabled
            // just below; the caller can set neither.
            setOpenChannelEncrypt(true)
        }
        WLCGConfig.openAutoReconnectServer(true)
        // Passing this as the listener routes the library's events to the override methods further
        // down.
        WLCGConfig.startGame(activity, layout, startGameEntity, this)
    }

    override fun exitGame() = WLCGConfig.exitGame()

    override fun onPause() = WLCGConfig.onPause()
    override fun onResume() = WLCGConfig.onResume()

    override fun reconnectServer() = WLCGConfig.reconnectServer()

    override fun sendGameDataWithKey(key: String, message: String) {
        coreLogger.d(TAG, "sendDataToGameWithKey: key=$key, data=$message")
        // Both present: the message is sent under the key, and the length passed is the byte count
        // of its UTF-8 encoding, so "é" gives 2, not 1.
        if (key.isNotEmpty() && message.isNotEmpty()) {
            val buff = message.toByteArray()
            WLCGConfig.sendDataToGameWithKey(key, buff, buff.size)
        } else if (key.isEmpty() || message.isEmpty()) {
            // 缺少 key 或 message 时，把非空的那一个作为无 key 数据发送
            val buff = if (key.isEmpty()) message.toByteArray() else key.toByteArray()
            // Here one of them is empty: key "" with message "abc" sends 3 unkeyed bytes, and key
            // "k" with message "" sends the key's 1 byte; if both are empty, a zero-length array
            // is sent.
            WLCGConfig.sendDataToGame(buff, buff.size)
        } else {
            coreLogger.e(TAG, "sendGameDataWithKey() key && message is empty")
        }
    }

    override fun sendHighFqDataToGame(key: String, message: String) {
        // Unlike sendGameDataWithKey there is no unkeyed fallback; an empty key or message only
        // logs an error and sends nothing.
        if (key.isNotEmpty() && message.isNotEmpty()) {
            val buff = message.toByteArray()
            WLCGConfig.sendHighFqDataToGame(key, buff, buff.size)
        } else {
            coreLogger.e(TAG, "sendHighFqDataToGame() key && message is empty")
        }
    }

    override fun sendStrToCloudClipboard(content: String) {
        WLCGConfig.sendStrToClipboard(content)
    }

    override fun getNodeList(listener: IResultCallback<List<WLNodeBean>>) {
        val callback = object : ResultCallBackListener {
            override fun success(lines: String?) {
                coreLogger.e(TAG, "getNodeList() lines=$lines ")
                // Null or empty text from the library counts as zero nodes, not as an error.
                if (lines.isNullOrEmpty()) {
                    listener.onSuccess(mutableListOf())
                    return
                }
                // Malformed JSON is logged and also reported as an empty list, so onFail is
                // reached only through error().
                val json = try {
                    JSONObject(lines)
                } catch (e: JSONException) {
                    coreLogger.e(TAG, "getNodeList() lines json parse error, e=$e ")
                    null
                }

                if (json == null) {
                    listener.onSuccess(mutableListOf())
                    return
                }

                // bandwidth is only logged; for "nodeResult", optString yields "" when the field
                // is missing, and the text is parsed by WLCGGsonUtils into WLNodeBean items.
                val bandwidth = json.optString("bandwidth")
                val nodeResult = WLCGGsonUtils.parseArray(
                    json.optString("nodeResult"),
                    WLNodeBean::class.java
                )
                coreLogger.e(TAG, "getNodeList() bandwidth=${bandwidth}, node size=${nodeResult?.size ?: 0} ")
                // A null parse result becomes an empty list, so on the success path the listener
                // always gets a non-null list.
                listener.onSuccess(nodeResult ?: mutableListOf())
            }

            override fun error(code: Int, msg: String) {
                listener.onFail(code, msg)
            }
        }
        WLCGConfig.getNodeList(callback)
    }

    override fun getBizData(): String {
        return WLCGConfig.getBizData()
    }

    override fun getMediaCodecType(): Int = WLCGConfig.getMediaCodecType()

    override fun openSuperResolution(open: Boolean) {
        // The boolean maps to enhance mode 1 or 0, and DISABLE_SUPER_RESOLUTION is sent as the
        // colour-enhance level, whereas openEnhance passes the caller's own level.
        WLCGConfig.openEnhance(if (open) 1 else 0, WLProtocolConstant.DISABLE_SUPER_RESOLUTION)
    }

    override fun openEnhance(enhance: Int, colorEnhanceLevel: Int) {
        WLCGConfig.openEnhance(enhance, colorEnhanceLevel)
    }

    override fun setBitrate(minBitrate: Int, maxBitrate: Int) {
        WLCGConfig.setBitrateRange(minBitrate, maxBitrate)
    }

    override fun setGameResolution(width: Int, height: Int) {
        WLCGConfig.setGameResolution(width, height)
    }

    override fun setFps(fps: Int) {
        WLCGConfig.setFps(fps)
    }

    override fun openVibration(open: Boolean) {
        coreLogger.d(TAG, "openVibration() open=$open")
        WLCGConfig.openVibration(open)
    }

    override fun keepAliveForGame() {
        WLCGConfig.keepAliveForGame()
    }

    override fun onKeyBoardEvent(keyCode: Int, action: Int) {
        WLCGConfig.onKeyBoardEvent(keyCode, action)
    }

    override fun defaultOnKeyDown(keyCode: Int, event: KeyEvent?) {
        WLCGConfig.defaultOnKeyDown(keyCode, event)
    }

    override fun defaultOnKeyUp(keyCode: Int, event: KeyEvent?) {
        WLCGConfig.defaultOnKeyUp(keyCode, event)
    }

    override fun defaultOnGenericMotionEvent(event: MotionEvent?) {
        WLCGConfig.defaultOnGenericMotionEvent(event)
    }

    /**
     * These listener overrides each forward the same arguments to the stored callback; when no
     * callback is set they do nothing.
     */
    override fun startGameError(code: Int, businessCode: String, message: String) {
        sdkCallback?.startGameError(code, businessCode, message)
    }

    override fun startGameInfo(code: Int, msg: String) {
        sdkCallback?.startGameInfo(code, msg)
    }

    override fun startGameScreen() {
        sdkCallback?.startGameScreen()
    }

    override fun showConfigView() {
        sdkCallback?.showConfigView()
    }

    override fun showGameStatisticsData(data: String) {
        sdkCallback?.run { onStatisticInfo(data) }
    }

    override fun videoCodecError(errorCode: String) {
    }


    override fun OnGamePadVibration(userIndex: Int, leftMotorSpeed: Int, rightMotorSpeed: Int) {
        sdkCallback?.run { onGamePadVibration(userIndex, leftMotorSpeed, rightMotorSpeed) }
    }

    override fun onGameData(data: ByteArray) {
        sdkCallback?.run { onGameData(data) }
    }

    override fun onGameDataWithKey(key: String, data: ByteArray) {
        sdkCallback?.run { onGameDataWithKey(key, data) }
    }

    override fun onCursorData(data: String) {
        sdkCallback?.run { onCursorData(data) }
    }

    override fun onCursorPos(x: Int, y: Int) {
        sdkCallback?.run { onCursorPos(x, y) }
    }

    override fun onServerMessage(message: Array<String>) {
        sdkCallback?.run { onServerMessage(message) }
    }

    companion object {
        /**
         * Log tag shared by every log call in this class.
         */
        private const val TAG = "WLCloudSdkHolder"
    }
}
