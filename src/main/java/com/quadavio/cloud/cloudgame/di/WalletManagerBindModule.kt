/*
 * Hilt module that binds WalletManager as the object injected wherever IWalletManager is requested
 * by the app.
 */
package com.quadavio.cloud.cloudgame.di

import com.quadavio.cloud.cloudgame.wallet.WalletManager
import com.quadavio.cloud.core.di.IWalletManager

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
abstract class WalletManagerBindModule {

    /** SDK 默认实现。@Singleton 保证多次注入得到同一个实例。 */
    @Binds
    @Singleton
    abstract fun bindWalletManager(impl: WalletManager): IWalletManager
}
