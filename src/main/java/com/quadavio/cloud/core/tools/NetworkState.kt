/*
 * Connection kinds: none, Wi-Fi, cellular, or another internet-capable transport.
 */
package com.quadavio.cloud.core.tools

enum class NetworkState {
    NONE,
    UNKNOWN_NET,
    WIFI,
    MOBILE
}
