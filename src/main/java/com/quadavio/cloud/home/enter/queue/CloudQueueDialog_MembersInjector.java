/*
 * Fills a CloudQueueDialog's shopHelper and bannerService fields from two providers. create stores
 * the providers, and each injectMembers call pulls one value from each and assigns it through the
 * static setters.
 */
package com.quadavio.cloud.home.enter.queue;

import com.quadavio.cloud.home.banner.BannerService;
import com.quadavio.cloud.home.shop.ShopHelper;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class CloudQueueDialog_MembersInjector implements MembersInjector<CloudQueueDialog> {
  private final Provider<ShopHelper> shopHelperProvider;

  private final Provider<BannerService> bannerServiceProvider;

  private CloudQueueDialog_MembersInjector(Provider<ShopHelper> shopHelperProvider,
      Provider<BannerService> bannerServiceProvider) {
    this.shopHelperProvider = shopHelperProvider;
    this.bannerServiceProvider = bannerServiceProvider;
  }

  @Override
  public void injectMembers(CloudQueueDialog instance) {
    // The providers are asked in field order, shop helper first. If that call throws, neither
    // field is set; if the banner provider throws, shopHelper is already assigned.
    injectShopHelper(instance, shopHelperProvider.get());
    injectBannerService(instance, bannerServiceProvider.get());
  }

  public static MembersInjector<CloudQueueDialog> create(Provider<ShopHelper> shopHelperProvider,
      Provider<BannerService> bannerServiceProvider) {
    return new CloudQueueDialog_MembersInjector(shopHelperProvider, bannerServiceProvider);
  }

  public static void injectShopHelper(CloudQueueDialog instance, ShopHelper shopHelper) {
    instance.shopHelper = shopHelper;
  }

  public static void injectBannerService(CloudQueueDialog instance, BannerService bannerService) {
    instance.bannerService = bannerService;
  }
}
