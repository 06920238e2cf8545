/*
 * Builds ShopTraceHelper objects that depend only on the event log service. Each get resolves the
 * stored provider and constructs a new helper through newInstance.
 */
package com.quadavio.cloud.home.shop;

import com.quadavio.cloud.core.di.IEventLogService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShopTraceHelper_Factory implements Factory<ShopTraceHelper> {
  private final Provider<IEventLogService> eventLogServiceProvider;

  private ShopTraceHelper_Factory(Provider<IEventLogService> eventLogServiceProvider) {
    this.eventLogServiceProvider = eventLogServiceProvider;
  }

  @Override
  public ShopTraceHelper get() {
    // Produces a new helper on every call. Any sharing with ShopHelper or ShopPaymentFlow comes
    // from the scope of their trace-helper binding.
    return newInstance(eventLogServiceProvider.get());
  }

  public static ShopTraceHelper_Factory create(
      Provider<IEventLogService> eventLogServiceProvider) {
    return new ShopTraceHelper_Factory(eventLogServiceProvider);
  }

  public static ShopTraceHelper newInstance(IEventLogService eventLogService) {
    return new ShopTraceHelper(eventLogService);
  }
}
