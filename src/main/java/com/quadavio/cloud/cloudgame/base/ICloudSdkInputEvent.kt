/*
 * Adds touch and mouse input to the key and gamepad interfaces: MotionEvents handled by default or
 * custom, and mouse events with coordinates.
 */
package com.quadavio.cloud.cloudgame.base

import android.view.MotionEvent

/**
 * 输入事件（键鼠+触摸）
 */
interface ICloudSdkInputEvent : ICloudSdkKeyEvent, ICloudSdkGamePad {

    /**
     * 默认处理通用动作事件
     */
    fun defaultOnGenericMotionEvent(event: MotionEvent)

    /**
     * 自定义触屏事件
     */
    fun onCustomTouchEvent(event: MotionEvent)

    /**
     * 自定义鼠标事件
     */
    fun onCustomMouseEvent(keyCode: Int, action: Int, xValue: Int, yValue: Int)

    fun setCursorMode(cursorMode: Int)




}
