/*
 * Declares camera upload: encoder settings as a JSON string, turning the stream on or off, and the
 * codec type.
 */
package com.quadavio.cloud.cloudgame.base

interface ICloudSdkCamera {

    /**
     * 设置视频编码参数
     *
     */
    fun setCameraEncodeConfig(videoDatConfigJson: String)

    /**
     * 启动启用编码串流
     *
     */
    fun sendCameraEncodeStream(isOpen: Boolean)

    /**
     * 设置视频编码类型
     *
     */
    fun setMediaCodecType(type: Int)

}
