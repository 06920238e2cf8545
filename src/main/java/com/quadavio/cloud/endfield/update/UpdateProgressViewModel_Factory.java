/*
 * Creates UpdateProgressViewModel instances, each wired to an IEventLogService taken from the
 * stored provider.
 */
package com.quadavio.cloud.endfield.update;

import com.quadavio.cloud.core.di.IEventLogService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateProgressViewModel_Factory implements Factory<UpdateProgressViewModel> {
  private final Provider<IEventLogService> eventLogServiceProvider;

  private UpdateProgressViewModel_Factory(Provider<IEventLogService> eventLogServiceProvider) {
    this.eventLogServiceProvider = eventLogServiceProvider;
  }

  @Override
  public UpdateProgressViewModel get() {
    // Each call resolves the provider again and builds a new view model; newInstance() does the
    // construction and can be called directly when a service is already at hand.
    return newInstance(eventLogServiceProvider.get());
  }

  public static UpdateProgressViewModel_Factory create(
      Provider<IEventLogService> eventLogServiceProvider) {
    return new UpdateProgressViewModel_Factory(eventLogServiceProvider);
  }

  public static UpdateProgressViewModel newInstance(IEventLogService eventLogService) {
    return new UpdateProgressViewModel(eventLogService);
  }
}
