/*
 * Holds the UpdateProgressViewModel class name as a string key for its ViewModel map binding.
 */
package com.quadavio.cloud.endfield.update;

public final class UpdateProgressViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static UpdateProgressViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quadavio.cloud.endfield.update.UpdateProgressViewModel";
}
