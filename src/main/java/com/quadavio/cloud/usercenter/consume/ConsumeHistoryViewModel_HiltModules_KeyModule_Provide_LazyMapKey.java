/*
 * Does for KeyModule's entry what the BindsModule key holder does: a class-name string plus an
 * unassigned field whose type names ConsumeHistoryViewModel.
 */
package com.quadavio.cloud.usercenter.consume;

public final class ConsumeHistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ConsumeHistoryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quadavio.cloud.usercenter.consume.ConsumeHistoryViewModel";
}
