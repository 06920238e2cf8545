package com.quadavio.cloud.config

import com.quadavio.cloud.config.model.LocalAppConfig
import com.quadavio.cloud.config.model.PageEntranceConfig
import com.quadavio.cloud.config.model.RemoteAppConfig
import com.quadavio.cloud.config.model.TenantConfig

object RuntimeConfigManager {
    /**
     * 当前环境
     */
    @Volatile
    var environment: AppEnv = AppEnv.DEV

    /**
     * Log debug mode
     */
    @Volatile
    var isDebug: Boolean = false

    /**
     * 当前游戏
     */
    @Volatile
    var game: CloudGame = CloudGame.Endfield

    /**
     * Local app configuration
     */
    @Volatile
    var localAppConfig: LocalAppConfig = LocalConfigHelper.DEV

    @Volatile
    var logLevel: Int = 0

    // Setting the remote config marks it as ready.
    @Volatile
    var remoteConfig: RemoteAppConfig = RemoteAppConfig.STABLE
        set(value) {
            // Any assignment, even of STABLE again, marks the config ready. Nothing in this object
            // resets the flag to false.
            field = value
            isRemoteConfigReady = true
        }

    /**
     * Starts false so readers can tell the STABLE default from a config that was actually set.
     */
    @Volatile
    var isRemoteConfigReady: Boolean = false
        private set

    /**
     * Tenant configuration
     */
    @Volatile
    var tenantConfig: TenantConfig = TenantConfig.HGU8Tenant

    /**
     * 页面入口配置
     */
    @Volatile
    var pageConfig: PageEntranceConfig = PageEntranceConfig.default_()
}
