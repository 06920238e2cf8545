/*
 * Holds process-wide runtime settings in @Volatile fields: environment, debug flag, game, local
 * and remote app config, tenant, page entrances and log level, each starting at a built-in
 * default. Callers change them by plain assignment or through the explicit getter and setter
 * functions at the end. Assigning remoteConfig, by either route, also raises isRemoteConfigReady,
 * which nothing here lowers again.
 */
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
    @get:JvmName("environment")
    var environment: AppEnv = AppEnv.DEV

    /**
     * Log debug mode
     */
    @Volatile
    @get:JvmName("debugFlag")
    @set:JvmName("debugFlag")
    var isDebug: Boolean = false

    /**
     * Alias for isDebug: reads and writes go to the same volatile field.
     */
    var debug: Boolean
        get() = isDebug
        set(value) {
            isDebug = value
        }

    /**
     * 当前游戏
     */
    @Volatile
    @get:JvmName("game")
    var game: CloudGame = CloudGame.Endfield

    /**
     * Local app configuration
     */
    @Volatile
    @get:JvmName("localAppConfig")
    var localAppConfig: LocalAppConfig = LocalConfigHelper.DEV

    @Volatile
    var logLevel: Int = 0

    // Setting the remote config marks it as ready.
    @Volatile
    @get:JvmName("remoteConfig")
    var remoteConfig: RemoteAppConfig = RemoteAppConfig.STABLE
        @JvmName("remoteConfig")
        set(value) {
            field = value
            // Set after the field is stored. It stays true from then on, even if the STABLE
            // default is assigned again.
            isRemoteConfigReady = true
        }

    @Volatile
    var isRemoteConfigReady: Boolean = false
        /**
         * The private setter means only an assignment to remoteConfig can raise this flag.
         */
        private set

    /**
     * Tenant configuration
     */
    @Volatile
    @get:JvmName("tenantConfig")
    @set:JvmName("tenantConfig")
    var tenantConfig: TenantConfig = TenantConfig.HGU8Tenant

    /**
     * 页面入口配置
     */
    @Volatile
    var pageConfig: PageEntranceConfig = PageEntranceConfig.default()

    // Getter and setter forms, as callers use them.
    fun getEnvironment(): AppEnv = environment
    fun isDebug(): Boolean = isDebug
    fun getGame(): CloudGame = game
    fun getLocalAppConfig(): LocalAppConfig = localAppConfig
    fun getRemoteConfig(): RemoteAppConfig = remoteConfig
    /**
     * Routes through the property setter, so readiness is flagged here too.
     */
    fun setRemoteConfig(config: RemoteAppConfig) {
        remoteConfig = config
    }
    fun setTenantConfig(config: TenantConfig) {
        tenantConfig = config
    }
}
