/*
 * Holds the base server address. remoteUrl starts at the production host, and init replaces it
 * with the prod, staging or dev host that matches env, leaving it unchanged for any other env. env
 * must therefore be set before init is called.
 */
package com.quadavio.gameupdate.core

object EnvConfigManager {
    private const val CN_REMOTE_URL_PROD = "https://launcher.studio.example"
    private const val CN_REMOTE_URL_STAGING = "https://launcher-staging.studio.example"
    private const val CN_REMOTE_URL_DEV = "https://launcher-dev.studio.example"
    private const val SG_REMOTE_URL = "https://launcher-dev.studio-sg.example"
    var remoteUrl = CN_REMOTE_URL_PROD
    var env = "prod"
    fun init() {
        if ("cn" == "sg") {
            remoteUrl = SG_REMOTE_URL
        } else {
            when (env) {
                "prod" -> remoteUrl = CN_REMOTE_URL_PROD
                "staging" -> remoteUrl = CN_REMOTE_URL_STAGING
                "dev" -> remoteUrl = CN_REMOTE_URL_DEV
            }
        }
    }
}
