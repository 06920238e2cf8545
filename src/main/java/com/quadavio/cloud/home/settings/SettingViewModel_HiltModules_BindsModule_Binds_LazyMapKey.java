/*
 * Records the BindsModule map key for SettingViewModel as a string, which must equal that class's
 * fully qualified name.
 */
package com.quadavio.cloud.home.settings;

public final class SettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quadavio.cloud.home.settings.SettingViewModel";
}
