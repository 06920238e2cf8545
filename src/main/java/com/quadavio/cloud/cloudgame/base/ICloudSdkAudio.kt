/*
 * Declares sending client PCM audio to the game and choosing or switching its audio channel.
 */
package com.quadavio.cloud.cloudgame.base

interface ICloudSdkAudio {

    /**
     * 将PCM音频数据发送给游戏侧
     *
     */
    fun sendAudioPCMDataToGam(data: ShortArray)

    /**
     * 设置音频通道类型
     */
    fun setAudioChannelType(type: Int)


    fun switchAudioChannel(open: Boolean, sampleRate: Int, channel: Int)

}
