/*
 * Carries whether a game reconnect should start, plus optional toast text.
 */
package com.quadavio.cloud.core.model

data class GameReconnectModel(
    val isStartReconnect: Boolean,
    val toastText: String = ""
)
