/*
 * Supplies ShopPurchaseNotifier objects through a no-argument factory; create hands out one shared
 * factory object, while each get still builds a new notifier.
 */
package com.quadavio.cloud.home.shop;

import dagger.internal.Factory;

public final class ShopPurchaseNotifier_Factory implements Factory<ShopPurchaseNotifier> {
  @Override
  public ShopPurchaseNotifier get() {
    return newInstance();
  }

  public static ShopPurchaseNotifier_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ShopPurchaseNotifier newInstance() {
    return new ShopPurchaseNotifier();
  }

  private static final class InstanceHolder {
    static final ShopPurchaseNotifier_Factory INSTANCE = new ShopPurchaseNotifier_Factory();
  }
}
