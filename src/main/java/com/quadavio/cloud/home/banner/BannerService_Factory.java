/*
 * Supplies BannerService instances to Dagger, each built from a BannerRepository and a
 * BannerCacheStore. The factory stores one provider for each, and get() queries both and passes
 * the results to newInstance, which calls the service constructor.
 */
package com.quadavio.cloud.home.banner;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class BannerService_Factory implements Factory<BannerService> {
  private final Provider<BannerRepository> repositoryProvider;

  private final Provider<BannerCacheStore> cacheStoreProvider;

  private BannerService_Factory(Provider<BannerRepository> repositoryProvider,
      Provider<BannerCacheStore> cacheStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.cacheStoreProvider = cacheStoreProvider;
  }

  @Override
  public BannerService get() {
    // Both providers are queried on every call, repository first, so each service gets whatever
    // objects those providers return at that moment.
    return newInstance(repositoryProvider.get(), cacheStoreProvider.get());
  }

  public static BannerService_Factory create(Provider<BannerRepository> repositoryProvider,
      Provider<BannerCacheStore> cacheStoreProvider) {
    return new BannerService_Factory(repositoryProvider, cacheStoreProvider);
  }

  public static BannerService newInstance(BannerRepository repository,
      BannerCacheStore cacheStore) {
    return new BannerService(repository, cacheStore);
  }
}
