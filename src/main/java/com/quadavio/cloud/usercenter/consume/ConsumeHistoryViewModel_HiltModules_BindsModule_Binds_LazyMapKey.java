/*
 * Holds the fully qualified class name that the BindsModule entry's LazyClassKey uses instead of a
 * Class literal; keepFieldType is never assigned here, and only its declared type names
 * ConsumeHistoryViewModel.
 */
package com.quadavio.cloud.usercenter.consume;

public final class ConsumeHistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ConsumeHistoryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel";
}
