package com.quadavio.cloud.webview;

import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IGameService;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class WebViewModule_ProvideWebViewServiceFactory implements Factory<IWebViewService> {
  private final WebViewModule module;

  private final Provider<IGameService> cloudGameServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private WebViewModule_ProvideWebViewServiceFactory(WebViewModule module,
      Provider<IGameService> cloudGameServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    this.module = module;
    this.cloudGameServiceProvider = cloudGameServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
  }

  @Override
  public IWebViewService get() {
    return provideWebViewService(module, cloudGameServiceProvider.get(), eventLogServiceProvider.get());
  }

  public static WebViewModule_ProvideWebViewServiceFactory create(WebViewModule module,
      Provider<IGameService> cloudGameServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    return new WebViewModule_ProvideWebViewServiceFactory(module, cloudGameServiceProvider, eventLogServiceProvider);
  }

  public static IWebViewService provideWebViewService(WebViewModule instance,
      IGameService cloudGameService, IEventLogService eventLogService) {
    return Preconditions.checkNotNullFromProvides(instance.provideWebViewService(cloudGameService, eventLogService));
  }
}
