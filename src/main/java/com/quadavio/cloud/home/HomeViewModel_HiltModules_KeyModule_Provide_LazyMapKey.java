/*
 * Carries the same class-name string, here as the key for KeyModule.provide's key-set entry.
 */
package com.quadavio.cloud.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.quadavio.cloud.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
