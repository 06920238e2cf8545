/*
 * Reports the device's network kind and IPv4 address and lets callers watch default-network
 * changes. Registration attaches a NetworkCallback to the application's ConnectivityManager, maps
 * each event to a NetworkState and posts it through the shared main-thread Handler. It returns a
 * handle that unregisterNetworkChangeListener later consumes. getNetworkState polls the active
 * network with the same Wi-Fi, cellular, internet precedence. Failures are logged through
 * coreLogger and turned into NONE or a null handle instead of being thrown.
 */
package com.quadavio.cloud.core.tools

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.coreLogger
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object NetworkUtils {
    /** 供 NetworkChangeReceiver 复用，避免重复创建 Handler */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 注册网络状态变化监听器。
     *
     * **生命周期管理**：
     * 调用方需在不再需要监听时调用 [unregisterNetworkChangeListener] 注销监听，以避免内存泄漏。
     *
     * @param context 上下文，用于获取 applicationContext 的 [ConnectivityManager]
     * @param onNetworkChanged 网络状态变化回调，回调运行在 **主线程**
     * @return [NetworkChangeListenerHandle] 用于后续注销，注册失败时返回 null
     */
    @JvmStatic
    fun registerNetworkChangeListener(
        context: Context,
        onNetworkChanged: (NetworkState) -> Unit
    ): NetworkChangeListenerHandle? {
        // The manager comes from the application context, so the handle keeps that context rather
        // than the one passed in.
        val application = context.applicationContext
        val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // onAvailable 仅传递 Network 对象，不含能力信息，需主动查询后再回调状态。
                val state = resolveNetworkState(cm, network)
                mainHandler.post { onNetworkChanged(state) }
            }

            override fun onLost(network: Network) {
                // Loss is reported as NONE without querying any other network.
                mainHandler.post { onNetworkChanged(NetworkState.NONE) }
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                // Capabilities arrive with this event, so no extra query is needed; it can fire
                // repeatedly for one network, so listeners may receive the same state several
                // times.
                val state = resolveStateFromCapabilities(networkCapabilities)
                mainHandler.post { onNetworkChanged(state) }
            }
        }

        // Registration can throw, for example a SecurityException without the network-state
        // permission; the error is logged and null returned, so callers must handle a null handle.
        return try {
            // registerDefaultNetworkCallback：仅跟踪「默认网络」（由系统选定的当前主网络）。
            cm.registerDefaultNetworkCallback(networkCallback)
            NetworkChangeListenerHandle.forModern(cm, networkCallback)
        } catch (e: Exception) {
            coreLogger.e("NetworkUtils","registerNetworkChangeListener() ex=${e.message}")
            null
        }
    }

    /**
     * 根据传输能力解析网络状态。优先级：WIFI > MOBILE > 具备互联网能力的其他网络 > NONE。
     */
    private fun resolveStateFromCapabilities(capabilities: NetworkCapabilities): NetworkState {
        // The first matching branch wins: a network with both Wi-Fi and cellular transports
        // reports WIFI, and an Ethernet network with the internet capability reports UNKNOWN_NET.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkState.MOBILE
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NetworkState.UNKNOWN_NET
            else -> NetworkState.NONE
        }
    }

    /**
     * 获取 [Network] 对象对应的详细状态。
     *
     * 用于 [ConnectivityManager.NetworkCallback.onAvailable] 回调中，
     * 该回调仅传递 [Network] 对象而不直接包含 [NetworkCapabilities]，需额外查询。
     *
     * @param cm [ConnectivityManager] 实例
     * @param network 要查询的 [Network] 对象
     * @return 对应的网络状态，若无法获取能力信息则返回 [NetworkState.NONE]
     */
    private fun resolveNetworkState(cm: ConnectivityManager, network: Network): NetworkState {
        return try {
            // A null result, for instance for a network that is already gone, ends early with
            // NONE.
            val capabilities = cm.getNetworkCapabilities(network)
                ?: return NetworkState.NONE
            resolveStateFromCapabilities(capabilities)
        } catch (e: Exception) {
            coreLogger.e("NetworkUtils", "resolveNetworkState() ex=${e.message}")
            NetworkState.NONE
        }
    }

    /**
     * 注销网络状态变化监听器，与 [registerNetworkChangeListener] 一一对应。
     *
     * @param context 上下文
     * @param handle [registerNetworkChangeListener] 返回的句柄；null 时直接返回
     */
    @JvmStatic
    fun unregisterNetworkChangeListener(
        context: Context,
        handle: NetworkChangeListenerHandle?
    ) {
        // A null handle, as returned by a failed registration, is ignored.
        if (handle == null) return
        val cm = handle.connectivityManager
        val nc = handle.networkCallback
        // Unregisters only when both the manager and the callback are present, which holds for
        // handles from forModern.
        if (cm != null && nc != null) {
            // Unregistering a callback that is not registered throws IllegalArgumentException; it
            // is logged here and not propagated.
            try {
                cm.unregisterNetworkCallback(nc)
            } catch (e: Exception) {
                coreLogger.e("NetworkUtils", "unregisterNetworkChangeListener() ex=${e.message}")
            }
        }
    }

    /**
     * 获取本机局域网 IPv4 地址。
     *
     * 遍历所有网络接口，返回最后找到的非回环 IPv4 地址。
     * 无可用地址时返回空字符串，发生 [SocketException] 时返回 "127.0.0.0"。
     *
     * @return 本机 IPv4 地址字符串
     */
    @JvmStatic
    fun getLocalIPAddress(): String {
        var ip = ""
        try {
            val enumeration = NetworkInterface.getNetworkInterfaces()
            while (enumeration.hasMoreElements()) {
                val enumIpAddr = enumeration.nextElement().inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    // Link-local and other non-loopback IPv4 addresses qualify; every IPv6 address
                    // is skipped.
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        ip = inetAddress.hostAddress ?: ""
                    }
                }
            }
        } catch (e: SocketException) {
            coreLogger.e("NetworkUtils", "getLocalIPAddress() ex=$e")
            // Replaces any address already found before the exception.
            ip = "127.0.0.0"
        }

        return ip
    }

    /**
     * 判断当前设备网络是否已连接。
     *
     * @return true 表示 Wi-Fi、移动网络或其他网络传输可用；false 表示无连接
     */
    @JvmStatic
    fun isNetConnected(): Boolean = getNetworkState() != NetworkState.NONE

    /**
     * 判断当前网络是否为移动网络（蜂窝网络）。
     *
     * @return true 为移动网络；false 为 Wi-Fi 或无网络
     */
    @JvmStatic
    val isMobile: Boolean
        get() = getNetworkState() == NetworkState.MOBILE

    /**
     * 获取当前网络的详细状态。
     *
     * 使用 [ConnectivityManager.getActiveNetwork] 获取当前主网络，
     * 再通过 [ConnectivityManager.getNetworkCapabilities] 判断网络传输类型。
     *
     * @return [NetworkState] 网络状态，查询失败时返回 [NetworkState.NONE]
     */
    @JvmStatic
    fun getNetworkState(): NetworkState {
            // Polls the active network on each call and needs no registered callback.
            try {
                val context = ContextHolder.getApplication()
                val connMgr: ConnectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // 获取当前主网络
                val network = connMgr.activeNetwork ?: return NetworkState.NONE
                // 获取网络详细能力
                val networkCapabilities = connMgr.getNetworkCapabilities(network) ?: return NetworkState.NONE
                // Same precedence as resolveStateFromCapabilities, written out again here;
                // changing one without the other makes polled and pushed states disagree.
                return when {
                    // 检查 Wi-Fi
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkState.WIFI

                    // 检查蜂窝移动网络
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkState.MOBILE

                    // 检查是否有其他具备互联网能力的连接
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NetworkState.UNKNOWN_NET

                    else -> NetworkState.NONE
                }
            } catch (e: Exception) {
                // Any exception, including a SecurityException when the network-state permission
                // is missing, is reported as NONE, the same as having no network.
                coreLogger.e("NetworkUtils", "getNetworkState() ex=$e")
                return NetworkState.NONE
            }
        }
}
