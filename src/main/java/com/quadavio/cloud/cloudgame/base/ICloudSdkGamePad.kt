/*
 * Declares gamepad input for the game: axes and buttons per user index, the default index, and
 * vibration on or off.
 */
package com.quadavio.cloud.cloudgame.base

interface ICloudSdkGamePad {
    /**
     * 摇杆
     */
    fun onGamePadAxis(userIndex: Int, type: Int, xValue: Int, yValue: Int)

    /**
     * 按键
     */
    fun onGamePadButton(userIndex: Int, keyCode: Int, action: Int)

    /**
     * 设置手柄用户索引
     */
    fun setGamePadUserIndex(userIndex: Int)

    /* 手柄震动
    * open：true开关打开，false开关关闭
    * */
    fun openVibration(open: Boolean)
}
