/*
 * Carries what unregisterNetworkChangeListener needs to undo a registration. The private
 * constructor forces creation through the two factories, so a handle holds either a manager and
 * callback pair or a receiver.
 */
package com.quadavio.cloud.core.tools

import android.content.BroadcastReceiver
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback

/**
 * 网络监听注销句柄。
 *
 * [NetworkUtils.registerNetworkChangeListener] 返回此类型的句柄，调用方在需要注销时
 * 将该句柄传回 [NetworkUtils.unregisterNetworkChangeListener]。
 *
 * 内部持有注册时使用的对象引用（[NetworkCallback] 或 [BroadcastReceiver]）。
 *
 * 三个字段各自独立可空：
 * - 现代路径：[connectivityManager] + [networkCallback] 非空，[legacyReceiver] 为 null
 * - 兼容路径：[legacyReceiver] 非空，前两者为 null
 */
class NetworkChangeListenerHandle private constructor(
    internal val connectivityManager: ConnectivityManager?,
    internal val networkCallback: NetworkCallback?,
    internal val legacyReceiver: BroadcastReceiver?,
) {
    /**
     * Both factories are internal and usable only inside this module; the registration in
     * NetworkUtils builds its handles with forModern.
     */
    companion object {
        /** 创建现代路径（NetworkCallback）的句柄 */
        internal fun forModern(
            cm: ConnectivityManager,
            cb: NetworkCallback,
        ) = NetworkChangeListenerHandle(cm, cb, null)

        /** 创建兼容路径（BroadcastReceiver）的句柄 */
        internal fun forLegacy(
            receiver: BroadcastReceiver,
        ) = NetworkChangeListenerHandle(null, null, receiver)
    }
}
