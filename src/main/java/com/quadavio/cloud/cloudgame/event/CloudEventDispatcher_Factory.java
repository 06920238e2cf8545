/*
 * Builds CloudEventDispatcher instances whose IEventLogService is resolved lazily. create stores
 * the provider unresolved, and get wraps it in a fresh Lazy for each new dispatcher.
 */
package com.quadavio.cloud.cloudgame.event;

import com.quadavio.cloud.core.di.IEventLogService;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloudEventDispatcher_Factory implements Factory<CloudEventDispatcher> {
  private final Provider<IEventLogService> eventLogServiceLazyProvider;

  private CloudEventDispatcher_Factory(
      Provider<IEventLogService> eventLogServiceLazyProvider) {
    this.eventLogServiceLazyProvider = eventLogServiceLazyProvider;
  }

  @Override
  public CloudEventDispatcher get() {
    // DoubleCheck.lazy defers the provider until the dispatcher first calls get on the Lazy and
    // then reuses that result. A new Lazy is made per call, so caching is per dispatcher, not
    // shared.
    return newInstance(DoubleCheck.lazy(eventLogServiceLazyProvider));
  }

  public static CloudEventDispatcher_Factory create(
      Provider<IEventLogService> eventLogServiceLazyProvider) {
    return new CloudEventDispatcher_Factory(eventLogServiceLazyProvider);
  }

  public static CloudEventDispatcher newInstance(Lazy<IEventLogService> eventLogServiceLazy) {
    return new CloudEventDispatcher(eventLogServiceLazy);
  }
}
