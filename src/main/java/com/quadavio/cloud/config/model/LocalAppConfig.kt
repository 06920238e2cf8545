package com.quadavio.cloud.config.model

/**
 * The app's local config, built from the asset app_config.json by LocalConfigHelper.
 */
data class LocalAppConfig(
    val appInfo: AppConfigInfo,
    val gameConfig: GameConfigServer,
    val splash: SplashProtocol,
    val pageConfig: PageEntranceConfig,
    val sdkInfo: SdkInfo,
)
