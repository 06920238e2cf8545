/*
 * Records the KeyModule map key for SettingViewModel as a string, which must equal that class's
 * fully qualified name.
 */
package com.quadavio.cloud.home.settings;

public final class SettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quadavio.cloud.home.settings.SettingViewModel";
}
