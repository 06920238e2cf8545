/*
 * Provides, through a Dagger module, one app-wide CoroutineScope under the ApplicationScope
 * qualifier, so injection points must carry that qualifier.
 */
package com.quadavio.cloud.core.di

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 协程作用域模块
 * 提供应用级协程作用域
 */
@Module
object CoroutineModule {
    
    /**
     * 提供应用级协程作用域
     * 
     * 使用 SupervisorJob 确保子协程失败不会影响其他协程
     * Dispatchers.Default 适合一般任务（CPU密集型）
     */
    @Provides
    @Singleton
    @ApplicationScope
    fun provideApplicationCoroutineScope(): CoroutineScope {
        // Each call builds a fresh scope, but @Singleton keeps one instance per component.
        return CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
