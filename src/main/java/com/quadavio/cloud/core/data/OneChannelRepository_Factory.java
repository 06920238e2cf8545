/*
 * Supplies new OneChannelRepository objects through a no-argument constructor, with one shared
 * factory object.
 */
package com.quadavio.cloud.core.data;

import dagger.internal.Factory;

public final class OneChannelRepository_Factory implements Factory<OneChannelRepository> {
  @Override
  public OneChannelRepository get() {
    return newInstance();
  }

  public static OneChannelRepository_Factory create() {
    // Returns the same factory every time. The holder class is initialized on first use, and the
    // JVM makes that initialization thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static OneChannelRepository newInstance() {
    return new OneChannelRepository();
  }

  private static final class InstanceHolder {
    static final OneChannelRepository_Factory INSTANCE = new OneChannelRepository_Factory();
  }
}
