/*
 * Forwards system connectivity changes for internet-capable networks to WebSocketManager:
 * onAvailable reports a network that still has internet capability, and onLost reports any lost
 * network. registerNetworkMonitor must run before any callbacks arrive, and
 * unregisterNetworkMonitor stops them.
 */
package com.quadavio.push.internal.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public class NetworkMonitor extends ConnectivityManager.NetworkCallback {

    private final ConnectivityManager connectivityManager;

    public NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void registerNetworkMonitor(){
        NetworkRequest request = (new NetworkRequest.Builder()).addCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivityManager.registerNetworkCallback(request, this);
    }

    public void unregisterNetworkMonitor() {
        connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public void onAvailable(Network network) {
        // Capabilities are looked up again; if the system returns null for a network it no longer
        // knows, nothing is forwarded.
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                WebSocketManager.getInstance().onNetworkAvailable();
            }
        }
    }

    @Override
    public void onLost(Network network) {
        WebSocketManager.getInstance().onNetworkDisconnected();
    }

}
