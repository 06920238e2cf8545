/*
 * Creates SplashViewModel instances from six dependencies: a remote config repository, a server
 * repository, and login, webview, event log and server message services. create() captures one
 * provider per dependency, and get() resolves all six on every call and forwards them to
 * newInstance(). newInstance() calls the constructor directly, so it can also be used without
 * providers.
 */
package com.quadavio.cloud.endfield.splash;

import com.quadavio.cloud.core.data.RemoteConfigRepository;
import com.quadavio.cloud.core.data.ServerRepository;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.ILoginService;
import com.quadavio.cloud.core.di.IServerMessageManager;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  /**
   * The config and cloud field names differ from their types; they feed the RemoteConfigRepository
   * and ServerRepository constructor parameters respectively.
   */
  private final Provider<RemoteConfigRepository> configServerProvider;

  private final Provider<ServerRepository> cloudServerProvider;

  private final Provider<ILoginService> loginServiceProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<IServerMessageManager> serverMessageManagerProvider;

  private SplashViewModel_Factory(Provider<RemoteConfigRepository> configServerProvider,
      Provider<ServerRepository> cloudServerProvider,
      Provider<ILoginService> loginServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<IServerMessageManager> serverMessageManagerProvider) {
    this.configServerProvider = configServerProvider;
    this.cloudServerProvider = cloudServerProvider;
    this.loginServiceProvider = loginServiceProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.serverMessageManagerProvider = serverMessageManagerProvider;
  }

  @Override
  public SplashViewModel get() {
    // Returns a new view model on every call, resolving the providers in constructor-parameter
    // order; if any get() throws, no view model is built.
    return newInstance(configServerProvider.get(), cloudServerProvider.get(), loginServiceProvider.get(), webviewServiceProvider.get(), eventLogServiceProvider.get(), serverMessageManagerProvider.get());
  }

  public static SplashViewModel_Factory create(
      Provider<RemoteConfigRepository> configServerProvider,
      Provider<ServerRepository> cloudServerProvider,
      Provider<ILoginService> loginServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<IServerMessageManager> serverMessageManagerProvider) {
    return new SplashViewModel_Factory(configServerProvider, cloudServerProvider, loginServiceProvider, webviewServiceProvider, eventLogServiceProvider, serverMessageManagerProvider);
  }

  /**
   * Argument order mirrors the SplashViewModel constructor, so changing that constructor's
   * signature means changing this method, create() and get() together.
   */
  public static SplashViewModel newInstance(RemoteConfigRepository configServer,
      ServerRepository cloudServer, ILoginService loginService, IWebViewService webviewService,
      IEventLogService eventLogService, IServerMessageManager serverMessageManager) {
    return new SplashViewModel(configServer, cloudServer, loginService, webviewService, eventLogService, serverMessageManager);
  }
}
