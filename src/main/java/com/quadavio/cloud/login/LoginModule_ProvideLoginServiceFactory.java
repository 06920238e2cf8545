/*
 * Supplies ILoginService to the Dagger graph by taking five dependencies from their providers and
 * passing them to LoginModule.INSTANCE.provideLoginService. create stores the providers once. Each
 * get() call then resolves all five providers again and delegates to the static
 * provideLoginService, which callers that already hold the dependencies can also use directly. The
 * module's result goes through a non-null check, so a null from the module fails when it is
 * injected rather than later when it is used.
 */
package com.quadavio.cloud.login;

import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IGameService;
import com.quadavio.cloud.core.di.ILoginService;
import com.quadavio.cloud.core.di.IServerMessageManager;
import com.quadavio.cloud.core.di.IWalletManager;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class LoginModule_ProvideLoginServiceFactory implements Factory<ILoginService> {
  private final Provider<IGameService> cloudGameServiceProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IEventLogService> eventlogServiceProvider;

  private final Provider<IServerMessageManager> serverMessageManagerProvider;

  private final Provider<IWalletManager> walletManagerProvider;

  private LoginModule_ProvideLoginServiceFactory(
      Provider<IGameService> cloudGameServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventlogServiceProvider,
      Provider<IServerMessageManager> serverMessageManagerProvider,
      Provider<IWalletManager> walletManagerProvider) {
    this.cloudGameServiceProvider = cloudGameServiceProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.eventlogServiceProvider = eventlogServiceProvider;
    this.serverMessageManagerProvider = serverMessageManagerProvider;
    this.walletManagerProvider = walletManagerProvider;
  }

  @Override
  public ILoginService get() {
    // Java evaluates arguments left to right, so the game service provider is resolved first and
    // the wallet manager provider last; if a provider throws, the ones after it are never
    // resolved.
    return provideLoginService(cloudGameServiceProvider.get(), webviewServiceProvider.get(), eventlogServiceProvider.get(), serverMessageManagerProvider.get(), walletManagerProvider.get());
  }

  public static LoginModule_ProvideLoginServiceFactory create(
      Provider<IGameService> cloudGameServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventlogServiceProvider,
      Provider<IServerMessageManager> serverMessageManagerProvider,
      Provider<IWalletManager> walletManagerProvider) {
    return new LoginModule_ProvideLoginServiceFactory(cloudGameServiceProvider, webviewServiceProvider, eventlogServiceProvider, serverMessageManagerProvider, walletManagerProvider);
  }

  public static ILoginService provideLoginService(IGameService cloudGameService,
      IWebViewService webviewService, IEventLogService eventlogService,
      IServerMessageManager serverMessageManager, IWalletManager walletManager) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so get()
    // never hands null to a consumer.
    return Preconditions.checkNotNullFromProvides(LoginModule.INSTANCE.provideLoginService(cloudGameService, webviewService, eventlogService, serverMessageManager, walletManager));
  }
}
