/*
 * Supplies RemoteConfigRepository objects. Both get() and newInstance() call the no-argument
 * constructor, so each call yields a new repository.
 */
package com.quadavio.cloud.core.data;

import dagger.internal.Factory;

public final class RemoteConfigRepository_Factory implements Factory<RemoteConfigRepository> {
  @Override
  public RemoteConfigRepository get() {
    return newInstance();
  }

  public static RemoteConfigRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RemoteConfigRepository newInstance() {
    return new RemoteConfigRepository();
  }

  /**
   * Holder idiom: INSTANCE is built lazily, when create first touches this class.
   */
  private static final class InstanceHolder {
    static final RemoteConfigRepository_Factory INSTANCE = new RemoteConfigRepository_Factory();
  }
}
