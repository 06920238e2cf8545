/*
 * Dagger module that binds ILoginService to LoginService, constructed from the game, web view,
 * event log, server message and wallet services that Dagger resolves from the graph.
 */
package com.quadavio.cloud.login

import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IServerMessageManager
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.di.IWebViewService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object LoginModule {

    @Singleton
    @Provides
    fun provideLoginService(
        cloudGameService: IGameService,
        webviewService: IWebViewService,
        eventlogService: IEventLogService,
        serverMessageManager: IServerMessageManager,
        walletManager: IWalletManager
    ): ILoginService {
        return LoginService(
            cloudGameService,
            webviewService,
            eventlogService,
            serverMessageManager,
            walletManager
        )
    }
}
