package com.quadavio.cloud.home.shop;

/**
 * Members injector for {@link com.quadavio.cloud.home.shop.ShopFragment}.
 */
public interface ShopFragment_GeneratedInjector {
  /**
   * Fills the injectable fields of an already constructed fragment.
   */
  void injectShopFragment(ShopFragment shopFragment);
}
