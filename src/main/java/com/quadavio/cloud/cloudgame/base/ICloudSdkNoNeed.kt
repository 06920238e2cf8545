/*
 * Declares extra service calls outside the core session: GPS and sensors, logging, app
 * environment, package and device id, the video area and screen, upload verification,
 * high-frequency byte data, and an HEVC playback check that reports through a listener.
 */
package com.quadavio.cloud.cloudgame.base

import android.app.Activity

import com.welinkpaas.bridge.listener.CheckPlayPerformanceListener

/**
 * 服务能力
 */
interface ICloudSdkNoNeed {
    fun getExtData()
    /**
     * 设置GPS数据
     */
    fun setGPSData(gpsData: String)
    /**
     * 传感器
     */
    fun openSensor(open: Boolean)
    /**
     * 输出日志开关
     */
    fun openDebug(open: Boolean, logLevel: Int)

    /**
     * Same signature as keepAliveForGame in ICloudSdk, so a class implementing both needs one
     * override.
     */
    fun keepAliveForGame()
    fun setAppEnv(appEnv: String)
    fun setAppPackageName(pkdName: String)
    fun setAppDeviceId(appDeviceId: String)

    /**
     * 设置游戏视频区域
     */
    fun setVideoArea(x: Short, y: Short, width: Short, height: Short)
    /**
     * 设置游戏视频画面
     */
    fun setVideoScreen(type: Int)

    /**
     * 数据上传功能是否开启校验功能。
     *
     * @param isOpen true则打开数据加密传输校验，false则关闭。
     */
    fun openVerificationForLastGameData(isOpen: Boolean)

    fun sendHighFqDataToGame(dataType: String, data: ByteArray, length: Int)

    /**
     * 游戏解码播放性能检测
     */
    fun checkHevcPlayPerformance(activity: Activity, backgroundCheck: Boolean, listener: CheckPlayPerformanceListener)
}
