/*
 * Dagger module that binds IHomeService to HomeService and IBannerService to BannerService, each
 * as one shared instance in the singleton scope.
 */
package com.quadavio.cloud.home

import com.quadavio.cloud.core.di.IBannerService
import com.quadavio.cloud.core.di.IHomeService
import com.quadavio.cloud.home.banner.BannerService
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class HomeModule {

    @Binds
    @Singleton
    abstract fun bindHomeService(impl: HomeService): IHomeService

    @Binds
    @Singleton
    abstract fun bindBannerService(impl: BannerService): IBannerService
}
