/*
 * Maps an AppEnv to the environment name each subsystem expects (game config, app config, webview,
 * HG SDK, OneChannel, CDKey page) and parses stored strings back into AppEnv and CloudGame.
 * getGameConfigEnv and getOneChannelEnvName list every AppEnv member without an else branch, so a
 * new member fails to compile there, while the other mappers silently fall to a default. Parsing
 * never fails: unknown strings become STABLE or Endfield.
 */
package com.quadavio.cloud.config

object EnvironmentManager {
    /**
     * Key names for storing the chosen environment and game code.
     */
    const val CLOUD_APP_ENV_KEY: String = "cloud_app_env_key"
    const val CLOUD_GAME_CODE_KEY: String = "cloud_game_code_key"

    // SDK config names
    const val SDK_PROD_NAME: String = "prod"
    const val SDK_INNER_NAME: String = "prod-inner"
    const val SDK_BIZ_NAME: String = "prod-biz"
    const val SDK_PROD_AUDIT_NAME: String = "prod-audit"
    const val SDK_TESTIN_NAME: String = "prod-testin"
    const val SDK_STAGING_NAME: String = "staging"
    const val SDK_STABLE_NAME: String = "stable"

    // OneChannel names
    const val ONE_CHANNEL_INNER_NAME: String = "inner"
    const val ONE_CHANNEL_BIZ_NAME: String = "biz"
    const val ONE_CHANNEL_AUDIT_NAME: String = "audit"
    const val ONE_CHANNEL_TESTIN_NAME: String = "testin"

    // GameConfigEnv
    const val GAME_CONFIG_DEV: String = "stable-dev"
    const val GAME_CONFIG_STAGING: String = "stable-staging"
    const val GAME_CONFIG_STAGING_ACCOUNT: String = "stable-staging-account"

    // CDKey URLs
    private const val CDKEY_URL_DEV =
        "https://web-static-int.cloudgame.example/_stable/endfield/webview/page/cloud-giftcode/index.html"
    private const val CDKEY_URL_PROD = "https://webview.cloudgame.example/page/cloud-giftcode"

    fun getEnvName(env: AppEnv): String = env.value

    /**
     * For example, PROD gives "prod", STAGING gives "stable-staging", and DEV and DEV_MOCK share
     * "stable-dev"; the production variants use the SDK names.
     */
    fun getGameConfigEnv(env: AppEnv): String {
        return when (env) {
            AppEnv.PROD -> SDK_PROD_NAME
            AppEnv.PROD_AUDIT -> SDK_PROD_AUDIT_NAME
            AppEnv.PROD_INNER -> SDK_INNER_NAME
            AppEnv.BIZ -> SDK_BIZ_NAME
            AppEnv.TESTIN -> SDK_TESTIN_NAME
            AppEnv.STABLE -> SDK_STABLE_NAME
            AppEnv.STAGING -> GAME_CONFIG_STAGING
            AppEnv.DEV, AppEnv.DEV_MOCK -> GAME_CONFIG_DEV
            AppEnv.STAGING_ACCOUNT -> GAME_CONFIG_STAGING_ACCOUNT
        }
    }

    /**
     * This is the inverse of AppEnv.value. Any unmatched string, such as "qa", an empty string or
     * a differently cased "PROD", yields STABLE, so a new AppEnv member needs its own branch here.
     */
    fun getEnv(envName: String): AppEnv {
        return when (envName) {
            AppEnv.PROD.value -> AppEnv.PROD
            AppEnv.PROD_AUDIT.value -> AppEnv.PROD_AUDIT
            AppEnv.PROD_INNER.value -> AppEnv.PROD_INNER
            AppEnv.BIZ.value -> AppEnv.BIZ
            AppEnv.TESTIN.value -> AppEnv.TESTIN
            AppEnv.STABLE.value -> AppEnv.STABLE
            AppEnv.STAGING.value -> AppEnv.STAGING
            AppEnv.STAGING_ACCOUNT.value -> AppEnv.STAGING_ACCOUNT
            AppEnv.DEV_MOCK.value -> AppEnv.DEV_MOCK
            AppEnv.DEV.value -> AppEnv.DEV
            else -> AppEnv.STABLE
        }
    }

    /**
     * Unmatched codes default to Endfield, so only "U8Demo" selects the demo game.
     */
    fun getGame(gameCode: String): CloudGame {
        return when (gameCode) {
            CloudGame.U8Demo.value -> CloudGame.U8Demo
            CloudGame.Endfield.value -> CloudGame.Endfield
            else -> CloudGame.Endfield
        }
    }

    /**
     * Only PROD gives "prod". LocalConfigHelper.buildAppConfig uses this as the sdkConfig key, so
     * PROD_AUDIT or BIZ read the "stable" block.
     */
    fun getAppConfigEnvName(env: AppEnv): String {
        return when (env) {
            AppEnv.PROD -> "prod"
            else -> "stable"
        }
    }

    /**
     * The five production-family environments share "prod"; everything else, dev included, maps to
     * "stable".
     */
    fun getWebviewEnvName(env: AppEnv): String {
        return when (env) {
            AppEnv.PROD, AppEnv.PROD_AUDIT, AppEnv.PROD_INNER, AppEnv.BIZ, AppEnv.TESTIN -> "prod"
            else -> "stable"
        }
    }

    /**
     * Unlike getWebviewEnvName, the dev and staging environments get "staging", which leaves
     * STABLE as the only member mapped to "stable".
     */
    fun getHGSDKEnvName(env: AppEnv): String {
        return when (env) {
            AppEnv.PROD, AppEnv.PROD_AUDIT, AppEnv.PROD_INNER, AppEnv.BIZ, AppEnv.TESTIN -> "prod"
            AppEnv.DEV, AppEnv.DEV_MOCK, AppEnv.STAGING, AppEnv.STAGING_ACCOUNT -> "staging"
            else -> "stable"
        }
    }

    /**
     * PROD_AUDIT gives "audit", not the SDK name "prod-audit"; the dev and staging variants
     * collapse to "staging".
     */
    fun getOneChannelEnvName(env: AppEnv): String {
        return when (env) {
            AppEnv.PROD -> "prod"
            AppEnv.PROD_AUDIT -> ONE_CHANNEL_AUDIT_NAME
            AppEnv.PROD_INNER -> ONE_CHANNEL_INNER_NAME
            AppEnv.BIZ -> ONE_CHANNEL_BIZ_NAME
            AppEnv.TESTIN -> ONE_CHANNEL_TESTIN_NAME
            AppEnv.STABLE -> "stable"
            AppEnv.STAGING, AppEnv.DEV, AppEnv.DEV_MOCK, AppEnv.STAGING_ACCOUNT -> "staging"
        }
    }

    /**
     * STABLE joins the dev and staging environments on the internal page; the production variants
     * get the public page.
     */
    fun getCdKeyUrl(env: AppEnv): String {
        return when (env) {
            AppEnv.DEV, AppEnv.DEV_MOCK, AppEnv.STAGING, AppEnv.STAGING_ACCOUNT, AppEnv.STABLE -> CDKEY_URL_DEV
            else -> CDKEY_URL_PROD
        }
    }
}
