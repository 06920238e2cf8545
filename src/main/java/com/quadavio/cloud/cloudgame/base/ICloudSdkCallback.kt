/*
 * Receives what a running cloud game reports back: start progress and failures, the node selection
 * prompt, the first frame, raw and keyed game data, cursor shape and position, statistics,
 * vibration and server messages. startGameInfo and onGameDataWithKey are declared with
 * @Throws(JSONException).
 */
package com.quadavio.cloud.cloudgame.base

import org.json.JSONException

/**
 * 云游戏回调
 */
interface ICloudSdkCallback {
    /**
     * 游戏运行信息回调
     */
    @Throws(JSONException::class)
    fun startGameInfo(code: Int, message: String?)

    /**
     * 游戏启动失败
     */
    fun startGameError(code: Int, businessCode: String?, message: String? = "")


    /**
     * 选择节点页
     */
    fun showConfigView()

    /**
     * 游戏画面显示
     */
    fun startGameScreen()

    /**
     * 游戏服务器发来的data
     */
    fun onGameData(data: ByteArray?)


    /**
     * 处理key
     */
    @Throws(JSONException::class)
    fun onGameDataWithKey(key: String?, dataByte: ByteArray?)

    /**
     * 获取鼠标光标数据
     */
    fun onCursorData(data: String?)


    /**
     * 获取鼠标光标位置数据
     */
    fun onCursorPos(x: Int, y: Int)
    fun onStatisticInfo(data: String?)


    /**
     * Motor speeds come tagged with the gamepad user index they belong to.
     */
    fun onGamePadVibration(userIndex: Int, leftMotorSpeed: Int, rightMotorSpeed: Int)

    /**
     * 获取服务端发来的消息
     */
    fun onServerMessage(message: Array<String>)

}
