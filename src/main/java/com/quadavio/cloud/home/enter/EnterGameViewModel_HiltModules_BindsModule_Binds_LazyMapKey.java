package com.quadavio.cloud.home.enter;

/**
 * The key string must equal EnterGameViewModel's full class name; a rename breaks the lookup.
 */
public final class EnterGameViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the ViewModel type referenced for the lazy class key.
  @SuppressWarnings("unused")
  static EnterGameViewModel keepFieldType;

  // Class name used as the lazy map key for the ViewModel.
  public static String lazyClassKeyName = "com.quadavio.cloud.home.enter.EnterGameViewModel";
}
