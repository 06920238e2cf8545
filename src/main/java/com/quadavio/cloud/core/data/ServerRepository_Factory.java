/*
 * Supplies ServerRepository objects, with each get() making a new one, while create() hands back a
 * single shared factory.
 */
package com.quadavio.cloud.core.data;

import dagger.internal.Factory;

public final class ServerRepository_Factory implements Factory<ServerRepository> {
  @Override
  public ServerRepository get() {
    return newInstance();
  }

  public static ServerRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The repository needs no dependencies, so the factory holds no providers.
   */
  public static ServerRepository newInstance() {
    return new ServerRepository();
  }

  private static final class InstanceHolder {
    static final ServerRepository_Factory INSTANCE = new ServerRepository_Factory();
  }
}
