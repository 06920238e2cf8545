/*
 * Creates HomeService from a ShopHelper and a QueueUiModeHolder taken from their providers. get()
 * resolves both providers on every call and builds a new HomeService; newInstance builds one
 * directly from objects the caller already has.
 */
package com.quadavio.cloud.home;

import com.quadavio.cloud.home.enter.queue.QueueUiModeHolder;
import com.quadavio.cloud.home.shop.ShopHelper;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeService_Factory implements Factory<HomeService> {
  private final Provider<ShopHelper> shopHelperProvider;

  private final Provider<QueueUiModeHolder> queueUiModeHolderProvider;

  private HomeService_Factory(Provider<ShopHelper> shopHelperProvider,
      Provider<QueueUiModeHolder> queueUiModeHolderProvider) {
    this.shopHelperProvider = shopHelperProvider;
    this.queueUiModeHolderProvider = queueUiModeHolderProvider;
  }

  @Override
  public HomeService get() {
    // ShopHelper is fetched before QueueUiModeHolder, in the order of the constructor's
    // parameters; if the first provider throws, the second is never called.
    return newInstance(shopHelperProvider.get(), queueUiModeHolderProvider.get());
  }

  public static HomeService_Factory create(Provider<ShopHelper> shopHelperProvider,
      Provider<QueueUiModeHolder> queueUiModeHolderProvider) {
    return new HomeService_Factory(shopHelperProvider, queueUiModeHolderProvider);
  }

  public static HomeService newInstance(ShopHelper shopHelper, QueueUiModeHolder queueUiModeHolder) {
    return new HomeService(shopHelper, queueUiModeHolder);
  }
}
