/*
 * Records the BindsModule map key for ShopViewModel as a string, which must equal that class's
 * fully qualified name.
 */
package com.quadavio.cloud.home.shop;

public final class ShopViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ShopViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quadavio.cloud.home.shop.ShopViewModel";
}
