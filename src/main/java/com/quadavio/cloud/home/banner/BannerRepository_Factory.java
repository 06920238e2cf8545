/*
 * Supplies BannerRepository instances to Dagger by asking a ServerRepository provider for a server
 * on each get() and handing it to newInstance, the one place that calls the repository
 * constructor.
 */
package com.quadavio.cloud.home.banner;

import com.quadavio.cloud.core.data.ServerRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class BannerRepository_Factory implements Factory<BannerRepository> {
  private final Provider<ServerRepository> serverProvider;

  private BannerRepository_Factory(Provider<ServerRepository> serverProvider) {
    this.serverProvider = serverProvider;
  }

  @Override
  public BannerRepository get() {
    return newInstance(serverProvider.get());
  }

  // The constructor is private, so factories are made here; the provider is stored and not queried
  // until get().
  public static BannerRepository_Factory create(Provider<ServerRepository> serverProvider) {
    return new BannerRepository_Factory(serverProvider);
  }

  public static BannerRepository newInstance(ServerRepository server) {
    return new BannerRepository(server);
  }
}
