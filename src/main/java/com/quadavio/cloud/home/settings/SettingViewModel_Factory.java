/*
 * Supplies SettingViewModel instances: get() and newInstance() build a new one with no arguments
 * on every call, while create() returns one shared factory held in a lazily loaded holder class.
 */
package com.quadavio.cloud.home.settings;

import dagger.internal.Factory;

public final class SettingViewModel_Factory implements Factory<SettingViewModel> {
  @Override
  public SettingViewModel get() {
    return newInstance();
  }

  public static SettingViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SettingViewModel newInstance() {
    return new SettingViewModel();
  }

  private static final class InstanceHolder {
    static final SettingViewModel_Factory INSTANCE = new SettingViewModel_Factory();
  }
}
