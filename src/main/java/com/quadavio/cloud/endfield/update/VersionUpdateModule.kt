/*
 * Dagger module that binds IVersionUpdateService to one VersionUpdateService instance per
 * component.
 */
package com.quadavio.cloud.endfield.update

import com.quadavio.cloud.core.di.IVersionUpdateService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * 版本更新模块
 * 提供版本检查和更新的服务实现
 */
@Module
class VersionUpdateModule {

    @Singleton
    @Provides
    fun provideVersionUpdateService(): IVersionUpdateService {
        return VersionUpdateService()
    }
}
