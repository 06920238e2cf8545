package com.quadavio.cloud.cloudgame.di

import com.quadavio.cloud.cloudgame.message.ServerMessageManager
import com.quadavio.cloud.core.di.IServerMessageManager

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

/**
 * 服务端消息 SDK 的 Hilt 绑定：
 *   - @Binds 接口/实现绑定
 */
@Module
abstract class ServerMessageModule {

    /**
     * 绑定 SDK 默认实现 [ServerMessageManager]。
     */
    @Binds
    @Singleton
    abstract fun bindServerMessageManager(impl: ServerMessageManager): IServerMessageManager
}
