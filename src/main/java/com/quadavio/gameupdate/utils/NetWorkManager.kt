/*
 * Tracks whether the device has no network, mobile data or Wi-Fi/Ethernet, and tells registered
 * listeners when that category changes. On first access it reads the current type from the active
 * NetworkInfo and then registers a default network callback. If registration throws, it listens
 * for the connectivity broadcast instead. Both paths compare the new type with the shared
 * currentType and call every listener with the old and new values only when the type differs, so
 * repeated events of one type are silent.
 */
package com.quadavio.gameupdate.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

object NetWorkManager {

    enum class NetWorkType {
        NONE,
        MOBILE,
        WIFI
    }

    interface NetWorkTypeListener {
        fun onNetWorkTypeChange(oldType: NetWorkType, newType: NetWorkType)
    }

    /**
     * GameUpdateGlobalContext.application must be set before this object is first touched, because
     * the service is looked up during initialization.
     */
    private val connectivityManager =
        GameUpdateGlobalContext.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var currentType: NetWorkType = NetWorkType.NONE
    private val listenerList = ArrayList<NetWorkTypeListener>()

    init {
        // The type is read before the callback is registered, so the first event is compared with
        // the real starting type rather than NONE.
        currentType = getCurrentNetWorkType()

        // Prefer the default network callback
        val connectivityCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Do nothing, just wait for onCapabilitiesChanged
            }

            // Capability updates can repeat for the same network. notifyNetWorkTypeChange drops
            // the updates that leave the category unchanged.
            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                val newType = networkTypeFromCapabilities(networkCapabilities)
                notifyNetWorkTypeChange(newType)
            }

            // onLost carries no capabilities, so the type is read again from the active
            // NetworkInfo. That gives NONE when no other network is active.
            override fun onLost(network: Network) {
                // just notify current type
                notifyNetWorkTypeChange(getCurrentNetWorkType())
            }
        }
        try {
            connectivityManager.registerDefaultNetworkCallback(connectivityCallback)
        } catch (e: RuntimeException) {
            LogHelper.i("register network listener excetion: ${e.javaClass.simpleName}, try register broadcast")


            // Fall back to the connectivity change broadcast
            val networkReceiver = object : BroadcastReceiver() {
                // Each broadcast queries the active network again instead of reading the intent
                // extras, then applies the same compare-and-swap as notifyNetWorkTypeChange.
                override fun onReceive(context: Context, intent: Intent) {
                    val newType = getCurrentNetWorkType()
                    if (newType != currentType) {
                        val oldType = currentType
                        currentType = newType
                        for (listener in listenerList) {
                            listener.onNetWorkTypeChange(oldType, newType)
                        }
                    }
                }
            }

            val filter = IntentFilter().apply {
                @Suppress("DEPRECATION")
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            }

            // Android 13 (API 33) and later take an export flag here. NOT_EXPORTED limits delivery
            // to the system and this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                GameUpdateGlobalContext.application.registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                GameUpdateGlobalContext.application.registerReceiver(networkReceiver, filter)
            }
        }
    }

    private fun networkTypeFromCapabilities(networkCapabilities: NetworkCapabilities): NetWorkType {
        // Example: a connected Wi-Fi network that has not passed validation maps to NONE, so it is
        // reported as WIFI only once validation succeeds.
        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            // If the network is not validated, it is likely not connected
            return NetWorkType.NONE
        }
        return when {
            // Ethernet is reported as WIFI. A validated network with none of the three transports
            // maps to NONE.
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetWorkType.WIFI
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetWorkType.MOBILE
            else -> NetWorkType.NONE
        }
    }

    private fun notifyNetWorkTypeChange(newType: NetWorkType) {
        if (newType != currentType) {
            val oldType = currentType
            currentType = newType
            for (listener in listenerList) {
                listener.onNetWorkTypeChange(oldType, newType)
            }
        }
    }

    /**
     * Listeners are never removed, and a listener added twice is notified twice.
     */
    fun addNetWorkTypeListener(listener: NetWorkTypeListener) {
        listenerList.add(listener)
    }

    fun getCurrentNetWorkType(): NetWorkType {
        // Uses the deprecated NetworkInfo API, which reports any connected type other than Wi-Fi
        // or Ethernet as MOBILE. This can disagree with networkTypeFromCapabilities, which
        // requires validation and returns NONE for other transports.
        val networkInfo = connectivityManager.activeNetworkInfo ?: return NetWorkType.NONE

        if (!networkInfo.isAvailable) {
            return NetWorkType.NONE
        }
        if (!networkInfo.isConnected) {
            return NetWorkType.NONE
        }

        if (networkInfo.state != NetworkInfo.State.CONNECTED) {
            return NetWorkType.NONE
        }

        return if (networkInfo.type == ConnectivityManager.TYPE_WIFI ||
            networkInfo.type == ConnectivityManager.TYPE_ETHERNET
        ) {
            NetWorkType.WIFI
        } else {
            NetWorkType.MOBILE
        }
    }
}
