package com.quadavio.cloud.cloudgame.di

import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher
import com.quadavio.cloud.core.di.IGameService

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Hilt Provider：把 HGCloudGameSdk 单例暴露成 [IGameService]，并注入
 * [CloudEventDispatcher] 给 SDK。
 */
@Module
object CloudGameModule {

    @Provides
    @Singleton
    fun provideGameService(dispatcher: CloudEventDispatcher): IGameService {
        // 把 SDK 单例视作 IGameService 暴露给业务层，并绑定事件分发器。
        return HGCloudGameSdk.INSTANCE.also { it.bindEventDispatcher(dispatcher) }
    }
}
