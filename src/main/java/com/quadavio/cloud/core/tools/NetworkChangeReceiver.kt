/*
 * Broadcast receiver that reads the current network state on each broadcast and passes it to the
 * supplied callback.
 */
package com.quadavio.cloud.core.tools

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkChangeReceiver(
    private val onNetworkChanged: (NetworkState) -> Unit
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context?, intent: Intent?) {
        // 始终通过回调向上传递最新状态。
        // NetworkUtils.getNetworkState() 基于 ConnectivityManager.getActiveNetwork() 查询当前活动网络，
        // 不依赖 intent extras 中的网络信息。
        val state = NetworkUtils.getNetworkState()
        // The state is read on the receiving thread, but the callback runs on the main thread
        // through the shared handler.
        NetworkUtils.mainHandler.post { onNetworkChanged(state) }
    }
}
