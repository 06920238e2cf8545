package com.quadavio.cloud.webview;

import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IGameService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WebViewService_Factory implements Factory<WebViewService> {
  private final Provider<IGameService> cloudGameServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private WebViewService_Factory(Provider<IGameService> cloudGameServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    this.cloudGameServiceProvider = cloudGameServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
  }

  @Override
  public WebViewService get() {
    return newInstance(cloudGameServiceProvider.get(), eventLogServiceProvider.get());
  }

  public static WebViewService_Factory create(Provider<IGameService> cloudGameServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    return new WebViewService_Factory(cloudGameServiceProvider, eventLogServiceProvider);
  }

  public static WebViewService newInstance(IGameService cloudGameService,
      IEventLogService eventLogService) {
    return new WebViewService(cloudGameService, eventLogService);
  }
}
