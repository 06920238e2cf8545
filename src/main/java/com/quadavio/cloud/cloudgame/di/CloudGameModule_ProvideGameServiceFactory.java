/*
 * Supplies IGameService values by passing a CloudEventDispatcher to the shared CloudGameModule
 * INSTANCE. get takes a dispatcher from the stored provider on each call and hands it to the
 * static provideGameService, which callers that already hold a dispatcher can also call directly.
 */
package com.quadavio.cloud.cloudgame.di;

import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher;
import com.quadavio.cloud.core.di.IGameService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class CloudGameModule_ProvideGameServiceFactory implements Factory<IGameService> {
  private final Provider<CloudEventDispatcher> dispatcherProvider;

  private CloudGameModule_ProvideGameServiceFactory(
      Provider<CloudEventDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public IGameService get() {
    return provideGameService(dispatcherProvider.get());
  }

  public static CloudGameModule_ProvideGameServiceFactory create(
      Provider<CloudEventDispatcher> dispatcherProvider) {
    return new CloudGameModule_ProvideGameServiceFactory(dispatcherProvider);
  }

  public static IGameService provideGameService(CloudEventDispatcher dispatcher) {
    // A null return from the module method throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(CloudGameModule.INSTANCE.provideGameService(dispatcher));
  }
}
