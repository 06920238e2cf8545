/*
 * Build defaults: a logging flag computed from AppEnv.PROD, and "prod" as the default environment
 * name.
 */
package com.quadavio.cloud.config

object DefaultBuildConfig {
    val IS_ENABLE_LOG: Boolean = AppEnv.PROD !== AppEnv.PROD

    val DEFAULT_ENV: String = AppEnv.PROD.value
}
