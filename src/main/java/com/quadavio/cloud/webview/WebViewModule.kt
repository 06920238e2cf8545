/*
 * Dagger module binding IWebViewService to a WebViewService built from the injected game and
 * event-log services; @Singleton keeps one instance per component.
 */
package com.quadavio.cloud.webview

import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.di.IWebViewService
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class WebViewModule {

    @Provides
    @Singleton
    fun provideWebViewService(
        cloudGameService: IGameService,
        eventLogService: IEventLogService
    ): IWebViewService = WebViewService(cloudGameService, eventLogService)

}
