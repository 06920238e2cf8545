/*
 * Fills the eventLogService field of a ConsumeHistoryFragment: create wraps a provider, and
 * injectMembers asks that provider for a service and hands it to the static assignment helper.
 */
package com.quadavio.cloud.usercenter.consume;

import com.quadavio.cloud.core.di.IEventLogService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ConsumeHistoryFragment_MembersInjector implements MembersInjector<ConsumeHistoryFragment> {
  private final Provider<IEventLogService> eventLogServiceProvider;

  private ConsumeHistoryFragment_MembersInjector(Provider<IEventLogService> eventLogServiceProvider) {
    this.eventLogServiceProvider = eventLogServiceProvider;
  }

  @Override
  public void injectMembers(ConsumeHistoryFragment instance) {
    // The provider is queried on every call, so whether two fragments share one service depends on
    // the provider's scoping, not on this class.
    injectEventLogService(instance, eventLogServiceProvider.get());
  }

  public static MembersInjector<ConsumeHistoryFragment> create(
      Provider<IEventLogService> eventLogServiceProvider) {
    return new ConsumeHistoryFragment_MembersInjector(eventLogServiceProvider);
  }

  public static void injectEventLogService(ConsumeHistoryFragment instance,
      IEventLogService eventLogService) {
    // Writes the field directly, so eventLogService must stay reachable from this package in
    // ConsumeHistoryFragment.
    instance.eventLogService = eventLogService;
  }
}
