/*
 * Dagger module that binds ShareService as the implementation supplied wherever IShareService is
 * injected.
 */
package com.quadavio.cloud.endfield.share

import com.quadavio.cloud.core.di.IShareService

import dagger.Binds
import dagger.Module

/**
 * DI 绑定：[ShareService] → [IShareService]（interface）。
 */
@Module
abstract class ShareModule {
    @Binds
    abstract fun bindShareService(impl: ShareService): IShareService
}
