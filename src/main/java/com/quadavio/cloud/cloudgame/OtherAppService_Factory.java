/*
 * Builds OtherAppService objects from six providers: login, web view, share, event log, dispatcher
 * and Activity. The constructor is private, so create is how the providers are stored. get() asks
 * each provider for a value and passes the results to newInstance, which calls the service
 * constructor directly. Nothing is cached here, so each get() produces a new service.
 */
package com.quadavio.cloud.cloudgame;

import android.app.Activity;

import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.ILoginService;
import com.quadavio.cloud.core.di.IShareService;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OtherAppService_Factory implements Factory<OtherAppService> {
  /**
   * Providers are held rather than their values, so each dependency is resolved only when get()
   * runs, and again on every call.
   */
  private final Provider<ILoginService> loginServiceProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IShareService> shareServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<CloudEventDispatcher> dispatcherProvider;

  private final Provider<Activity> activityProvider;

  private OtherAppService_Factory(Provider<ILoginService> loginServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IShareService> shareServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<CloudEventDispatcher> dispatcherProvider, Provider<Activity> activityProvider) {
    this.loginServiceProvider = loginServiceProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.shareServiceProvider = shareServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.activityProvider = activityProvider;
  }

  @Override
  public OtherAppService get() {
    // Providers are queried in constructor-argument order; an exception from any one of them stops
    // construction before the service exists.
    return newInstance(loginServiceProvider.get(), webviewServiceProvider.get(), shareServiceProvider.get(), eventLogServiceProvider.get(), dispatcherProvider.get(), activityProvider.get());
  }

  /**
   * Takes the providers in the same order as the service constructor's parameters; passing them in
   * a different order would not compile wherever the types differ.
   */
  public static OtherAppService_Factory create(Provider<ILoginService> loginServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IShareService> shareServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<CloudEventDispatcher> dispatcherProvider, Provider<Activity> activityProvider) {
    return new OtherAppService_Factory(loginServiceProvider, webviewServiceProvider, shareServiceProvider, eventLogServiceProvider, dispatcherProvider, activityProvider);
  }

  /**
   * Lets a caller that already holds the dependencies skip the providers; the arguments pass
   * through unchanged and in the same order.
   */
  public static OtherAppService newInstance(ILoginService loginService,
      IWebViewService webviewService, IShareService shareService, IEventLogService eventLogService,
      CloudEventDispatcher dispatcher, Activity activity) {
    return new OtherAppService(loginService, webviewService, shareService, eventLogService, dispatcher, activity);
  }
}
