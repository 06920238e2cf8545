/*
 * Declares the main cloud game session contract: starting a game inside a FrameLayout from an
 * HGStartGameEntity with results reported through ICloudSdkCallback, plus calls to tune, message,
 * pause, resume and exit a session. Key handling is inherited from ICloudSdkKeyEvent.
 */
package com.quadavio.cloud.cloudgame.base

import android.app.Activity
import android.view.MotionEvent
import android.widget.FrameLayout

import com.quadavio.cloud.cloudgame.model.WLNodeBean
import com.quadavio.cloud.core.base.ICallback2

interface ICloudSdk : ICloudSdkKeyEvent {
    fun startGame(activity: Activity, layout: FrameLayout, gameEntity: HGStartGameEntity, callback: ICloudSdkCallback)
    fun setBitrate(minBitrate: Int, maxBitrate: Int)
    fun setFps(fps: Int)
    fun sendHighFqDataToGame(key: String, message: String)
    fun exitGame()
    fun onPause()
    fun onResume()
    fun init(listener: ICallback2?)
    fun openVibration(open: Boolean)
    /**
     * The result arrives later, through onSuccess with the node list or through onFail with a code
     * and message.
     */
    fun getNodeList(listener: IResultCallback<List<WLNodeBean>>)
    fun reconnectServer()
    fun getBizData(): String
    fun sendGameDataWithKey(key: String, message: String)
    fun keepAliveForGame()
    fun openSuperResolution(open: Boolean)
    fun openEnhance(enhance: Int, colorEnhanceLevel: Int)
    fun setGameResolution(width: Int, height: Int)
    fun getSdkVersion(): String
    fun getMediaCodecType(): Int
    fun defaultOnGenericMotionEvent(event: MotionEvent?)
    fun sendStrToCloudClipboard(content: String)
}
