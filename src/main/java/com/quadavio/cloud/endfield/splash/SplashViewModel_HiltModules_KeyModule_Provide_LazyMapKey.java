/*
 * Holds the SplashViewModel class name as a string key for its key-set entry.
 */
package com.quadavio.cloud.endfield.splash;

public final class SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SplashViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quadavio.cloud.endfield.splash.SplashViewModel";
}
