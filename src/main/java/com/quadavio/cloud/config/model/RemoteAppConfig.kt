package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

/**
 * The app config served by the game-config server. Every property has a default, so Gson keeps
 * them for missing keys; channel and security may still come back null from the JSON.
 */
data class RemoteAppConfig(
    @SerializedName("channel")
    val channel: ChannelConfig = ChannelConfig(),
    @SerializedName("security")
    val security: SecurityConfig? = null,
    @SerializedName("gameConfig")
    val gameConfig: RemoteConfigGame = RemoteConfigGame(),
    @SerializedName("cloudServer")
    val cloudServer: CloudServerConfig = CloudServerConfig(),
    @SerializedName("business")
    val business: BusinessConfig = BusinessConfig(),
) {
    companion object {
        /** Used until a remote config has been fetched. */
        @JvmField
        val STABLE = RemoteAppConfig()
    }
}
