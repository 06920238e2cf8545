/*
 * Dagger module that binds IEventLogService to a single scoped EventLogService, and defines the
 * logger used by the package's adapters.
 */
package com.quadavio.cloud.eventlog

import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.tools.HGLoggerFactory
import com.quadavio.cloud.core.tools.ILogger
import dagger.Lazy
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class EventLogModule {
    @Provides
    @Singleton
    fun provideEventLogService(walletManagerLazy: Lazy<IWalletManager>): IEventLogService {
        return EventLogService(walletManagerLazy)
    }
}

val localLogger: ILogger = HGLoggerFactory.getLogger("EventLog")
