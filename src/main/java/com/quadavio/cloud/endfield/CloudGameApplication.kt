/*
 * Sets the process-wide application in ContextHolder as soon as it is constructed, forces a fixed
 * font scale on the base context, and then runs startup in onCreate. Startup first sets up
 * activity tracking, binding adapters and foreground listeners. It then fills RuntimeConfigManager
 * from stored environment and game keys, from the bundled app_config.json asset and from the
 * one-channel config, in that order. The one-channel step reads RuntimeConfigManager.environment,
 * so it must run after initEnvironment. The class also supplies the WorkManager configuration.
 */
package com.quadavio.cloud.endfield

import android.content.Context
import androidx.work.Configuration
import com.quadavio.cloud.config.CloudGame
import com.quadavio.cloud.config.DefaultBuildConfig
import com.quadavio.cloud.config.EnvironmentManager
import com.quadavio.cloud.config.LocalConfigHelper
import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.data.LocalDataSource
import com.quadavio.cloud.core.tools.AppForegroundManager
import com.quadavio.cloud.core.tools.HGBindingAdapter
import com.quadavio.cloud.core.tools.TopActivityManager
import com.quadavio.cloud.core.tools.WorkManagerTaskExecutorFactory
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.coreui.utils.wrapWithFixedFontScale
import com.quadavio.cloud.endfield.jpush.JPushForegroundCleaner
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.Executor

/**
 * 应用 Application
 * 作为应用的入口类，负责初始化运行环境、本地配置以及全局组件。
 */
@HiltAndroidApp
class CloudGameApplication : Hilt_CloudGameApplication(), Configuration.Provider {

    /**
     * Lazy, so the executor is created only when WorkManager first reads workManagerConfiguration,
     * and every later read reuses the same instance.
     */
    private val workManagerTaskExecutor: Executor by lazy {
        WorkManagerTaskExecutorFactory.create()
    }

    init {
        // An init block runs during construction, before the framework calls attachBaseContext or
        // onCreate, so ContextHolder has the application from the earliest point.
        ContextHolder.setApplication(this)
    }

    override fun attachBaseContext(base: Context?) {
        // A null base is passed through to super unchanged because of the safe call.
        super.attachBaseContext(base?.wrapWithFixedFontScale())
    }

    override fun onCreate() {
        super.onCreate()
        TopActivityManager.init(this)
        HGBindingAdapter.init(this)
        // Registers foreground listeners before any config is loaded; the JPush cleaner's listener
        // stays inert until JPush reports it is initialized.
        bindAppLifecycle()
        initEnvironment()
        initLocalConfig()
        initOneChannelConfig()
        DebugBootstrap.init(this)
    }

    private fun bindAppLifecycle() {
        AppForegroundManager.init(this)
        JPushForegroundCleaner.init(this)
    }

    private fun initEnvironment() {
        // Debug mode is hard-set to false on every launch, whatever was stored.
        RuntimeConfigManager.isDebug = false
        // Environment and game come from values stored under these keys; the given defaults apply
        // when nothing is stored.
        RuntimeConfigManager.environment = EnvironmentManager.getEnv(
            HawkWrapper.get("cloud_app_env_key", DefaultBuildConfig.DEFAULT_ENV)
        )
        RuntimeConfigManager.game = EnvironmentManager.getGame(
            HawkWrapper.get("cloud_game_code_key", CloudGame.Endfield.value)
        )
    }

    private fun initLocalConfig() {
        val appConfigString = LocalConfigHelper.readAssetFile(this, "app_config.json")
        // When the asset cannot be read, localAppConfig and pageConfig stay at their previous
        // values and only an error is logged.
        if (appConfigString != null) {
            val appConfig = LocalConfigHelper.buildAppConfig(appConfigString)
            RuntimeConfigManager.localAppConfig = appConfig
            RuntimeConfigManager.pageConfig = appConfig.pageConfig
        } else {
            appLogger.e(TAG, "initLocalConfig() AppConfig is null")
        }
    }

    private fun initOneChannelConfig() {
        // The disabled flag is initialized for the current environment and then queried, so the
        // environment set above decides both calls.
        LocalDataSource.INSTANCE.initOneChannelJsonDisabled(RuntimeConfigManager.environment)
        if (LocalDataSource.INSTANCE.isOneChannelJsonDisabled(RuntimeConfigManager.environment)) {
            appLogger.d(TAG, "initOneChannelConfig() disabled by game_config")
            return
        }
        OneChannelConfigHelper.load(this, RuntimeConfigManager.environment)
    }

    /**
     * Each read builds a new Configuration but pins the default process name and shares the single
     * lazy executor.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setDefaultProcessName("com.quadavio.cloud.endfield")
            .setTaskExecutor(workManagerTaskExecutor)
            .build()

    companion object {
        private const val TAG = "CloudGameApplication"
    }
}
