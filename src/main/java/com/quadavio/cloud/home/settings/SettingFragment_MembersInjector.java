/*
 * Sets a SettingFragment's eventLogService field. create keeps the provider, and each
 * injectMembers call resolves it once and assigns the result through injectEventLogService.
 */
package com.quadavio.cloud.home.settings;

import com.quadavio.cloud.core.di.IEventLogService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SettingFragment_MembersInjector implements MembersInjector<SettingFragment> {
  private final Provider<IEventLogService> eventLogServiceProvider;

  private SettingFragment_MembersInjector(
      Provider<IEventLogService> eventLogServiceProvider) {
    this.eventLogServiceProvider = eventLogServiceProvider;
  }

  @Override
  public void injectMembers(SettingFragment instance) {
    injectEventLogService(instance, eventLogServiceProvider.get());
  }

  public static MembersInjector<SettingFragment> create(
      Provider<IEventLogService> eventLogServiceProvider) {
    return new SettingFragment_MembersInjector(eventLogServiceProvider);
  }

  /**
   * Assigns the value directly without calling any provider. The field is written from another
   * class, so it cannot be private.
   */
  public static void injectEventLogService(SettingFragment instance,
      IEventLogService eventLogService) {
    instance.eventLogService = eventLogService;
  }
}
