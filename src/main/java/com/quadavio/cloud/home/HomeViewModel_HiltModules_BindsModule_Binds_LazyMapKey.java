/*
 * Carries HomeViewModel's class name as the string key for BindsModule's lazily class-keyed
 * binding.
 */
package com.quadavio.cloud.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.quadavio.cloud.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
