package com.quadavio.cloud.config.model

/**
 * Cloud-game PaaS hosts.
 */
enum class WLPassUrl(val url: String) {
    PROD("https://paas.cloudgame.example"),
}
