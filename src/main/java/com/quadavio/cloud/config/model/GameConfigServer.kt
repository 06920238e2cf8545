/*
 * Holds one host string, which defaults to a fixed HTTPS address.
 */
package com.quadavio.cloud.config.model

data class GameConfigServer(
    val host: String = "https://game-config.example"
)
