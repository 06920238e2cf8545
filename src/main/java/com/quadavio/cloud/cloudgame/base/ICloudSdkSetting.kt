/*
 * Declares session settings: manual and automatic reconnection, plugin download reported through
 * WLPluginUpdateListener, automatic plugin updates, a custom operator type, and a listener for
 * playing while downloading. reconnectServer has the same signature as in ICloudSdk, so one
 * override serves both.
 */
package com.quadavio.cloud.cloudgame.base

import com.welinkpaas.bridge.listener.DownloadWithPlayListener
import com.welinkpaas.gamesdk.entity.WLUpdateBase
import com.welinkpaas.gamesdk.listener.WLPluginUpdateListener

interface ICloudSdkSetting {
    /**
     * 手动重连服务器
     */
    fun reconnectServer()

    /**
     * 下载游戏插件
     */
    fun updatePlugin(updateBase: WLUpdateBase, listener: WLPluginUpdateListener)

    /**
     * 设置是否自动更新小包功能。
     *
     * @param open 是否打开自动更新小包功能
     */
    fun setPluginAutoUpdate(open: Boolean)

    /**
     * 是否自动重连
     */
    fun openAutoReconnectServer(isOpen: Boolean)


    /**
     * 自定义运营商类型
     */
    fun customOperatorForType(type: String)

    /**
     * 设置边下边玩监听
     */
    fun downloadWithPlayListener(listener: DownloadWithPlayListener)

}
