/*
 * Builds ShopRepository objects around a ServerRepository. create keeps the provider, and each get
 * resolves it and passes the result to newInstance, which wraps it in a new ShopRepository.
 */
package com.quadavio.cloud.home.shop;

import com.quadavio.cloud.core.data.ServerRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShopRepository_Factory implements Factory<ShopRepository> {
  private final Provider<ServerRepository> serverProvider;

  private ShopRepository_Factory(Provider<ServerRepository> serverProvider) {
    this.serverProvider = serverProvider;
  }

  @Override
  public ShopRepository get() {
    return newInstance(serverProvider.get());
  }

  public static ShopRepository_Factory create(Provider<ServerRepository> serverProvider) {
    return new ShopRepository_Factory(serverProvider);
  }

  /**
   * Used directly when a ServerRepository is already at hand.
   */
  public static ShopRepository newInstance(ServerRepository server) {
    return new ShopRepository(server);
  }
}
