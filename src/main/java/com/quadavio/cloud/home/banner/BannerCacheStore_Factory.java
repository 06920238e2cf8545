/*
 * Supplies BannerCacheStore instances to Dagger: the factory keeps a Context provider, and each
 * get() fetches a Context from it and passes it to newInstance, which calls the store's
 * constructor.
 */
package com.quadavio.cloud.home.banner;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class BannerCacheStore_Factory implements Factory<BannerCacheStore> {
  private final Provider<Context> contextProvider;

  private BannerCacheStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BannerCacheStore get() {
    // Nothing is cached here, so every call builds a new store.
    return newInstance(contextProvider.get());
  }

  public static BannerCacheStore_Factory create(Provider<Context> contextProvider) {
    return new BannerCacheStore_Factory(contextProvider);
  }

  public static BannerCacheStore newInstance(Context context) {
    return new BannerCacheStore(context);
  }
}
