package com.quadavio.cloud.cloudgame.base

import android.view.KeyEvent

/**
 * 按键事件
 */
interface ICloudSdkKeyEvent {



    /**
     * 按键事件
     */
    fun onKeyBoardEvent(keyCode: Int, action: Int)

    /**
     * 默认处理按键按下事件
     * @param keyCode 按键码
     * @param event 按键事件
     */
   fun defaultOnKeyDown(keyCode: Int, event: KeyEvent?)

    /**
     * 默认处理按键抬起事件
     * @param keyCode 按键码
     * @param event 按键事件
     */
    fun defaultOnKeyUp(keyCode: Int, event: KeyEvent?)



}
